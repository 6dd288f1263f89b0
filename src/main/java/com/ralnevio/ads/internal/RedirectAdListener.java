/*
 * Reports a redirect browser view's visibility from a CocoWebView to its handler as
 * AD_MOREGAME_IS_VISIBLE, with obj 1 on show and 0 on dismiss; the other callbacks do nothing.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

class RedirectAdListener implements AdListener {
	
	final CocoWebView webView;
	
	RedirectAdListener(CocoWebView webView){
		this.webView = webView;
	}
	
	public void onReceiveAd() {}

	public void onFailedToReceiveAd(PBException error) {}

	public void onPresentScreen() {
		webView.handler.obtainMessage(AdBase.AD_MOREGAME_IS_VISIBLE, 1).sendToTarget();
	}

	public void onDismissScreen() {
		webView.handler.obtainMessage(AdBase.AD_MOREGAME_IS_VISIBLE, 0).sendToTarget();
	}

}
