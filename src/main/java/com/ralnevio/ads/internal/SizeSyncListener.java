/*
 * Copies the measured size of the owning countdown view into its fields before each draw.
 */
package com.ralnevio.ads.internal;

import android.view.ViewTreeObserver;

class SizeSyncListener implements ViewTreeObserver.OnPreDrawListener {
	
	final CountdownTextView owner;
	
	SizeSyncListener(CountdownTextView owner){
		this.owner=owner;
	}

	@Override
	public boolean onPreDraw() {

		owner.measuredHeight = owner.getMeasuredHeight();
		owner.measuredWidth = owner.getMeasuredWidth();

		// Returning true lets the draw go ahead.
		return true;
	}
}
