/*
 * Builds a vertical panel for a failed load: an icon, a grey message asking the user to refresh
 * later, and a refresh image, each centred horizontally. Its view fields stay package-visible
 * because RefreshClickListener hides refreshView and reaches the banner through host.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.util.AppUtils;

class LoadFailedView extends LinearLayout {

	final AdBannerView host;
	ImageView iconView;
	TextView messageView;
	ImageView refreshView;

	public LoadFailedView(AdBannerView host, Context context) {
		super(context);
		this.host = host;
		setOrientation(LinearLayout.VERTICAL);
		// All three children share this one LayoutParams object, so each gets 15 px of margin
		// above and below and is centred horizontally.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 15;
		layoutParams.topMargin = 15;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		iconView = new ImageView(context);
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Screens at 480 dpi or more get a 250 dp square icon and others a 125 dp one, both
		// converted to pixels by host.dpToPx.
		if (dpi >= 480) {
			iconView.setImageDrawable(AdBannerView.scaleDrawable(AppUtils.loadDrawable(context, "punchbox_coco.png"), host.dpToPx(250),
					host.dpToPx(250)));
		} else {
			iconView.setImageDrawable(AdBannerView.scaleDrawable(AppUtils.loadDrawable(context, "punchbox_coco.png"), host.dpToPx(125),
					host.dpToPx(125)));
		}

		messageView = new TextView(context);
		messageView.setText("加载失败，请稍后刷新~");
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		messageView.setTextColor(Color.rgb(0x85, 0x88, 0x92));

		refreshView = new ImageView(context);
		refreshView.setImageDrawable(host.getMoreGameRefreshDrawable());
		refreshView.setOnClickListener(new RefreshClickListener(this, host));
		addView(iconView, layoutParams);
		addView(messageView, layoutParams);
		addView(refreshView, layoutParams);
	}
}
