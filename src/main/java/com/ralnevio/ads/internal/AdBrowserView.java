/*
 * Builds a full-screen in-app browser overlay as a vertical stack: a horizontal progress bar, a
 * weighted content area where a frame layers a close button (top left) and a draggable show button
 * (bottom right) over the web view, and a control bar that starts hidden. show() attaches the view
 * directly to the window manager, and dismiss() detaches it; each reports to the optional
 * listener. Helper listener and client classes keep a back-reference to this view and read its
 * package-private views and close-button size fields. Every click, whether from the control bar,
 * the close button or the popup menu, goes through onClick and is dispatched on the view id.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ralnevio.listener.AdListener;
import com.ralnevio.util.PBLog;

import java.io.IOException;
import java.io.InputStream;

public class AdBrowserView extends LinearLayout implements OnClickListener,
		OnTouchListener {

	private static final String TAG = AdBrowserView.class.getName();

	AdWebView webView = null;
	BrowserControlBar controlBar = null;
	ImageView closeButton = null;
	ImageView showButton = null;
	ProgressBar progressBar = null;

	/**
	 * Set only while the share menu is open; dismissMenu closes it and resets it to null, so
	 * repeated dismissals do nothing.
	 */
	private PopupWindow menuPopup = null;
	private AdListener listener;
	private WindowManager windowManager = null;

	private String url = null;
	private Context context = null;

	/**
	 * Default close-button size in pixels until PreDrawListener copies the measured size;
	 * BrowserBackgroundShape sizes its rounded rectangle from these two fields.
	 */
	int closeButtonWidth = 50;
	int closeButtonHeight = 50;

	private Shape borderShape = new BrowserBackgroundShape(this);

	public AdBrowserView(Context context, String url) {
		super(context);
		setup(context, url);
	}

	/**
	 * With a null context nothing is built and every view field stays null. Otherwise the steps
	 * run in this order: create the views, stack them, fetch the window manager, load the URL,
	 * then wire the control-bar clicks.
	 */
	@SuppressWarnings("deprecation")
	private void setup(Context context, String url) {
		if (context == null)
			return;
		this.context = context;
		this.url = url;
		// Children appear in addView order, so the progress bar sits on top, the content area in
		// the middle and the control bar at the bottom.
		setOrientation(LinearLayout.VERTICAL);

		// progress bar
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		LayoutParams progressBarLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarLayoutParams);
		// 100 matches the 0 to 100 range that ProgressChromeClient passes to setProgress.
		progressBar.setMax(100);

		LinearLayout layout = new LinearLayout(context);

		FrameLayout f = new FrameLayout(this.context);
		f.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// webview
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		webView = new AdWebView(this, context);
		// onTouch returns false, so touches still reach the web view for scrolling and links.
		webView.setOnTouchListener(this);
		webView.setOnKeyListener(new WebBackKeyListener(this));
		// Focus lets the web view receive key events, so the back key reaches WebBackKeyListener.
		webView.requestFocus();
		webView.setLayoutParams(layoutParams);

		f.addView(webView);

		// content frame layout params
		LayoutParams matchParentLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives this area all the height left over by the progress bar and the control
		// bar.
		matchParentLayout.weight = 1;
		layout.setLayoutParams(matchParentLayout);

		// add ui
		addCloseButton(context, f);
		addShowButton(context, f);

		// add view
		layout.addView(f);

		controlBar = new BrowserControlBar(context);

		addView(progressBar);
		addView(layout);
		addView(controlBar);

		// init window manager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		webView.loadUrl(this.url);

		controlBar.getBackButton().setOnClickListener(this);
		controlBar.getForwardButton().setOnClickListener(this);
		controlBar.getRefreshButton().setOnClickListener(this);
		controlBar.getShareButton().setOnClickListener(this);
		controlBar.getCloseButton().setOnClickListener(this);

		// Stays hidden until a tap on the show button makes it visible.
		controlBar.setVisibility(View.GONE);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		// Cases 301 to 305 handle the control bar actions named beside them; 12345, 12347 and
		// 12348 are the close button and the two menu rows set up in this document. Id 12346, the
		// show button, has no case and only refocuses the web view.
		switch (v.getId()) {
		case 301: // back
			// Going back leaves a page to go forward to, so forward is enabled; with no history
			// the back button is disabled instead.
			if (webView.canGoBack()) {
				webView.goBack();
				controlBar.getForwardButton().setEnabled(true);
			} else {
				controlBar.getBackButton().setEnabled(false);
			}
			break;
		case 302: // forward
			if (webView.canGoForward()) {
				webView.goForward();
				controlBar.getBackButton().setEnabled(true);
			} else {
				controlBar.getForwardButton().setEnabled(false);
			}
			break;
		case 303: // refresh
			webView.reload();
			break;
		case 305: // hide control bar
			controlBar.setVisibility(View.GONE);
			showButton.setVisibility(View.VISIBLE);
			break;
		case 304: // share
			// Uses the URL given to the constructor, not the page currently shown, and skips the
			// menu when that URL is null or empty.
			if (!TextUtils.isEmpty(url))
				showMenu(v);
			break;
		case 12347: // menu: open in browser
			dismissMenu();

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK is required when the view's context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			getContext().startActivity(intent);
			break;
		case 12348: // menu: cancel
			dismissMenu();
			break;
		case 12345: // close button
			dismiss();
			break;
		}
		// Runs after every click, keeping key focus on the web view.
		webView.requestFocus();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void show() {

		// TYPE_APPLICATION with MATCH_PARENT width and height makes the view cover the app window;
		// TRANSLUCENT allows transparent pixels.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		windowManager.addView(this, params);
		// The listener is told only after the view has been added.
		if (this.listener != null) {
			this.listener.onPresentScreen();
		}
	}

	public void dismiss() {
		// Skips removal when the view is not attached, but still notifies the listener.
		if (getParent() != null) {
			windowManager.removeView(this);
		}
		if (this.listener != null)
			this.listener.onDismissScreen();
	}

	/**
	 * Mirrors the web view's history into the enabled state of the back and forward buttons;
	 * called after page loads and when the control bar is shown.
	 */
	final void updateNavButtons() {
		if (webView.canGoBack()) {
			controlBar.getBackButton().setEnabled(true);
		} else
			controlBar.getBackButton().setEnabled(false);
		if (webView.canGoForward()) {
			controlBar.getForwardButton().setEnabled(true);
		} else
			controlBar.getForwardButton().setEnabled(false);
	}

	final void dismissMenu() {
		if (menuPopup != null) {
			menuPopup.dismiss();
			menuPopup = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void addCloseButton(Context context, ViewGroup container) {
		closeButton = new ImageView(context);
		closeButton.setId(12345);
		// Keeps closeButtonWidth and closeButtonHeight equal to the measured size before each
		// draw, so the background shape fits the image.
		closeButton.getViewTreeObserver().addOnPreDrawListener(
				new PreDrawListener(this));
		closeButton.setBackgroundDrawable(createCloseDrawable());

		closeButton.setImageBitmap(loadCloseBitmap(context));

		closeButton.setOnClickListener(this);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.leftMargin = dpToPx(15);
		layoutParams.topMargin = dpToPx(15);

		container.addView(closeButton, layoutParams);
	}

	private void addShowButton(Context context, ViewGroup container) {
		showButton = new ImageView(context);
		showButton.setId(12346);

		showButton.setImageBitmap(loadShowBitmap(context));

		showButton.setOnClickListener(this);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				dpToPx(40), dpToPx(40));
		layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		layoutParams.rightMargin = dpToPx(15);
		layoutParams.bottomMargin = dpToPx(15);

		container.addView(showButton, layoutParams);

		// DragTouchListener handles both dragging and tapping; a short tap reveals the control
		// bar.
		showButton.setOnTouchListener(new DragTouchListener(this));
	}

	private Drawable createCloseDrawable() {
		ShapeDrawable closeDrawable = new ShapeDrawable();
		closeDrawable.setShape(borderShape);
		return closeDrawable;
	}

	/**
	 * Picks one of five close images by screen density: up to 120 dpi is 1, up to 160 is 2, up to
	 * 240 is 3, up to 320 is 4, and anything higher is 5; 480 dpi gives 5 and 213 gives 3. Returns
	 * null when the asset cannot be opened.
	 */
	private Bitmap loadCloseBitmap(Context ctx) {

		InputStream is = null;
		AssetManager as = ctx.getAssets();
		int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
		int resolveName = densityDpi <= 120 ? 1 : densityDpi <= 160 ? 2
				: densityDpi <= 240 ? 3 : densityDpi <= 320 ? 4 : 5;
		try {
			switch (resolveName) {
			case 1:
				is = as.open("punchbox_close_btn_l.png");
				break;
			case 2:
				is = as.open("punchbox_close_btn_m.png");
				break;
			case 3:
				is = as.open("punchbox_close_btn_h.png");
				break;
			case 4:
				is = as.open("punchbox_close_btn_xh.png");
				break;
			case 5:
				is = as.open("punchbox_close_btn_xxh.png");
				break;
			default:
				break;
			}
		} catch (IOException e) {
			PBLog.d(TAG, "get close button failed.");
		}
		if (is == null) {
			return null;
		}
		// decodeStream yields null for undecodable data, which the ImageView shows as no image.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			PBLog.d(TAG, "close button inputstream error");
		}
		return bitmap;
	}

	/**
	 * Loads the same image for every density, returning null when the asset cannot be opened.
	 */
	private Bitmap loadShowBitmap(Context ctx) {
		InputStream is = null;
		AssetManager as = ctx.getAssets();
		try {
			is = as.open("punchbox_browser_show_controller.png");
		} catch (IOException e) {
			PBLog.d(TAG, "get close button failed.");
		}
		if (is == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			PBLog.d(TAG, "close button inputstream error");
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private void showMenu(View anchor) {
		MenuView menu = new MenuView(this, getContext());
		menu.setFocusable(true);
		menu.setFocusableInTouchMode(true);
		menuPopup = new PopupWindow(menu, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(controlBar.getBackgroundDrawable());
		menu.setOnKeyListener(new MenuKeyListener(this));
		menuPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The result is truncated: 15 dp at density 1.5 is 22.5, returned as 22.
	 */
	int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
