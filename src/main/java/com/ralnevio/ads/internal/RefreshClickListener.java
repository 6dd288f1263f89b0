/*
 * Retries a failed load: without a network it only shows a short toast; otherwise it hides the
 * refresh image, clears the banner's container, re-adds the close button, shows progress and posts
 * AD_LOAD_AD.
 */
package com.ralnevio.ads.internal;

import android.view.View;
import android.widget.Toast;

import com.ralnevio.util.AppUtils;

class RefreshClickListener implements View.OnClickListener {

	final LoadFailedView parent;
	final AdBannerView host;

	RefreshClickListener(LoadFailedView parent, AdBannerView host) {
		this.parent = parent;
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (!AppUtils.isNetworkAvailable(parent.host.context)) {
			Toast.makeText(parent.host.context, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		parent.refreshView.setVisibility(View.INVISIBLE);
		parent.host.container.removeAllViews();
		parent.host.addCloseButton();
		parent.host.showProgress();
		parent.host.handler.sendEmptyMessage(AdBase.AD_LOAD_AD);
	}
}
