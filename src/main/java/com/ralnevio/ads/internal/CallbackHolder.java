/*
 * Stores a string callback's result as the web view's trackParams, which later task-click messages
 * send along.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.listener.StringCallback;

class CallbackHolder implements StringCallback {
	
	final CocoWebView webView;
	
	CallbackHolder(CocoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onResult(String result) {
		this.webView.trackParams = result;
	}

}
