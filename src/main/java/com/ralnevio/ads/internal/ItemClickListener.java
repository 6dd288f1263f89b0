/*
 * Binds one list item's url, title and ApkInfo, so that a click on that item starts its download
 * through the banner's startDownload.
 */
package com.ralnevio.ads.internal;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final String url;
	final String title;
	final ApkInfo item;
	final AdBannerView host;
	
	ItemClickListener(AdBannerView host, String url, String title, ApkInfo item) {
		this.host = host;
		this.url = url;
		this.title = title;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		host.startDownload(url, title, item);
	}
}
