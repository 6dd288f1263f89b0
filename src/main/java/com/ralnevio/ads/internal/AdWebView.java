/*
 * Web view for the browser overlay with JavaScript and DOM storage turned on; a chrome client
 * feeds the owner's progress bar, and a page client keeps navigation inside this view.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

class AdWebView extends WebView {

	public AdWebView(AdBrowserView owner, Context context) {
		super(context);
		// owner is assigned before configure runs, so the clients created there receive the owner
		// rather than null.
		this.owner = owner;
		configure(context);
	}

	final AdBrowserView owner;

	private void configure(Context context) {
		setScrollContainer(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

		// progress bar
		setWebChromeClient(new ProgressChromeClient(owner));

		// loading
		setWebViewClient(new PageWebViewClient(owner));

		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
	}
}
