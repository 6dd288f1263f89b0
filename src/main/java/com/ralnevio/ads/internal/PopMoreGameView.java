/*
 * Wraps a web container and a close button supplied by the caller in a pop-up frame: a nine-patch
 * title bar with a fixed caption sits above a nine-patch body that holds the container and the
 * button. Every size and margin comes from static DisplayMetricsConfig values. The constructor
 * skins the button and builds the whole tree, so the only call left for the caller is the optional
 * setCountDownTime.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.util.PBLog;

import java.io.InputStream;

public class PopMoreGameView extends FrameLayout {

	private ViewGroup webContainer = null;
	private Context context = null;

	/**
	 * Package-visible so that CloseCountdownRunnable can change its text and colour.
	 */
	Button closeButton = null;

	private LinearLayout rootLayout = null;
	private LinearLayout titleLayout = null;
	private LinearLayout bodyLayout = null;
	private LayoutParams layoutParams = null;
	/**
	 * Created with the object, so it posts to the looper of whichever thread constructs this view.
	 */
	private Handler handler = new Handler();

	public PopMoreGameView(Context context, ViewGroup webContainer, Button closeButton) {
		super(context);
		this.context = context;
		this.webContainer = webContainer;
		this.closeButton = closeButton;
		this.closeButton.setBackgroundDrawable(getCloseNinePatch());
		this.setBackgroundColor(Color.TRANSPARENT);
		this.layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buildViews(context);
	}

	/**
	 * 设置倒数计时
	 */
	public void setCountDownTime(int sumSeconds) {
		if (closeButton == null)
			return;

		// The label update runs later on the handler's thread, not inside this call.
		handler.post(new CloseCountdownRunnable(this, sumSeconds));
	}

	private void buildViews(Context context) {
		LayoutParams rootContainerLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout = new LinearLayout(context);

		// The padding goes on as left topPadding, top gap, right leftPadding and bottom zero.
		int gap = DisplayMetricsConfig.gap;
		int padding = DisplayMetricsConfig.leftPadding;
		int topPadding = DisplayMetricsConfig.topPadding;
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setPadding(topPadding, gap, padding, 0);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		addView(rootLayout, rootContainerLayoutParams);

		titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundDrawable(getTitleNinePatch());
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		addTitle(titleLayout);

		layoutParams.height = DisplayMetricsConfig.itemHeight;
		rootLayout.addView(titleLayout, layoutParams);

		bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setBackgroundDrawable(getBodyNinePatch());

		addWebContainer(bodyLayout);
		addCloseButton(bodyLayout);

		// The body height adds the container height (dialogWidth), the button height
		// (dialogHeight) and three iconMarginTop; for example 300 + 60 + 3 × 10 = 390 px.
		layoutParams.height = DisplayMetricsConfig.dialogWidth + DisplayMetricsConfig.dialogHeight + DisplayMetricsConfig.iconMarginTop * 3;
		rootLayout.addView(bodyLayout, layoutParams);
	}

	/**
	 * 添加标题
	 */
	private void addTitle(LinearLayout titleLayout) {
		// The left padding of titleHeight insets the caption, and vertical gravity keeps it in the
		// middle of the row.
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setPadding(DisplayMetricsConfig.titleHeight, 0, 0, 0);

		TextView textView = new TextView(getContext());
		textView.setText("您可能还喜欢:");
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayout.addView(textView, params);
	}

	/**
	 * 添加webView容器
	 */
	private void addWebContainer(LinearLayout bodyLayout) {
		// A view can have only one parent, and addView throws if the child already has one, so the
		// container is first detached from wherever it was.
		if (webContainer.getParent() != null) {
			ViewGroup group = (ViewGroup) webContainer.getParent();
			group.removeView(webContainer);
		}

		// The container is dialogWidth tall, with iconMarginTop above and below it, marginBottom
		// on the left and iconMarginLeft on the right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayMetricsConfig.dialogWidth);
		params.leftMargin = DisplayMetricsConfig.marginBottom;
		params.rightMargin = DisplayMetricsConfig.iconMarginLeft;
		params.bottomMargin = DisplayMetricsConfig.iconMarginTop;
		params.topMargin = DisplayMetricsConfig.iconMarginTop;
		params.height = DisplayMetricsConfig.dialogWidth;
		bodyLayout.addView(webContainer, params);
	}

	/**
	 * 添加关闭按钮
	 */
	private void addCloseButton(LinearLayout bodyLayout) {
		// The button goes below the container, dialogHeight tall, with the same side margins and
		// marginLeft beneath it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayMetricsConfig.dialogHeight);
		params.leftMargin = DisplayMetricsConfig.marginBottom;
		params.rightMargin = DisplayMetricsConfig.iconMarginLeft;
		params.bottomMargin = DisplayMetricsConfig.marginLeft;
		params.height = DisplayMetricsConfig.dialogHeight;
		bodyLayout.addView(closeButton, params);
	}

	/**
	 * Decodes an asset image and wraps it as a NinePatchDrawable only when the bitmap carries a
	 * nine-patch chunk; a plain image or any read or decode error yields null, and callers then
	 * set a null background.
	 */
	private static NinePatchDrawable loadNinePatch(Context context, String fileName) {
		NinePatchDrawable drawable = null;
		AssetManager assetManager = context.getAssets();
		try {
			// 读取图片
			InputStream is = assetManager.open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			byte[] chunk = bitmap.getNinePatchChunk();
			// 判断是否是 Nine-Patch 图片
			if (NinePatch.isNinePatchChunk(chunk)) {
				// 创建一个 NinePatchDrawable
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			} else {
				PBLog.d("PopMoreGameView", "pic is not 9 png.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	private Drawable getTitleNinePatch() {
		return loadNinePatch(context, "punchbox_moregame_title_bg.9.png");
	}

	private Drawable getBodyNinePatch() {
		return loadNinePatch(context, "punchbox_moregame_body_bg.9.png");
	}

	private Drawable getCloseNinePatch() {
		return loadNinePatch(context, "punchbox_popmoregame_close.9.png");
	}

}
