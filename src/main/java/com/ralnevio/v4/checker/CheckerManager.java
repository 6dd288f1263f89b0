package com.ralnevio.v4.checker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the checkers on one background thread.
 */
public class CheckerManager {
	private static CheckerManager instance;
	private final Handler handler;

	private CheckerManager() {
		HandlerThread thread = new HandlerThread("CheckerThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized CheckerManager getInstance(Context context) {
		if (instance == null) {
			instance = new CheckerManager();
		}
		return instance;
	}

	public void startChecker(Checker checker) {
		checker.handler = handler;
		handler.post(checker);
	}

	public void stopChecker(Checker checker) {
		checker.handler = null;
		handler.removeCallbacks(checker);
	}
}
