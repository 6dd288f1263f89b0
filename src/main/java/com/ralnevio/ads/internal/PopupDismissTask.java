package com.ralnevio.ads.internal;

class PopupDismissTask implements Runnable {
	
	final MoreGameDialogAd moreGame;
	
	PopupDismissTask(MoreGameDialogAd moreGame){
		this.moreGame = moreGame;
	}
	
	/** Sets the page's buttons from the lists that the client just loaded. */
	@Override
	public void run() {
		new SetButtonTask(moreGame).execute();
	}
}
