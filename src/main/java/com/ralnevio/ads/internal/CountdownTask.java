/*
 * Timer tick that posts the view's tick runnable to its handler, so each update runs on the
 * handler's thread.
 */
package com.ralnevio.ads.internal;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

	final CountdownTextView view;

	CountdownTask(CountdownTextView view) {
		this.view = view;
	}

	@Override
	public void run() {

		view.handler.post(view.tickRunnable);
	}
}
