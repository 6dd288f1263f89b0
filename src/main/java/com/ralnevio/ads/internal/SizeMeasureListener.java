package com.ralnevio.ads.internal;

import android.view.ViewTreeObserver;

/**
 * Caches the close button's measured size for CloseButtonShape on every pre-draw pass.
 */
class SizeMeasureListener implements ViewTreeObserver.OnPreDrawListener {

	final AdBannerView host;
	
	SizeMeasureListener(AdBannerView host) {
		this.host = host;
	}
	
	@Override
	public boolean onPreDraw() {
		host.closeButtonHeight = host.closeButton.getMeasuredHeight();
		host.closeButtonWidth = host.closeButton.getMeasuredWidth();
		// Returning true lets the draw go ahead.
		return true;
	}
}
