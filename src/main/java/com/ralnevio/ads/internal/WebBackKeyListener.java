package com.ralnevio.ads.internal;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * Handles back only while the page has focus, which is why AdBrowserView.onClick hands focus back
 * to it. With no history left, back closes the browser.
 */
class WebBackKeyListener implements OnKeyListener {

	WebBackKeyListener(AdBrowserView owner) {
		this.owner = owner;
	}

	final AdBrowserView owner;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back, once per press: the key-up goes back or closes, the key-down is only consumed
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (owner.webView.canGoBack()) {
					owner.webView.goBack();

				} else {
					owner.dismiss();
				}
			}
			return true;
		}
		return false;
	}

}
