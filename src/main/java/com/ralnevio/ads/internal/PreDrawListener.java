/*
 * Before each draw, copies the close button's measured size into the owner's fields used by
 * BrowserBackgroundShape; returning true lets the draw go ahead.
 */
package com.ralnevio.ads.internal;

import android.view.ViewTreeObserver.OnPreDrawListener;

class PreDrawListener implements OnPreDrawListener {

	final AdBrowserView owner;

	PreDrawListener(AdBrowserView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreDraw() {
		owner.closeButtonHeight = owner.closeButton.getMeasuredHeight();
		owner.closeButtonWidth = owner.closeButton.getMeasuredWidth();
		return true;
	}
}
