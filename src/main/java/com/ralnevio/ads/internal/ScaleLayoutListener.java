/*
 * On each pre-draw pass, computes the banner's content size from the container's size times scale,
 * using a rule chosen by host.mode, and applies it only when it differs from the size stored in
 * host.offsetX and host.offsetY. A change re-centres host.container at that size, passes the size
 * to the page through SDKsetSize, and in modes 6 and 7 reloads the local image. setContainer must
 * run before the first pass.
 */
package com.ralnevio.ads.internal;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;

import java.io.IOException;

class ScaleLayoutListener implements ViewTreeObserver.OnPreDrawListener {

	private double scale;
	private ViewGroup container;
	private int orientation;
	final AdBannerView host;

	ScaleLayoutListener(AdBannerView host) {
		this.host = host;
	}

	public void setContainer(ViewGroup cont) {
		container = cont;
	}

	public void setScale(double sc) {
		scale = sc;
	}

	/**
	 * A non-numeric value is printed and ignored, so the previous orientation stays; it starts at
	 * 0, which mode 5 treats as a match.
	 */
	public void setOrientation(String ori) {
		try {
			orientation = Integer.parseInt(ori);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onPreDraw() {
		if (host.context == null) {
			return true;
		}
		System.out.println("scale: " + scale);
		int parentWidth = (int) (container.getMeasuredWidth() * scale);
		int parentHeight = (int) (container.getMeasuredHeight() * scale);

		DisplayMetrics dm = host.context.getResources().getDisplayMetrics();
		float density = dm.density;
		int cWidth = 0;
		int cHeight = 0;
		switch (host.mode) {
		case 5: {
			parentWidth = (int) (container.getWidth() * scale);
			parentHeight = (int) (container.getHeight() * scale);

			float ratio = 0;
			int modeHeight = 0;
			// Mode 5 keeps the ad's aspect ratio: sizeWidth/sizeHeight when the orientation
			// matches or is 0, the inverse otherwise. The largest box of that ratio is then fitted
			// inside the container; for example 1080×1920 at ratio 0.5 gives a height of 2160,
			// which exceeds 1920, so the width becomes 960.
			if (DeviceInfo.getInstance().getOrientation() == orientation || orientation == 0) {
				ratio = (float) host.sizeWidth / host.sizeHeight;
			} else {
				ratio = (float) host.sizeHeight / host.sizeWidth;
			}

			modeHeight = (int) (parentWidth / ratio);
			if (modeHeight > parentHeight) {
				parentWidth = (int) (parentHeight * ratio);
			} else {
				parentHeight = (int) (parentWidth / ratio);
			}

			int[] size = host.computeFitSize(parentWidth, parentHeight, density);
			cWidth = size[0];
			cHeight = size[1];
			break;
		}
		case 8:
			cWidth = parentWidth;
			cHeight = parentHeight;
			break;
		default: {
			int[] size = host.computeFitSize(parentWidth, parentHeight, density);
			cWidth = size[0];
			cHeight = size[1];
		}

		}

		// Skipping an unchanged size keeps the layout change from repeating this work on every
		// pre-draw.
		if (cWidth != host.offsetX || cHeight != host.offsetY) {
			host.offsetX = cWidth;
			host.offsetY = cHeight;
			// 根据类型重新定义大小
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cWidth, cHeight);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			host.container.setLayoutParams(layoutParams);

			if (host.webView != null) {
				System.out.println("mWebView: " + cWidth + " " + cHeight);
				host.webView.loadUrl("javascript:SDKsetSize(" + cWidth + "," + cHeight + "," + density + ");");
			}

			if (host.mode == 6 || host.mode == 7) {
				try {
					// cWidth < cHeight selects the portrait image.
					host.loadLocalImage(cWidth < cHeight);
				} catch (IOException e) {
					PBLog.d(AdBannerView.TAG, "load local bitmap error.");
				}
			}
		}

		return true;
	}
}
