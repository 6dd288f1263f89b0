/*
 * Forwards web view load progress, from 0 to 100, to the owner's progress bar, hiding the bar once
 * a page reaches 100 and showing it for any other value.
 */
package com.ralnevio.ads.internal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

	ProgressChromeClient(AdBrowserView owner) {
		this.owner = owner;
	}

	final AdBrowserView owner;

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		owner.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			owner.progressBar.setVisibility(View.GONE);
		} else
			owner.progressBar.setVisibility(View.VISIBLE);
	}
}
