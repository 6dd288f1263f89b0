/*
 * When the countdown times out, this hides the banner, posts a dismiss and then stops and releases
 * the countdown view, which must be non-null here.
 */
package com.ralnevio.ads.internal;

import android.view.View;

class HideCallback implements DismissCallback {

	final AdBannerView host;
	
	HideCallback(AdBannerView host) {
		this.host = host;
	}
	
	@Override
	public void onTimeout() {
		host.setVisibility(View.INVISIBLE);
		host.handler.sendEmptyMessage(AdBase.AD_DISMISS);
		host.countDownView.stopTimer();
		host.countDownView = null;
	}
}
