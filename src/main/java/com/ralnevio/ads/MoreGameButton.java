package com.ralnevio.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.PreferenceStore;

import java.util.Calendar;

/**
 * 更多游戏按钮组件。
 * 
 */
public class MoreGameButton extends ImageButton implements View.OnClickListener,
        AdListener {
    
    /** Log tag. */
    private static final String TAG = MoreGameButton.class.getSimpleName();
    
    /**
     * The padding values are replaced by half the badge size in initialize.
     */
    private int paddingTop = 10;
    
    private int paddingRight = 10;
    
    private int textSize = 16;
    
    private boolean hasCustomDrawable = false;
    
    private boolean showBadge = false;
    
    private Rect badgeRect = null;
    
    private Drawable defaultDrawable = null;
    
    private Bitmap badgeBitmap = null;
    
    private Paint paint = null;
    
    private DisplayMetrics displayMetrics = null;
    
    private Activity activity = null;

    private AdListener listener = null;
    
    private MoreGameAd moreGameAd = null;
    
    private float scale = 0.9f;
    
    private String placementId = null;
    
    /**
     * Static, so one badge number is shared by every button until a click resets it to "-1".
     */
    private static String badgeText = "-1";
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param placementId
     *            广告位ID
     * @exception PBException
     */
    public MoreGameButton(Activity context, String placementId) throws PBException {
        super(context);
        
        initialize(context, placementId);
        updateDrawable();
    }

    /**
     * 构造函数。 可以在layout文件中放置其控件。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param attrs
     *            从XML加载。
     * @exception Exception
     */
    public MoreGameButton(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param attrs
     *            从XML加载。
     * @param defStyle
     * @exception Exception
     */
    public MoreGameButton(Context context, AttributeSet attrs, int defStyle)
                    throws Exception {
        super(context, attrs, defStyle);
        
        if (!(context instanceof Activity)) {
            throw new PBException(PBException.CONTEXT_IS_NOT_TYPE_OF_ACTIVITY,
                            "context is not type of Activity.");
        }
        
        // 获取placementId2
        String placementId = null;
        try {
            // A failed read leaves the placement id null, which is passed on to showFloatView.
            placementId = AppUtils.getStringAttribute("placementID", context, attrs, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        initialize((Activity) context, placementId);
        // Must come after initialize, which does not call setImage*, and before updateDrawable,
        // which reads the flag.
        this.hasCustomDrawable = hasDrawableAttribute(attrs);
        updateDrawable();
    }
    
    /**
     * 初始化更多游戏按钮控件。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @exception PBException
     */
    private void initialize(Activity context, String placementId)
                    throws PBException {
       this.activity = context;
       this.paint = new Paint();
       this.displayMetrics = context.getResources().getDisplayMetrics();
       this.placementId = placementId;
       
       defaultDrawable = AppUtils.loadDrawable(activity,"punchbox_recommended.png");
       // The cast assumes loadDrawable returns a BitmapDrawable; the image is scaled to 99x100 dp.
       defaultDrawable = scaleToDrawable(
                       ((BitmapDrawable) defaultDrawable).getBitmap(),
                       dpToPx(99), dpToPx(100));
       
       badgeBitmap = ((BitmapDrawable) AppUtils.loadDrawable(activity,
                       "punchbox_icon_new.png")).getBitmap();
       badgeBitmap = ((BitmapDrawable) scaleToDrawable(badgeBitmap,
                       dpToPx(20), dpToPx(20))).getBitmap();
       
       // Example: a 20 dp badge at density 2 is 40 px, giving 20 px top and right padding so the
       // badge can overlap the corner.
       paddingRight = badgeBitmap.getWidth() / 2;
       paddingTop = badgeBitmap.getHeight() / 2;
       setPadding(0, paddingTop, paddingRight, 0);
       // 初始化moreGameAd对象
       moreGameAd = new MoreGameAd(context);
       moreGameAd.setAdListener(this);
       // Every button starts a load at construction.
       moreGameAd.loadAd(new AdRequest());

       // The badge shows at most once per day-of-year, which is stored in prefs when the button is
       // clicked.
       showBadge = !isBadgeShownToday();
       invalidate();
       
       setOnClickListener(this);
    }
    
    /**
     * 判断XML中是否设置了非默认的src图片。
     */
    private boolean hasDrawableAttribute(AttributeSet attrs) {
        if (attrs == null) {
            return false;
        }
        // These ids and the attribute id are fixed framework resource numbers used as given.
        int fallbackId = 17301508;
        int altFallbackId = 17301509;
        // android:src
        int src = 16843033;
        
        final TypedArray array = getResources().obtainAttributes(attrs,
                        new int[] { src });
        if (array == null) {
            return false;
        }
        if (array.length() == 0) {
            array.recycle();
            return false;
        }
        // A missing src, or one of the two fallback ids, counts as no custom drawable.
        int set = array.getResourceId(0, fallbackId);
        if (set == fallbackId || set == altFallbackId) {
            array.recycle();
            return false;
        } else {
            array.recycle();
            return true;
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Any image the caller sets marks the drawable as custom, so updateDrawable will not
        // overwrite it.
        hasCustomDrawable = true;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasCustomDrawable = true;
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        hasCustomDrawable = true;
    }
    
    @Override
    public void setImageState(int[] state, boolean merge) {
        super.setImageState(state, merge);
        hasCustomDrawable = true;
    }
    
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        hasCustomDrawable = true;
    }
    
    private void updateDrawable() {
        PBLog.d(TAG, "mHasSetDrawable:" + hasCustomDrawable);
        if (!hasCustomDrawable && defaultDrawable != null) {
            PBLog.d(TAG, "setDrawable");
            setScaleType(ImageView.ScaleType.FIT_CENTER);
            // This goes through the override above, so hasCustomDrawable becomes true afterwards
            // as well.
            setImageDrawable(defaultDrawable);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * 查询今天是否已经显示过角标。
     * 
     * @return 是否已经显示过
     */
    private boolean isBadgeShownToday() {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        PreferenceStore helper = new PreferenceStore(activity);
        // Only day-of-year is compared, so the same day in another year also counts as shown.
        int shownDay = helper.getInt("today-moregame", 0);
        if (shownDay != today) {
            return false;
        }
        return true;
    }
    
    private void markBadgeShownToday() {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        new PreferenceStore(activity).putInt("today-moregame", today);
    }
    
    @Override
    public void onDetachedFromWindow() {
        PBLog.d(TAG, "onDetachFromWindow");
        // Only this button's ad view is closed; the shared internal MoreGameAd stays for the other buttons.
        moreGameAd.dismiss();
        super.onDetachedFromWindow();
    }
    
    /**
     * 销毁控件，释放资源。
     */
    public void destroy() {
        moreGameAd.destroy();
    }
    
    /**
     * Set listener of button
     * 
     * @param listener
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
        if (null != moreGameAd) {
            moreGameAd.setAdListener(listener);
        }
    }
    
    /**
     * 设置更多游戏按钮组件的比率。
     * 
     * @param scale
     *            缩放比率, 范围是(0.5, 1]。
     * @exception PBException
     */
    public void setScale(float scale) throws PBException {
        // Valid range is (0.5, 1]; 0.5 itself is rejected.
        if (scale <= 0.5 || scale > 1) {
            throw new PBException(PBException.AD_SCALE_IS_OUT_OF_BOUND,
                            "Parameter \"scale\" is out of bound,must between 0.5 and 1.0.");
        }
        this.scale = scale;
    }
    
    /**
     * 点击时打开更多游戏界面。
     * 
     * @param v
     *            当前View.
     */
    public void onClick(View v) {
        try {
            // scale can never be 0 after setScale, so the 0.9 fallback only matters for the
            // field's initial state.
            moreGameAd.showFloatView(activity, scale == 0 ? 0.9f : scale,
                            placementId);
            showBadge = false;
            badgeText = "-1";
            markBadgeShownToday();
            invalidate();
        } catch (PBException e) {
            PBLog.d(TAG, "show moregame ad failed:" + e.getErrorCode());
        }
    }
    
    /**
     * dp转px, dp * 密度因子 = px。
     * 
     * @param dp
     *            dp的值
     * @return 转换成px的值
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        displayMetrics);
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int imageWidth = this.getWidth();
        PBLog.d(TAG, "button width:" + imageWidth);
        // The badge box is placed in the top-right corner, twice the padding in width and height.
        this.badgeRect = new Rect(imageWidth - paddingRight * 2, 0, imageWidth,
                        paddingTop * 2);
        if (!showBadge || badgeBitmap == null || badgeRect == null
                        || canvas == null || badgeBitmap.isRecycled()) {
            return;
        }
        Rect imageSize = new Rect(0, 0, badgeBitmap.getWidth(),
                        badgeBitmap.getHeight());
        
        canvas.drawBitmap(badgeBitmap, imageSize, badgeRect, paint);
        
        // 数字
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dpToPx(textSize));
        paint.setAntiAlias(true);
        // 产生一个1-9的随机数
        if ("-1".equals(badgeText)) {
            // Example: random 0.05 gives 0, which becomes 1; 0.97 gives 9, so the result is always
            // 1 to 9.
            String str = String.valueOf((int) (Math.random() * 10));
            if (str.equals("0")) {
                str = "1";
            }
            badgeText = str;
        }
        
        float[] widths = new float[1];
        // Only the first character's width is measured, which is enough for a single digit.
        paint.getTextWidths(badgeText, widths);
        canvas.drawText(
                        badgeText,
                        badgeRect.left + (badgeBitmap.getWidth() / 2)
                                        - (widths[0] / 2),
                        (badgeBitmap.getHeight() / 2) + (widths[0] / 2),
                        paint);
        
    }
    
    // 实现AdListener接口
    @Override
    public void onReceiveAd() {
        if (null != listener) {
            listener.onReceiveAd();
        }
    }

    @Override
    public void onFailedToReceiveAd(PBException e) {
        if (null != listener) {
            listener.onFailedToReceiveAd(e);
        }
    }

    @Override
    public void onPresentScreen() {
        if (null != listener) {
            listener.onPresentScreen();
        }
    }

    @Override
    public void onDismissScreen() {
        if (null != listener) {
            listener.onDismissScreen();
        }
    }
    
    /**
     * 将Bitmap转换为指定宽高的Drawable
     */
    private Drawable scaleToDrawable(Bitmap bitmap, int newWidth, int newHeight) {
        
        // density is read but not used; only the scaleBitmap result is returned.
        int density = getResources().getDisplayMetrics().densityDpi;
        
        return scaleBitmap(bitmap, newWidth, newHeight);
        
    }
    
    /**
     * 按新的宽高缩放图片
     */
    private static Drawable scaleBitmap(Bitmap bitmapOrg, int newWidth,
                    int newHeight) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        // Example: 198x200 px scaled to 99x100 gives factors of 0.5 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
                        matrix, true);
        // This BitmapDrawable constructor does not take resources, so the bitmap is not
        // density-adjusted.
        return new BitmapDrawable(newbm);
    }
}
