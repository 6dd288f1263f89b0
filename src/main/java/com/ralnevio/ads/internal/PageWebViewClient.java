/*
 * Keeps every link inside this web view by loading it and returning true. The nav buttons are
 * refreshed at once and again when a page finishes, since the history may change only after
 * loading.
 */
package com.ralnevio.ads.internal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {

	PageWebViewClient(AdBrowserView owner) {
		this.owner = owner;
	}

	final AdBrowserView owner;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);

		owner.updateNavButtons();
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		owner.updateNavButtons();
	}
}
