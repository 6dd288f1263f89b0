package com.ralnevio.ads.internal;

class PopupShowTask implements Runnable {
	
	final MoreGameDialogAd moreGame;
	
	PopupShowTask(MoreGameDialogAd moreGame){
		this.moreGame = moreGame;
	}
	
	@Override
	public void run() {
	}
}
