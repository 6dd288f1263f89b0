package com.ralnevio.ads.internal;

class RefreshTask implements Runnable {
	final AdBannerView owner;

	RefreshTask(AdBannerView adBannerView) {
		owner = adBannerView;
	}

	public void run() {
		owner.hideProgress();
	}
}
