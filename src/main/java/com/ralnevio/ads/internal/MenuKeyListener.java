/*
 * Closes the share popup when back is pressed and consumes the key; other keys pass on. Both the
 * down and up events call dismissMenu, and the second call does nothing.
 */
package com.ralnevio.ads.internal;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class MenuKeyListener implements OnKeyListener {

	MenuKeyListener(AdBrowserView owner) {
		this.owner = owner;
	}

	final AdBrowserView owner;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back
			owner.dismissMenu();

			return true;
		}
		return false;
	}

};
