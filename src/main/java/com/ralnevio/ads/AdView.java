package com.ralnevio.ads;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralnevio.ads.internal.BannerAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

/*
 * Banner广告
 */
public class AdView extends RelativeLayout implements Ad {
    
    final static String TAG = AdView.class.getName();
    
    BannerAd adCore = null;
    
    private Context context = null;
    
    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver(this);
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的操作对象Activity。 开发者可以通过此Activity得到对应的Context。
     */
    public AdView(Activity context) {
        // The parent view gets the application context, while initView keeps the Activity for
        // receivers and the banner core.
        super(context.getApplicationContext());
        
        initView(context, (String) null);
    }
    
    /**
     * 构造函数。
     * 
     * @param activity
     *            Android中的操作对象Activity。 开发者可以通过此Activity得到对应的Context。
     * @param placementId
     *            广告位ID
     */
    public AdView(Activity activity, String placementId) {
        super(activity.getApplicationContext());
        
        initView(activity, placementId);
    }
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param attrs
     *            从XML加载。
     * @exception PBException
     */
    public AdView(Context context, AttributeSet attrs) throws PBException {
        // XML inflation path; parseAttributes throws code 2008 unless the context is an Activity.
        super(context, attrs);
        
        parseAttributes(context, attrs);
    }
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param attrs
     *            从XML加载。
     * @param defStyle
     * @exception PBException
     */
    public AdView(Context context, AttributeSet attrs, int defStyle) throws PBException {
        super(context, attrs, defStyle);
        
        parseAttributes(context, attrs);
    }
    
    /**
     * 返回true表示广告已就绪，可以被显示。
     * 
     * @return boolean
     */
    public boolean isReady() {
        // adCore is null when parseAttributes threw before initView, so this and the other
        // delegating calls would fail then.
        return adCore.isReady();
    }
    
    /**
     * 向AdView的服务器发起请求。
     * 
     * @param request
     *            广告请求
     */
    public void loadAd(AdRequest request) {
        adCore.loadAd(request);
    }
    
    /**
     * 主动调用这个接口，获取内部广告。
     */
    public void loadInnerAd() {
        // The 4 is handed straight to the banner core unchanged.
        adCore.showInnerAd(4);
    }
    
    /**
     * 获取本地广告。
     */
    public void loadCacheAd() {
        adCore.showLocalAd();
    }
    
    /**
     * 获取预先下载的广告。
     */
    public void loadPreDownAd() {
        adCore.showPreDownAd();
    }
    
    /**
     * 设置广告监听对象。
     * 
     * @param listener
     */
    public void setAdListener(AdListener listener) {
        adCore.setAdListener(listener);
    }
    
    /**
     * 可见时注册屏幕状态广播接收器，不可见时注销。
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The screen receiver and auto refresh follow window visibility: both are on only while
        // visible.
        if (visibility == View.VISIBLE) {
            registerScreenReceiver();
        } else {
            unregisterScreenReceiver();
        }
    }
    
    /**
     * 请求时间间隔设置。
     * 
     * @param requestInterval
     *            请求时间间隔
     */
    public void setRequestInterval(int requestInterval) {
        adCore.setShowInterval(requestInterval);
    }
    
    /**
     * 设置广告刷新间隔。
     * 
     * @param display
     *            广告刷新间隔时间
     */
    public void setDisplayTime(int display) {
        adCore.setRefreshInterval(display);
    }
    
    public void destroy() {
        adCore.destroy();
    }
    
    /**
     * 设置开发者ID。
     * 
     * @param publisherId
     *            开发者申请的publisherId
     */
    public void setPublisherId(String publisherId) {
        // Guarded unlike the other setters, so it is a no-op before initView.
        if (null != adCore) {
            adCore.setPublisherID(publisherId);
        }
    }
    
    /**
     * 初始化AdView。
     */
    void initView(Activity activity, String placementId) {
        this.context = activity;
        
        FrameLayout layout = new FrameLayout(activity);
        layout.setFocusable(false);
        layout.setHorizontalScrollBarEnabled(false);
        layout.setVerticalScrollBarEnabled(false);
        layout.setBackgroundColor(Color.TRANSPARENT);
        
        
        // The core draws into the transparent FrameLayout, which is added wrap-content inside this
        // view.
        adCore = new BannerAd(this, activity, placementId, layout);
        this.addView(layout, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * 获取XML参数配置。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param attrs
     *            从XML加载。
     * @exception PBException
     */
    void parseAttributes(Context context, AttributeSet attrs)
                    throws PBException {
        if (!(context instanceof Activity)) {
            throw new PBException(
                            PBException.CONTEXT_IS_NOT_TYPE_OF_ACTIVITY,
                            "AdView was initialized with a Context that was not an Activity");
        }
        this.context = context;
        
        // An empty id is used when the attribute is missing or unreadable; a read failure is only
        // logged.
        String placementId = "";
        try {
        	placementId = AppUtils.getStringAttribute("placementID", context, attrs, false);
        	if(placementId == null) {
        		placementId = "";
        	}
        } catch (Exception e) {
        	PBLog.w(TAG, "parse placementID from xml failed.");
        }
        boolean mAutoRequest = true;
        // The true default above is always replaced by the attribute's value.
        mAutoRequest = AppUtils.getBooleanAttribute("loadAdOnCreate", context, attrs);
        initView((Activity)context, placementId);
        if (mAutoRequest) {
            loadAd(new AdRequest());
        }
    }
    
    /*
     * Screen State 通知
     */
    private void registerScreenReceiver() {
        PBLog.d(TAG, "register receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the Activity stored in context, so it must be unregistered before that
        // Activity goes away.
        context.registerReceiver(screenReceiver, intentFilter);
        if (null != adCore) {
            adCore.setAutoRefresh(true);
        }
    }
    
    private void unregisterScreenReceiver() {
        try {
            PBLog.d(TAG, "unregister receiver");
            // Unregistering a receiver that is not registered throws; that case is caught and only
            // logged.
            context.unregisterReceiver(screenReceiver);
            if (null != adCore) {
                adCore.setAutoRefresh(false);
            }
        } catch (Exception e) {
            PBLog.d(TAG, "unregister receiver failed");
        }
    }
    
    final boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) context
                        .getSystemService(Activity.KEYGUARD_SERVICE);
        // True while the keyguard is showing.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
