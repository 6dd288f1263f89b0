package com.ralnevio.ads.internal;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CocoWebViewClient extends WebViewClient {
	
	final CocoWebView webView;
	
	CocoWebViewClient(CocoWebView webView){
		this.webView = webView;
	}
	
	public boolean shouldOverrideUrlLoading (WebView view, String url){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		
		// Spaces are stripped before matching; any other non-empty URL returns true and is never
		// loaded.
		url = url.replaceAll(" ", "");
		if(url.startsWith("coco://")){
			return webView.handleCocoUrl(url);
		} else {
			return true;
		}
	}
	
	@Override
	public void onPageFinished (WebView view, String url){
		super.onPageFinished(view, url);
		if(webView.adType != 5){
			webView.onPageLoaded();
		}
	}
}
