/*
 * Runs on the banner's refresh timer: with a saved request it reloads if auto-refresh is on and
 * not paused, otherwise re-posts itself after showInterval seconds; without a request it does
 * nothing.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.util.PBLog;

final class BannerRefreshTask implements Runnable {
	final BannerAd ad;

	BannerRefreshTask(BannerAd ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		if (ad.mAdRequest != null) {
			if (ad.autoRefresh && !ad.refreshPaused) {
				/*
				 * regist async repeat
				 */
				ad.loadAd(ad.mAdRequest);
				PBLog.d(BannerAd.TAG, "Banner:begin repeat load ad");
			} else {
				ad.mHandler.removeCallbacks(this);
				ad.mHandler.postDelayed(this, ad.showInterval * 1000);
				PBLog.d(BannerAd.TAG,
						"Banner: didn't need repeat load ad for been hidden");
			}
		}
	}
}
