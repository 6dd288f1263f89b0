/*
 * Posted by CocoWebView for ad type 5; marks the view timed out so later load signals are ignored,
 * then reports the timeout.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.util.PBLog;

class LoadTimeoutTask implements Runnable {
	
	final CocoWebView webView;
	
	LoadTimeoutTask(CocoWebView webView){
		this.webView = webView;
	}
	
	public void run() {
		PBLog.d("View", "load ad res timeout.");
		this.webView.timedOut = true;
		this.webView.notifyAdReady();
	}
	
}
