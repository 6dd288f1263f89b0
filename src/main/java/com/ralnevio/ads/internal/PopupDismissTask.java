package com.ralnevio.ads.internal;

class PopupDismissTask implements Runnable {
	
	final MoreGameDialogAd moreGame;
	
	PopupDismissTask(MoreGameDialogAd moreGame){
		this.moreGame = moreGame;
	}
	
	@Override
	public void run() {
	}
}
