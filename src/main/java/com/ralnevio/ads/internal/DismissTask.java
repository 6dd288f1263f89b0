/*
 * Hides the banner container and posts the dismiss callback when its timer fires, only after a
 * refresh interval was set.
 */
package com.ralnevio.ads.internal;

import android.view.View;

final class DismissTask implements Runnable {
	final BannerAd ad;

	DismissTask(BannerAd ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		if (ad.intervalSet && ad.mParent != null) {
			ad.mParent.setVisibility(View.GONE);
			ad.mHandler.sendEmptyMessage(AdBase.AD_ON_DISMISSSCREEN);
		}
	}
}
