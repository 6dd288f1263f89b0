/*
 * Callbacks for a component's lifecycle (start, pause, stop) and for a download's start, error and
 * finish.
 */
package com.ralnevio.engine;

public interface AdComponent {
	public void start();
	public void pause();
	public void stop();
	public void onDownloadStarted();
	public void onDownloadError();
	public void onDownloadFinished();
}
