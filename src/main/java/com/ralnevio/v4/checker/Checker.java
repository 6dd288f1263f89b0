package com.ralnevio.v4.checker;

import android.os.Handler;

/**
 * A check that CheckerManager runs now and then every interval.
 */
public abstract class Checker implements Runnable {
	long interval = 60000;
	Handler handler;

	/** The interval in milliseconds; text that is not a number keeps the last one. */
	public void setInterval(String interval) {
		try {
			this.interval = Long.parseLong(interval);
		} catch (NumberFormatException e) {
			// keep the last interval
		}
	}

	protected abstract void check();

	@Override
	public final void run() {
		check();
		Handler h = handler;
		if (h != null) {
			h.postDelayed(this, interval);
		}
	}
}
