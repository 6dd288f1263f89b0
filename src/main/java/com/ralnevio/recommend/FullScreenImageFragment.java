/*
 * Displays one image filling the screen, loaded from a URL through Volley's NetworkImageView and
 * shared image loader. A bundled default drawable is set first and stays if no URL is known. The
 * URL comes from the constructor or, after recreation through the no-arg constructor, from the
 * saved-state Bundle under "url". onSaveInstanceState writes it back under the same key, and the
 * image view reference is dropped when the view is destroyed.
 */
package com.ralnevio.recommend;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.util.PBLog;
import com.android.volley.toolbox.NetworkImageView;

@SuppressLint("ValidFragment")
public class FullScreenImageFragment extends Fragment {

	private String mUrl = null;
	private NetworkImageView mImage = null;

	public FullScreenImageFragment() {

	}

	public FullScreenImageFragment(String url) {

		mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PBLog.i("onCreateView");

		RelativeLayout layout = new RelativeLayout(getActivity());
		LayoutParams parentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(parentParams);

		mImage = new NetworkImageView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImage.setLayoutParams(layoutParams);

		// Placeholder shown until the network image arrives, or permanently when mUrl is null.
		mImage.setImageDrawable(RecommendUtils.getDrawable(getActivity(),
				"punchbox_rec_detail_default.png"));

		// Restores the URL when the fragment was recreated, for example after rotation.
		if (mUrl == null && savedInstanceState != null) {// 以防屏幕翻转
			mUrl = savedInstanceState.getString("url");
		}

		if (mUrl != null) {
			mImage.setImageUrl(mUrl, VolleyRequestQueue
					.getImageLoader(getActivity()));
		}

		layout.addView(mImage);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is rebuilt in the next onCreateView, so the old reference is released.
		mImage = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		PBLog.i("onSaveInstanceState");
		// 对于fragment不是由原始url启动的，就得重新onCreate，
		// 会导致获取到的mUrl 为空
		// 需要保存mUrl
		if (mUrl != null) {
			outState.putString("url", mUrl);
		}
		super.onSaveInstanceState(outState);
	}

}
