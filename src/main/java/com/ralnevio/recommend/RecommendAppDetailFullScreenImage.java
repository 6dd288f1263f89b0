package com.ralnevio.recommend;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ralnevio.recommend.view.AppDetailFullScreenImageView;

/**
 * The screenshots of an app's detail page, full screen, starting at the one tapped
 * (extras "url" and "seq").
 */
public class RecommendAppDetailFullScreenImage extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppDetailFullScreenImageView view = new AppDetailFullScreenImageView(this);
		setContentView(view);
		String[] urls = getIntent().getStringArrayExtra("url");
		// A missing "url" extra becomes an empty array, and a missing "seq" starts at the first
		// image.
		view.initFullScreenImageView(urls == null ? new String[0] : urls, getIntent().getIntExtra("seq", 0));
	}
}
