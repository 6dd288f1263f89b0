/*
 * Turns the Back key on the banner into a dismiss message; other keys return false so they reach
 * the default key handling.
 */
package com.ralnevio.ads.internal;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

	final AdBannerView host;

	BackKeyListener(AdBannerView host) {
		this.host = host;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			host.handler.sendEmptyMessage(AdBase.AD_DISMISS);
			return true;
		}
		return false;
	}
}
