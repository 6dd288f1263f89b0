/*
 * Ticks once a second: shows the dialog ad's current countdown then decrements it, so 10 shows 10
 * down to 1, and cancels its timer at zero.
 */
package com.ralnevio.ads.internal;

import java.util.Timer;
import java.util.TimerTask;

class DialogCountdownTask extends TimerTask {
	
	final Timer timer;
	final MoreGameDialogAd moreGame;
	
	DialogCountdownTask(MoreGameDialogAd moreGame, Timer timer){
		this.moreGame = moreGame;
		this.timer = timer;
	}
	
	@Override
	public void run() {
		if(moreGame.countdownSeconds > 0){
			moreGame.mView.setPopMoreGameCountDown(moreGame.countdownSeconds--);
		} else{
			timer.cancel();
		}
	}

}
