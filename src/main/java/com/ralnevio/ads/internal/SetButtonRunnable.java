package com.ralnevio.ads.internal;

class SetButtonRunnable implements Runnable {
	
	final MoreGameDialogAd moreGame;
	
	SetButtonRunnable(MoreGameDialogAd moreGame){
		this.moreGame = moreGame;
	}
	
	/** Sets the page's buttons from the lists that the client just loaded. */
	@Override
	public void run() {
		// Each run makes a new SetButtonTask for the same dialog.
		new SetButtonTask(moreGame).execute();
	}
}
