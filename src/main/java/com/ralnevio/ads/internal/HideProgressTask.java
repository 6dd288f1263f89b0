/*
 * Runnable that calls hideProgress on the AdBannerView it was given.
 */
package com.ralnevio.ads.internal;

class HideProgressTask implements Runnable {
	final AdBannerView owner;

	HideProgressTask(AdBannerView adBannerView) {
		owner = adBannerView;
	}

	public void run() {
		owner.hideProgress();
	}
}
