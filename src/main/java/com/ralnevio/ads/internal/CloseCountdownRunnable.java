/*
 * Sets the pop-up's close button to grey text showing how many seconds remain before it closes by
 * itself.
 */
package com.ralnevio.ads.internal;

import android.graphics.Color;

class CloseCountdownRunnable implements Runnable {

	final int secondsLeft;
	final PopMoreGameView popView;
	
	CloseCountdownRunnable(PopMoreGameView popView, int secondsLeft) {
		this.popView = popView;
		this.secondsLeft = secondsLeft;
	}
	
	@Override
	public void run() {
		popView.closeButton.setTextColor(Color.rgb(0x63, 0x63, 0x63));
		popView.closeButton.setText(secondsLeft + "秒后自动关闭");
	}
}
