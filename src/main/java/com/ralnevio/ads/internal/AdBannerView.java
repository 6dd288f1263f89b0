/*
 * Builds an ad view that shows one of four kinds of content inside a single inner container
 * layout: a web-rendered ad, a cached local image, a banner offering a downloaded APK, or a
 * failed-load page. Callers first fill the content with showAd, setPreDownloadAd,
 * showDownloadBanner or showWebPage. They then attach the view with show, showAsWindow or
 * showInDialog, and detach it with hide or destroy. The width and height fields come from the ad
 * size or a decoded bitmap and may be refitted by fitToScreen; they size this view and its
 * container when attached. The integer mode selects behaviour: modes 1 to 4 count as full mode,
 * and in show and showAsWindow full mode returns before any close button or countdown is added.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.MoreGameAd;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.response.AdItem;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.LogUtil;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerView extends RelativeLayout implements Serializable {

	static final String TAG = AdBannerView.class.getName();
	/**
	 * Static, so every instance shares these two defaults. In full mode showAd overwrites them
	 * with the fitted size, and showDownloadBanner later fits from them.
	 */
	private static int defaultWidth = 640;
	private static int defaultHeight = 100;
	/**
	 * Also static; computeFitSize overwrites both with the larger and smaller of the current width
	 * and height before using their ratio.
	 */
	private static int shortSide = 600;
	private static int longSide = 900;
	/**
	 * A value of 1 adds a close button and 2 a right-aligned countdown. A value of 3 adds both,
	 * with the countdown placed left of the button; any other value adds neither.
	 */
	private int closeMode = 1;
	/**
	 * Number of ticks the countdown starts from.
	 */
	private int displayTime = 15;
	private int orientation = 0;
	int closeButtonWidth = 50, closeButtonHeight = 50;
	/**
	 * Current ad size in pixels. A value of -1 in both means no size was given, and LayoutParams
	 * reads -1 as fill/match parent.
	 */
	private int width = 640;
	private int height = 100;
	int mode = 1;
	int offsetX = 0;
	int offsetY = 0;
	/**
	 * Raw size parsed from the response, kept before fitToScreen scales it.
	 */
	int sizeWidth = 0;
	int sizeHeight = 0;
	/**
	 * Handed to the scale listener each time a refresh listener is attached.
	 */
	private String intersitialOrientation = "0";
	private String apkPath = null;
	private String landscapeImagePath = null;
	private String portraitImagePath = null;
	private String downloadUrl = null;
	private Drawable installIcon = null;
	private Drawable cacheIcon = null;
	private Drawable backgroundDrawable = null;
	/**
	 * Replaced with the application context when showAsWindow runs.
	 */
	Context context = null;
	private Activity activity = null;
	Handler handler = null;
	private MoreGameAd moreGameAd = null;
	PreDownloadData preDownloadData = null;
	private DisplayMetrics displayMetrics = null;
	CocoWebView webView = null;
	private ImageView localImageView = null;
	ImageView closeButton = null;
	CountdownTextView countDownView = null;
	private PopMoreGameView closeDialog = null;
	/**
	 * Inner layout that holds whichever content is showing. Each show method parents it into this
	 * view again, and hide removes it.
	 */
	RelativeLayout container = null;
	private LayoutParams containerParams = null;
	private LogUtil statistics = null;
	private ProgressBar progressBar = null;
	/**
	 * A single listener instance, reused; every attach call retargets it to a new host view.
	 */
	private ScaleLayoutListener scaleListener = new ScaleLayoutListener(this);
	private LoadFailedView loadingView = null;
	View.OnKeyListener keyListener = new BackKeyListener(this);
	View.OnClickListener clickListener = new CloseClickListener(this);
	Shape shape = new CloseButtonShape(this);

	/**
	 * Creates the empty container with a white backing for mode 8 and a transparent one for other
	 * modes. The given context is kept until showAsWindow swaps it.
	 */
	public AdBannerView(Context context, int mode, Handler handler) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.handler = handler;
		this.statistics = LogUtil.getInstance(this.context);
		container = new RelativeLayout(this.context.getApplicationContext());
		if (this.mode == 8) {
			container.setBackgroundColor(Color.WHITE);
		} else {
			container.setBackgroundColor(Color.TRANSPARENT);
		}
		containerParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setCloseMode(int closeMode) {
		this.closeMode = closeMode;
	}

	public void setDisplayTime(int time) {
		// Zero is kept as is; only negative input falls back to 15.
		if (time < 0) {
			time = 15;
		}
		displayTime = time;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setIntersitialOrientation(String orientation) {
		this.intersitialOrientation = orientation;
	}

	/**
	 * Takes effect only after showInDialog has created the dialog view; before that the call is
	 * dropped.
	 */
	public void setPopMoreGameCountDown(int time) {
		if (closeDialog != null) {
			closeDialog.setCountDownTime(time);
		}
	}

	public void showAd(AdResponse adResponse) {

		// Posted before the context check, so the task still runs two seconds later even when this
		// method returns early.
		handler.postDelayed(new HideProgressTask(this), 2000);
		if (this.context == null) {
			PBLog.d(TAG, "context has been destroyed");
			return;
		}
		// The web view is created once and reused. Its orientation is fixed at creation, so a
		// later setOrientation call does not reach an existing web view.
		if (webView == null) {
			webView = new CocoWebView(context, handler, mode);
			webView.setOrientation(this.orientation);
		}
		// Detached first because it is added to the container again below, and a view cannot have
		// two parents.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		// The back-key listener is attached only for modes outside 1 to 4, and never for mode 9.
		if (!isFullMode() && mode != 9) {
			webView.setOnKeyListener(keyListener);
		}

		String size = adResponse.getSize();
		// A missing size, or the literal text "null", puts -1 in both fields so the web view
		// matches its parent.
		if (TextUtils.isEmpty(size) || "null".equals(size)) {

			this.width = -1;
			this.height = -1;
		} else {

			// Expects the form WIDTHxHEIGHT, so "640x100" gives 640 and 100. A size without an x,
			// or with non-digit parts, throws here.
			String[] arraySize = size.split("x");

			sizeWidth = Integer.parseInt(arraySize[0]);
			sizeHeight = Integer.parseInt(arraySize[1]);

			fitToScreen(sizeWidth, sizeHeight);
			
			webView.setLayoutParams(new LayoutParams(width, height));
			// In full mode the fitted size becomes the static default that showDownloadBanner fits
			// from later.
			if (isFullMode()) {
				defaultWidth = width;
				defaultHeight = height;
			}
		}

		AdItem[] ads = adResponse.getAds();
		if (ads != null && ads.length > 0) {

			// Only the first ad item is loaded; any others are ignored.
			AdItem ad = ads[0];

			PBLog.d(TAG, "loadDataWithWebview");
			this.webView.loadAdData(adResponse.getDomain(), ad.getBody(), ad.getAd(), this.width, this.height);

			// The more-games loader is created once per view with the placement "banner" and
			// loaded again each time such an ad arrives.
			if (ad.isMg()) {
				if (moreGameAd == null) {
					moreGameAd = new MoreGameAd(context);
					moreGameAd.setPlacementID("banner");
				}
				moreGameAd.loadAd(new AdRequest());
			}
		}

		// Mode 5 centres the web view at its own size; other modes stretch it over the whole
		// container.
		if (mode == 5) {

			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			container.addView(webView, params);
		} else {
			container.addView(webView, containerParams);
		}

		webView.requestFocus();
	}

	/**
	 * In full mode, scales the size so the width equals the screen's shorter side, keeping the
	 * aspect ratio, unless the width already equals that side or is at least twice it. Example: a
	 * 640x100 ad on a 720x1280 screen gives ss = 720 and height = 720/640*100 = 112.5, truncated
	 * to 112, with width 720. Outside full mode the size is stored unchanged.
	 */
	private void fitToScreen(int width, int height) {
		this.width = width;
		this.height = height;

		if (isFullMode()) {

			int ss = Math.min(context.getResources()
					.getDisplayMetrics().heightPixels, context.getResources()
					.getDisplayMetrics().widthPixels);
			if (this.width != ss) {
				if (this.width < 2 * ss) {
					this.height = (int) (((double) ss / (double) this.width) * this.height);
					this.width = ss;
				}
			}
		}
	}

	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Stops loading, detaches and destroys the web view, then clears the field so the next showAd
	 * builds a new one.
	 */
	private void releaseWebView() {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.destroy();
		webView = null;
	}

	private void clearContainer() {
		if (container != null) {
			container.removeAllViews();
		}
	}

	/**
	 * Replaces the container content with a local image. If the read fails or yields no bitmap,
	 * the method returns and leaves the container empty.
	 */
	public void showLocalImage(int loadContent) {
		clearContainer();
		boolean showSuccess = false;
		int orientation = context.getResources().getConfiguration().orientation;
		try {
			showSuccess = loadLocalImage(orientation == Configuration.ORIENTATION_PORTRAIT);
		} catch (IOException e) {
			PBLog.d(TAG, "get local image failed." + e.getMessage());
			return;
		}
		if (!showSuccess) {
			return;
		}
		// Full mode refits the bitmap's own pixel size, which loadLocalImage stored in width and
		// height.
		if (isFullMode()) {

			fitToScreen(width, height);
		}
		localImageView.setOnClickListener(new ActionClickListener(this));
		container.addView(localImageView, containerParams);
	}

	/**
	 * Builds a banner row directly in this view, not in the container. It places the app icon on
	 * the left, a status line and the app description beside it, and an install control on the
	 * right. It throws when the APK file is missing and returns the url read from the APK info.
	 */
	public String showDownloadBanner(String filePath, String downloadUrl, String addressString) throws Exception {
		clearContainer();
		if (isFullMode()) {
			fitToScreen(defaultWidth, defaultHeight);
		}
		// Sizes this view to the current width and height; the height also sets the icon side and
		// the text size below.
		setLayoutParams(new LayoutParams(width, height));
		
		apkPath = filePath;
		this.downloadUrl = downloadUrl;
		
		displayMetrics = context.getResources().getDisplayMetrics();

		if (this.backgroundDrawable == null) {
			this.backgroundDrawable = AppUtils.loadDrawable(context, "punchbox_banner_bg.png");
		}
		if (this.backgroundDrawable != null) {
			this.setBackgroundDrawable(this.backgroundDrawable);
		}
		
		// Checked after the background is set, so a missing file still leaves that background
		// applied when the exception is thrown.
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			throw new Exception("file not exist");
		}

		ApkInfo apkInfo = AppUtils.getApkInfo(context, apkFile);
		cacheIcon = AppUtils.loadDrawable(context, "punchbox_banner_cache.png");
		installIcon = AppUtils.loadDrawable(context, "punchbox_banner_install.png");
		
		// 显示应用图标
		ImageView imageIcon = new ImageView(context);
		imageIcon.setId(101);
		imageIcon.setBackgroundDrawable(apkInfo.icon);
		// The icon is a square 5 px smaller than the banner height, for example 95x95 on a 100 px
		// banner.
		LayoutParams iconParams = new LayoutParams(height - 5, height - 5);
		iconParams.setMargins(15, 2, 2, 2);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(imageIcon, iconParams);
		
		// 设置文字区域
		LinearLayout textBar = new LinearLayout(context);
		textBar.setOrientation(LinearLayout.VERTICAL);
		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(5, 0, 20, 0);
		textLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageIcon.getId());
		textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(textBar, textLayoutParams);
		
		// 显示立即下载标签
		LinearLayout cacheTagBar = new LinearLayout(context);
		textBar.addView(cacheTagBar);
		LayoutParams cacheLayoutParams = new LayoutParams(dpToPx(22), dpToPx(22));
		cacheLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cacheLayoutParams.setMargins(dpToPx(30), 0, 0, dpToPx(20));
		
		ImageView cacheTagBgView = new ImageView(context);
		if (cacheIcon != null) {
			cacheTagBgView.setBackgroundDrawable(cacheIcon);
		}
		cacheTagBar.addView(cacheTagBgView, cacheLayoutParams);
		LayoutParams cacheTagParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cacheTagParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cacheTagParams.setMargins(dpToPx(30), 0, 0, dpToPx(20));
		
		TextView textCacheTag = new TextView(context);
		// Mode 2 reports the app as already downloaded. Other modes show either a tap-to-install
		// prompt or a finished-on-wifi note, depending on AppUtils.isPromptDownload.
		if (mode == 2) {
			textCacheTag.setText("您已下载");
		} else {
			if (AppUtils.isPromptDownload(context)) {
				textCacheTag.setText("点击下载安装");
			} else {
				textCacheTag.setText("已在wifi下载完成");
			}
		}
		// The text size is a third of the banner height in pixels, truncated, for example 33 px
		// for a height of 100.
		textCacheTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		textCacheTag.setTextColor(Color.rgb(0xFF, 0x45, 0x00));
		cacheTagBar.addView(textCacheTag, cacheTagParams);
		
		// 显示文字
		TextView appDescription = new TextView(context);
		appDescription.setText(apkInfo.text);
		appDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
		textBar.addView(appDescription);
		
		// 立即安装按钮
		View installBtn = null;
		LayoutParams installLayoutParams = null;
		// When the install image is available, the control is a fixed 119x46 dp image; otherwise
		// it is a text button sized to its label.
		if (installIcon != null) {
			installBtn = new ImageView(context);
			installLayoutParams = new LayoutParams(dpToPx(119), dpToPx(46));
		} else {
			installBtn = new android.widget.Button(context);
			((android.widget.Button) (installBtn)).setText("立即安装");
			installLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		installLayoutParams.setMargins(dpToPx(20), 0, dpToPx(10), 0);
		installLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		installBtn.setBackgroundDrawable(installIcon);
		addView(installBtn, installLayoutParams);
		installBtn.setOnClickListener(new ItemClickListener(this, downloadUrl, addressString, apkInfo));

		return apkInfo.url;
	}

	/**
	 * Builds a selector from two asset images scaled to a dp size chosen by density: 160x55 below
	 * xhigh, 240x82 from xhigh, and 320x110 from xxhigh. The empty state set is added last as the
	 * fallback, because a StateListDrawable uses the first entry that matches.
	 */
	public Drawable getMoreGameRefreshDrawable() {

		StateListDrawable stateList = new StateListDrawable();

		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		int w = densityDpi < DisplayMetrics.DENSITY_XHIGH ? 160 : 240;
		int h = densityDpi < DisplayMetrics.DENSITY_XHIGH ? 55 : 82;
		if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
			w = 320;
			h = 110;
		}

		stateList
				.addState(
						new int[] { android.R.attr.state_pressed },
						scaleDrawable(AppUtils.loadDrawable(context,
								"punchbox_moregame_refresh_click.png"),
								dpToPx(w), dpToPx(h)));
		stateList.addState(new int[] { -android.R.attr.state_pressed,
				-android.R.attr.state_focused },
				scaleDrawable(
						AppUtils.loadDrawable(context,
								"punchbox_moregame_refresh.png"),
						dpToPx(w), dpToPx(h)));
		stateList
				.addState(
						new int[] { android.R.attr.state_focused },
						scaleDrawable(AppUtils.loadDrawable(context,
								"punchbox_moregame_refresh.png"),
								dpToPx(w), dpToPx(h)));

		stateList.addState(
				new int[] {},
				scaleDrawable(AppUtils.loadDrawable(context,
						"punchbox_moregame_refresh.png"), dpToPx(w), dpToPx(h)));

		return stateList;
	}

	/**
	 * 
	 * @param contentView
	 *            the mainView in which point to addView
	 */
	public void show(ViewGroup contentView, boolean loading) {
		// Clears the host, then detaches this view and the container from any earlier parent
		// before adding them again.
		contentView.removeAllViews();
		hide();
		offsetX = 0;
		offsetY = 0;

		LayoutParams myParams = new LayoutParams(width, height);
		myParams.setMargins(0, 0, 0, 0);
		// Mode 8 fills this view with the container and hands the back-key listener to the
		// container's first child if one exists. Other modes give the container the current width
		// and height.
		if (mode == 8) {

			addView(container, containerParams);

			// The child is normally the web view from showAd; a view shown while its ad loads has
			// none yet, and showAd sets the listener when the page comes.
			if (container.getChildAt(0) != null) {
				container.getChildAt(0).setOnKeyListener(keyListener);
			}

		} else {
			addView(container, myParams);
		}

		if (loading) {
			showProgress();
		}

		// Full mode attaches this view at the ad size; other modes fill the host.
		if (isFullMode()) {

			contentView.addView(this, myParams);

		} else {

			contentView.addView(this, containerParams);
		}

		setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);

		// Full mode stops here, with no refresh listener and no close controls. Mode 8 gets the
		// refresh listener but no close controls.
		if (isFullMode()) {
			return;
		}

		attachRefreshListener(contentView, 1);

		if (mode == 8) {

			return;
		}

		if (closeMode == 1) {

			addCloseButton();
		} else if (closeMode == 2) {
			addCountDown(true);
		} else if (closeMode == 3) {
			addCloseButton();
			addCountDown(false);
		}
	}

	/**
	 * 添加到Activity的窗口中显示
	 */
	public void showAsWindow(Activity activity, double scale, boolean loading) {

		// Adds this view as its own window through the activity's window manager instead of
		// placing it in a layout. Mode 8 uses an application window and other modes a panel, both
		// centred with a transparent format. The activity is kept so that hide can remove the
		// window later.
		this.context = activity.getApplicationContext();
		this.activity = activity;

		hide();
		offsetX = 0;
		offsetY = 0;

		LayoutParams myParams = new LayoutParams(width, height);
		myParams.setMargins(0, 0, 0, 0);

		if (mode == 8) {
			addView(container, containerParams);
		} else {
			addView(container, myParams);
		}

		// Unlike show, only mode 8 shows the progress spinner here.
		if (mode == 8) {
			if (loading) {
				showProgress();
			}
		}

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		if (mode == 8) {

			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {

			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		}
		wmParams.format = PixelFormat.TRANSPARENT;
		wmParams.gravity = Gravity.CENTER;

		this.activity.getWindowManager().addView(this, wmParams);

		setVisibility(View.VISIBLE);

		if (isFullMode()) {
			return;
		}
		// The scale listener watches this view itself, since a window has no host layout.
		attachRefreshListener(this, scale);
		if (mode == 8) {

			return;
		}

		if (closeMode == 1) {

			addCloseButton();
		} else if (closeMode == 2) {
			addCountDown(true);
		} else if (closeMode == 3) {
			addCloseButton();
			addCountDown(false);
		}
	}

	/**
	 * Moves this view and the container out of any earlier parent and fills this view with the
	 * container. It then hands this view and a new close button to a PopMoreGameView, which is
	 * what gets added to adWallView.
	 */
	public void showInDialog(ViewGroup adWallView, final AlertDialog adWallDialog) {

		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}

		LayoutParams myParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myParams.setMargins(0, 0, 0, 0);
		myParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if (container.getParent() != null) {
			((ViewGroup) container.getParent()).removeView(container);
		}

		addView(container, myParams);

		// This local button shadows the closeButton field, which stays unchanged.
		android.widget.Button closeButton = new android.widget.Button(context);
		closeButton.setTextColor(Color.rgb(99, 99, 99));
		closeButton.setText("关闭");

		closeDialog = new PopMoreGameView(context, this, closeButton);

		closeButton.setOnClickListener(new DialogDismissListener(this, adWallDialog));
		adWallView.addView(closeDialog);

		setVisibility(View.VISIBLE);

	}

	/**
	 * Stops and drops any countdown and detaches the container. It then detaches this view, either
	 * from its layout parent or through the window manager of the activity saved by showAsWindow.
	 * When nothing is attached, the call only makes the view invisible.
	 */
	public void hide() {

		setVisibility(View.INVISIBLE);

		if (countDownView != null) {

			countDownView.stopTimer();
			countDownView = null;
		}
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}

		// A view added as a window has a parent that is not a ViewGroup, so that case is removed
		// through the window manager.
		ViewParent grandParent = getParent();

		if (grandParent instanceof ViewGroup) {

			((ViewGroup) grandParent).removeView(this);
		} else if (grandParent != null) {

			activity.getWindowManager().removeView(this);
		}
	}

	/**
	 * Also destroys the web view. The local image view is dropped, and loadLocalImage builds a new
	 * one next time.
	 */
	public void destroy() {
		hide();
		if (webView != null) {
			releaseWebView();
		}

		if (localImageView != null) {
			localImageView = null;
		}
	}

	/**
	 * Reads the first two entries of the images JSON, each carrying a url and a size. Each cache
	 * path is filed as landscape when the image is wider than tall, otherwise as portrait, and
	 * then the local image is shown. With fewer than two entries no path is set, so modes other
	 * than 3 and 6 show nothing. Bad JSON is only printed, but a malformed size throws out of the
	 * method.
	 */
	public void setPreDownloadAd(PreDownloadData preDownloadAd) {
		this.preDownloadData = preDownloadAd;

		String imagesJson = preDownloadAd.getImagesJson();

		JSONArray arrays;
		try {
			arrays = new JSONArray(imagesJson);
			if (arrays.length() >= 2) {

				for (int i = 0; i < 2; i++) {

					JSONObject image = (JSONObject) arrays.get(i);

					String imageUrl = image.optString("url", "");
					String fileName = Uri.parse(imageUrl).getLastPathSegment();

					// For example, "1280X720" lowercases to 1280x720, and since 1280 > 720 it is
					// filed as landscape; a square image counts as portrait.
					String[] sizeString = image.optString("size", "")
							.toLowerCase().split("x");
					int imageWidth = Integer.parseInt(sizeString[0]);
					int imageHeight = Integer.parseInt(sizeString[1]);

					if (imageWidth > imageHeight) {

						landscapeImagePath = AppUtils.getCacheDirectory()
								+ File.separator + fileName;
					} else {

						portraitImagePath = AppUtils.getCacheDirectory()
								+ File.separator + fileName;
					}
				}
			}

			showLocalImage(0);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Removes the failed-load view if present, then adds the single reused spinner again, centred
	 * in the container.
	 */
	public void showProgress() {
		if (loadingView != null) {
			container.removeView(loadingView);
		}
		if (progressBar == null) {

			progressBar = new ProgressBar(context);
		}

		if (progressBar.getParent() != null) {
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
		}

		LayoutParams progressParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		progressBar.setVisibility(View.VISIBLE);

		container.addView(progressBar, progressParams);
	}

	/**
	 * Does nothing unless the spinner is attached; otherwise it detaches and hides the spinner.
	 */
	public void hideProgress() {
		if (progressBar != null) {
			if (progressBar.getParent() != null) {
				((ViewGroup) progressBar.getParent())
						.removeView(progressBar);
				progressBar.setVisibility(View.INVISIBLE);

				container.removeView(progressBar);
				container.invalidate();

			}

		}
	}

	/**
	 * Mode 9 never gets a close button. The button draws a density-chosen image over a shape
	 * background and is pinned top right at 30 dp tall. It keeps a fixed id so that addCountDown
	 * can sit to its left.
	 */
	final void addCloseButton() {
		if (mode == 9) {

			return;
		}

		closeButton = new ImageView(context);

		closeButton.setId(123456);

		closeButton.getViewTreeObserver().addOnPreDrawListener(new SizeMeasureListener(this));

		closeButton.setBackgroundDrawable(createCloseDrawable());
		Bitmap bitmap = getCloseButton();
		closeButton.setImageBitmap(bitmap);
		closeButton.setOnClickListener(clickListener);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, dpToPx(30));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(5, 3, 5, 5);

		container.addView(closeButton, params);
	}

	/**
	 * Starts a countdown from displayTime, with a timeout callback built with this view. It goes
	 * at the right edge, or left of the close button when alignRight is false and a button exists.
	 */
	private void addCountDown(boolean alignRight) {

		countDownView = new CountdownTextView(getContext());
		countDownView.setTime(displayTime);
		countDownView.setOnTimeoutListener(new HideCallback(this));
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (alignRight || closeButton == null) {

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		} else {

			params.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
		}
		params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
		params.setMargins(0, 3, 0, 5);

		container.addView(countDownView, params);
		countDownView.startTimer();
	}

	private Drawable createCloseDrawable() {

		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.setShape(shape);
		return shapeDrawable;
	}

	/**
	 * Points the single scale listener at the given host, with the scale and the interstitial
	 * orientation, then registers it for pre-draw callbacks only while the observer is alive.
	 */
	private void attachRefreshListener(ViewGroup contentView, double scale) {

		scaleListener.setContainer(contentView);
		scaleListener.setScale(scale);
		scaleListener.setOrientation(intersitialOrientation);

		ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnPreDrawListener(scaleListener);
		}
	}

	/**
	 * Outside full mode, attaches the back-key listener to this view, the container and the image,
	 * and makes each one focusable. It then picks the image source by mode: one bundled asset for
	 * mode 3, one of two assets chosen by the flag for mode 6, and a cached pre-downloaded file
	 * for other modes, only when both paths are set.
	 */
	boolean loadLocalImage(boolean landscape) throws IOException {
		InputStream input = null;

		if (localImageView == null) {

			localImageView = new ImageView(context);
		}

		if (!isFullMode()) {

			container.setOnKeyListener(keyListener);
			container.setFocusable(true);

			setOnKeyListener(keyListener);
			setFocusable(true);

			localImageView.setOnKeyListener(keyListener);
			localImageView.setFocusable(true);
		}

		if (mode == 3) {

			input = context.getAssets().open("banner");
		} else if (mode == 6) {

			if (landscape) {

				input = context.getAssets().open("e5");
			} else {

				input = context.getAssets().open("df");
			}
		} else {

			if (landscapeImagePath != null && portraitImagePath != null) {

				input = openImageStream(landscape);
			} else {

				// 未加载预下载文件，退出运行
				return false;
			}

		}

		Bitmap bitmap = BitmapFactory.decodeStream(input);
		if (input != null) {
			input.close();
		}
		localImageView.setImageBitmap(bitmap);
		// On a successful decode, the bitmap's pixel size replaces width and height. A null bitmap
		// leaves them unchanged and returns false.
		if (bitmap != null) {

			width = bitmap.getWidth();
			height = bitmap.getHeight();

			return true;
		}
		return false;
	}

	/**
	 * Returns null after printing the error when the file cannot be opened.
	 */
	private InputStream openImageStream(boolean landscape) {
		String imagePath = null;

		if (landscape) {

			imagePath = portraitImagePath;
		} else {

			imagePath = landscapeImagePath;
		}

		File imageFile = new File(imagePath);
		FileInputStream fileInputStream = null;

		try {

			fileInputStream = new FileInputStream(imageFile);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		return fileInputStream;
	}

	/**
	 * Converts using the current display density and truncates, so 30 dp at density 2.0 gives 60
	 * px.
	 */
	int dpToPx(int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics()));
	}

	/**
	 * Trims an image size to the long/short ratio of the current view size, in either orientation,
	 * and stores that long and short side in the static fields. Example: a 640x100 view gives a
	 * scale of 6.4. A 1280x100 image has a ratio of 12.8 > 6.4, so its width becomes
	 * (int)(100*6.4) = 640 and the result is 640x100.
	 */
	int[] computeFitSize(int imageWidth, int imageHeight, float partWidth) {

		int textWidth = imageWidth;
		int textHeight = imageHeight;
		longSide = Math.max(width, height);
		shortSide = Math.min(width, height);

		if (imageWidth > imageHeight) {

			double scale = longSide / (double) shortSide;
			if (((double) imageWidth / imageHeight) > scale) {

				textWidth = (int) (textHeight * scale);
			} else {

				textHeight = (int) (textWidth / scale);
			}
		} else {

			double scale = longSide / (double) shortSide;
			if (((double) imageHeight / imageWidth) > scale) {

				textHeight = (int) (textWidth * scale);
			} else {

				textWidth = (int) (textHeight / scale);
			}
		}

		return new int[] { textWidth, textHeight };
	}

	/**
	 * Chooses the close image by density bucket: up to 120, 160, 240 or 320 dpi, or above. Returns
	 * null when there is no context or the asset cannot be opened.
	 */
	private Bitmap getCloseButton() {
		if (context == null) {
			return null;
		}
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = null;
		android.util.DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int dpi = displayMetrics.densityDpi;
		try {
			if (dpi <= 120) {

				inputStream = assetManager.open("punchbox_close_btn_l.png");

			} else if (dpi <= 160) {

				inputStream = assetManager.open("punchbox_close_btn_m.png");
			} else if (dpi <= 240) {

				inputStream = assetManager.open("punchbox_close_btn_h.png");
			} else if (dpi <= 320) {

				inputStream = assetManager.open("punchbox_close_btn_xh.png");
			} else {

				inputStream = assetManager.open("punchbox_close_btn_xxh.png");
			}
		} catch (IOException e) {
			PBLog.d(TAG, "get close button failed.");
		}

		if (inputStream != null) {

			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			try {

				inputStream.close();
			} catch (IOException e) {
				PBLog.d(TAG, "close button inputstream error");
			}

			return bitmap;
		}

		return null;
	}

	/**
	 * Mode 2 opens the package installer on the saved APK path in a new task and logs the action.
	 * Other modes post an install message to the handler, carrying the ad name and the ad wall
	 * domain as the url.
	 */
	public void startDownload(String adname, String adWallDomain, ApkInfo appInfo) {
		if (mode == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(apkPath));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			statistics.logLocalDisplay(41, 1, 4, downloadUrl, appInfo.url);
			
		} else {
			PreDownloadData downloadAd = new PreDownloadData();
			downloadAd.setAdName(adname);
			downloadAd.setUrl(adWallDomain);

			Message msg = Message.obtain(handler, AdBase.AD_INSTALL_PREDOWN_APP, downloadAd);
			msg.sendToTarget();
			
		}
	}

	/**
	 * True exactly for modes 1, 2, 3 and 4.
	 */
	private boolean isFullMode() {

		if (mode != 1
				&& mode != 3
				&& mode != 2
				&& mode != 4) {

			return false;
		}

		return true;
	}
	
	/**
	 * Replaces the container content with a centred failed-load view and a separate 20x20 px web
	 * view pinned to the bottom. That web view takes focus and the back-key listener, and then the
	 * close button is added. It is a local view, distinct from the webView field.
	 */
	public void showWebPage(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		loadingView = new LoadFailedView(this,context);
		this.container.removeAllViews();
		this.container.addView(loadingView, params);
		RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(20, 20);
		myParams.setMargins(0, 0, 0,0);
		myParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		WebView webView  = new WebView(context);
		
		this.container.addView(webView, myParams);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		
		webView.setOnKeyListener(keyListener);
		addCloseButton();
	}
	
	/**
	 * Renders the drawable at its intrinsic size, using ARGB_8888 unless the drawable reports
	 * itself opaque, in which case RGB_565. The intrinsic size must be positive, because
	 * Bitmap.createBitmap rejects zero or negative dimensions.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {

		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales the intrinsic size to exactly w by h and stretches when the ratios differ. For
	 * example, a 200x70 image scaled to 320x110 gets sx = 1.6 and sy of about 1.57.
	 */
	static Drawable scaleDrawable(Drawable d, int w, int h) {

		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();

		// drawable转换成bitmap
		Bitmap oldbmp = drawableToBitmap(d);
		// 创建操作图片用的Matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float sx = ((float) w / width);
		float sy = ((float) h / height);
		// 设置缩放比例
		matrix.postScale(sx, sy);
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		return new BitmapDrawable(newbmp);
	}
}
