/*
 * Forwards a more-games ad's visibility from a CocoWebView to its handler as
 * AD_MOREGAME_IS_VISIBLE with obj 1 or 0. It also sets the ad's source to 2 while shown and 1
 * after dismissal; the receive and failure callbacks do nothing.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.ads.MoreGameAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

class MoreGameAdListener implements AdListener {
	
	final CocoWebView webView;
	final MoreGameAd moreGameAd;
	
	MoreGameAdListener(CocoWebView webView, MoreGameAd ad){
		this.webView = webView;
		this.moreGameAd = ad;
	}

	@Override
	public void onReceiveAd() {

	}

	@Override
	public void onFailedToReceiveAd(PBException error) {

	}

	@Override
	public void onPresentScreen() {
		webView.handler.obtainMessage(AdBase.AD_MOREGAME_IS_VISIBLE, 1).sendToTarget();
		moreGameAd.setSourceFrom(2);
	}

	@Override
	public void onDismissScreen() {
		webView.handler.obtainMessage(AdBase.AD_MOREGAME_IS_VISIBLE, 0).sendToTarget();
		moreGameAd.setSourceFrom(1);
	}

}
