/*
 * Declares a single callback, onTimeout, for code to run when a timeout is reported.
 */
package com.ralnevio.ads.internal;

public interface DismissCallback {
	void onTimeout();
}
