/*
 * Builds a translucent horizontal bar of five equal-width image buttons (back, forward, refresh,
 * share, close) and exposes each button through a getter so the holder can attach behavior. The
 * constructor runs buildControls, which reads the display metrics, picks an image set and icon
 * size by screen density, then gives each button a state-list background and a state-list icon.
 * Every icon is loaded with AppUtils.loadDrawable and resized by scaleDrawable, which rasterizes
 * it through drawableToBitmap. The image names and buttonSize are static, so all instances share
 * them and they hold the values chosen by the most recently built bar.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ralnevio.util.AppUtils;

public class BrowserControlBar extends LinearLayout {

    /**
     * Bar and button height in dp, turned into pixels by d2p, e.g. 50 dp is 50 px at a density
     * factor of 1 and 100 px at a factor of 2.
     */
    private static int controllerHeight = 50;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton shareButton;
    private ImageButton closeButton;
    /**
     * Icon edge in dp; applyDensityImages resets it to 42 or 60 before any icon is scaled.
     */
    private static int buttonSize = 42;

    /**
     * Default asset names; applyDensityImages rewrites the six icon names on every construction,
     * while the two background names never change.
     */
    private static String backSelectedImage = "punchbox_browser_back_selected.png";
    private static String backDisableImage = "punchbox_browser_back_disable.png";
    private static String forwardSelectedImage = "punchbox_browser_forward_selected.png";
    private static String forwardDisableImage = "punchbox_browser_forward_disable.png";
    private static String refreshImage = "punchbox_browser_refresh_selected.png";
    private static String shareImage = "punchbox_browser_share_selected.png";
    private static String backgroundSelectedImage = "punchbox_browser_button_background_selected.png";
    private static String backgroundUnselectedImage = "punchbox_browser_button_background_unselected.png";

    /**
     * Assigned at the start of buildControls; d2p reads it, so no pixel size can be computed
     * before that assignment.
     */
    private DisplayMetrics displayMetrics = null;

    // const
    private static final int idBack = 301;
    /**
     * Together with idBack above, these give each button a distinct fixed id, 301 to 305 in bar
     * order, readable through getId().
     */
    private static final int idForward = 302;
    private static final int idRefresh = 303;
    private static final int idShare = 304;
    private static final int idClose = 305;

    // convert dp to px
    private int d2p(int dp) {
        // applyDimension multiplies dp by the density factor and the cast truncates, so 42 dp at a
        // factor of 1.5 gives 63 px, and 42 dp at 1.33 gives 55 px (55.86 cut down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Below DENSITY_XHIGH (320 dpi) it picks the plain names and 42 dp icons; at 320 dpi or more,
     * the names ending in _h and 60 dp. Because it writes static fields, the choice applies to
     * every later drawable build in any instance.
     */
    private void applyDensityImages(int density) {
        if (density < DisplayMetrics.DENSITY_XHIGH) {
            backSelectedImage = "punchbox_browser_back_selected.png";
            backDisableImage = "punchbox_browser_back_disable.png";
            forwardSelectedImage = "punchbox_browser_forward_selected.png";
            forwardDisableImage = "punchbox_browser_forward_disable.png";
            refreshImage = "punchbox_browser_refresh_selected.png";
            shareImage = "punchbox_browser_share_selected.png";
            buttonSize = 42;
        } else {
            backSelectedImage = "punchbox_browser_back_selected_h.png";
            backDisableImage = "punchbox_browser_back_disable_h.png";
            forwardSelectedImage = "punchbox_browser_forward_selected_h.png";
            forwardDisableImage = "punchbox_browser_forward_disable_h.png";
            refreshImage = "punchbox_browser_refresh_selected_h.png";
            shareImage = "punchbox_browser_share_selected_h.png";
            buttonSize = 60;
        }
    }

    public BrowserControlBar(Context context) {
        super(context);
        // 内置操作栏
        buildControls(context);
    }

    private void buildControls(Context context) {
        // Must run first, since d2p and the density choice both read displayMetrics.
        displayMetrics = getResources().getDisplayMetrics();

        // Runs before any drawable is made, because the icon getters read the names and buttonSize
        // set here.
        applyDensityImages(displayMetrics.densityDpi);

        this.setVisibility(LinearLayout.VISIBLE);
        // Alpha 200 of 255 gives black at about 78 percent opacity.
        this.setBackgroundColor(Color.argb(200, 0, 0, 0));// 半透明背景
        int height = d2p(controllerHeight);
        // Uses the same pixel height that getControllerViewHeight returns, so callers can reserve
        // exactly this space.
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));

        LayoutParams params;
        backButton = new ImageButton(context);
        backButton.setId(idBack);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setBackgroundDrawable(getBackgroundDrawable());
        backButton.setImageDrawable(getBackDrawable());
        // Non-focusable buttons never enter the focused state, so the focused entries of the state
        // lists come into play only if a holder makes a button focusable.
        backButton.setFocusable(false);
        // Each button asks for FILL_PARENT width with weight 1; when the bar has an exact width
        // the layout spreads the negative surplus equally, so each button gets one fifth, e.g. 720
        // - 4*720/5 = 144 px of a 720 px bar.
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        this.addView(backButton, params);
        // Back and forward start disabled and so show their disable images until the holder
        // enables them; refresh, share and close stay enabled.
        backButton.setEnabled(false);

        forwardButton = new ImageButton(context);
        forwardButton.setId(idForward);
        forwardButton.setPadding(0, 0, 0, 0);
        forwardButton.setBackgroundDrawable(getBackgroundDrawable());
        forwardButton.setImageDrawable(getForwardDrawble());
        forwardButton.setFocusable(false);
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        this.addView(forwardButton, params);
        forwardButton.setEnabled(false);

        refreshButton = new ImageButton(context);
        refreshButton.setId(idRefresh);
        refreshButton.setPadding(0, 0, 0, 0);
        refreshButton.setBackgroundDrawable(getBackgroundDrawable());
        refreshButton.setImageDrawable(getRefreshDrawable());
        refreshButton.setFocusable(false);
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        this.addView(refreshButton, params);

        shareButton = new ImageButton(context);
        shareButton.setId(idShare);
        shareButton.setPadding(0, 0, 0, 0);
        shareButton.setBackgroundDrawable(getBackgroundDrawable());
        shareButton.setImageDrawable(getShareDrawable());
        shareButton.setFocusable(false);
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        this.addView(shareButton, params);

        closeButton = new ImageButton(context);
        closeButton.setId(idClose);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundDrawable(getBackgroundDrawable());
        closeButton.setImageDrawable(getCloseDrawable());
        closeButton.setFocusable(false);
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        this.addView(closeButton, params);
    }

    public ImageButton getForwardButton() {
        return forwardButton;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getRefreshButton() {
        return refreshButton;
    }

    public ImageButton getShareButton() {
        return shareButton;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    public int getControllerViewHeight() {
        // Recomputed on each call from the static dp height and the metrics captured at
        // construction.
        return d2p(controllerHeight);
    }

    /**
     * A state list uses the first entry whose states all match, in the order added, so the empty
     * set at the end is the fallback and the disable image shows only when the button is neither
     * pressed, selected nor focused. Every other state uses the selected image.
     */
    private Drawable getBackDrawable() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backDisableImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {}, scaleDrawable(
                AppUtils.loadDrawable(getContext(), backSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        return drawable;
    }

    /**
     * Same state order and rules as getBackDrawable, using the forward images.
     */
    private Drawable getForwardDrawble() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), forwardSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), forwardSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), forwardSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), forwardSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        },
                scaleDrawable(AppUtils.loadDrawable(getContext(), forwardDisableImage),
                        d2p(buttonSize),
                        d2p(buttonSize)));

        drawable.addState(new int[] {}, scaleDrawable(
                AppUtils.loadDrawable(getContext(), forwardSelectedImage), d2p(buttonSize),
                d2p(buttonSize)));

        return drawable;
    }

    /**
     * One image for every state, so on press or selection only the background changes; share and
     * close follow the same pattern.
     */
    private Drawable getRefreshDrawable() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {}, scaleDrawable(
                AppUtils.loadDrawable(getContext(), refreshImage), d2p(buttonSize),
                d2p(buttonSize)));

        return drawable;
    }

    private Drawable getShareDrawable() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {}, scaleDrawable(
                AppUtils.loadDrawable(getContext(), shareImage), d2p(buttonSize),
                d2p(buttonSize)));

        return drawable;
    }

    /**
     * Its asset name is fixed and not touched by applyDensityImages, so only its pixel size
     * follows density.
     */
    private Drawable getCloseDrawable() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        }, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        drawable.addState(new int[] {}, scaleDrawable(
                AppUtils.loadDrawable(getContext(), "punchbox_browser_close_selected.png"),
                d2p(buttonSize),
                d2p(buttonSize)));

        return drawable;
    }

    /**
     * Backgrounds are not scaled; the button stretches them to its bounds. Pressed or selected
     * show the selected image, while focused, disabled and default show the unselected one. Each
     * call builds a new list, so every button gets its own instance.
     */
    public Drawable getBackgroundDrawable() {

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {
                android.R.attr.state_pressed, android.R.attr.state_window_focused
        }, AppUtils.loadDrawable(getContext(), backgroundSelectedImage));

        drawable.addState(new int[] {
                android.R.attr.state_pressed, -android.R.attr.state_focused
        }, AppUtils.loadDrawable(getContext(), backgroundSelectedImage));

        drawable.addState(new int[] {
                android.R.attr.state_selected
        }, AppUtils.loadDrawable(getContext(), backgroundSelectedImage));

        drawable.addState(new int[] {
                android.R.attr.state_focused
        }, AppUtils.loadDrawable(getContext(), backgroundUnselectedImage));

        drawable.addState(new int[] {
                -android.R.attr.state_enabled
        }, AppUtils.loadDrawable(getContext(), backgroundUnselectedImage));

        drawable.addState(new int[] {}, AppUtils.loadDrawable(getContext(), backgroundUnselectedImage));

        return drawable;
    }

    /**
     * Rasterizes the drawable at its intrinsic size, then scales that bitmap with a matrix to the
     * target size; an 80x80 asset sized to 120x120 gets factors 1.5 and 1.5. The drawable must
     * report a positive intrinsic width and height, because createBitmap rejects zero or negative
     * sizes.
     */
    static Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = drawableToBitmap(drawable);

        Matrix matrix = new Matrix();
        // The float cast keeps the fraction; integer division would turn 120/80 into 1.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);

        // The true flag filters while scaling, so enlarged icons are smoothed rather than blocky.
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return new BitmapDrawable(newbmp);
    }

    /**
     * Also sets the drawable's bounds to its intrinsic size, a change that stays on the drawable
     * after the call.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        @SuppressWarnings("deprecation")
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or draw would paint at whatever bounds the drawable
        // held before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }
}
