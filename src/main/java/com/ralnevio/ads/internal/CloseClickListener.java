/*
 * Closes the banner on click: hides it, stops and clears any running countdown view, then posts a
 * dismiss message to the handler.
 */
package com.ralnevio.ads.internal;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final AdBannerView host;
	
	CloseClickListener(AdBannerView host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View v) {
		host.setVisibility(View.INVISIBLE);
		if (host.countDownView != null) {
			host.countDownView.stopTimer();
			host.countDownView = null;
		}
		host.handler.sendEmptyMessage(AdBase.AD_DISMISS);
	}
}
