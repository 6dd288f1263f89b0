package com.ralnevio.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

/** 插屏广告。 */
public class InterstitialAd implements Ad {
    
    /** Internal InterstitialAd instance. */
    private static com.ralnevio.ads.internal.InterstitialAd impl = null;
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     */
    public InterstitialAd(Activity context) {
        // impl is shared by all instances; only the first caller's constructor builds it, and
        // later ones just swap in their Activity.
        synchronized (InterstitialAd.class) {
            if (null == impl) {
                impl = new com.ralnevio.ads.internal.InterstitialAd(this, context, null);
            }
            // The newest Activity replaces the old one, even for earlier wrappers.
            impl.setContext(context);
        }
    }
    
    /**
     * 向服务器端请求广告。
     * 
     * 在请求前，建议先设置AdListener(setAdListener)以监听广告载入状态。
     */
    public void loadAd(AdRequest request) {
        impl.loadAd(request);
    }
    
    /**
     * 设置广告监听对象。
     */
    public void setAdListener(AdListener listener) {
        impl.setAdListener(listener);
    }
    
    /**
     * 查询广告是否已就绪。
     */
    public boolean isReady() {
        return impl.isReady();
    }
    
    /**
     * 向视图中展现(显示)已缓存的广告。
     * 
     * @param layout
     *            广告留图占位控件
     * @throws PBException
     */
    public void show(ViewGroup layout) throws PBException {
        impl.showInView(layout);
    }
    
    /**
     * 向视图中展现(显示)已缓存的广告。成功后会浮动到视图中
     * 
     * @param context
     *            当前的activity
     * @throws PBException
     */
    public void showFloatView(Activity context) throws PBException {
        impl.showAsWindow(context);
    }
    
    /**
     * 展示内部插屏。
     * 
     * @param context
     *            当前的activity
     */
    public void showInnerAd(Activity context) {
        // The 4 is passed through to prepareView unchanged.
        impl.prepareView(context, 4);
    }
    
    /*
     * 按指定比例浮动展示广告。
     */
    public void showPreAd(Activity activity, double scale) {
        impl.showFloat(activity, scale, "");
    }
    
    /** Dismisses the ad. */
    public void dismiss() {
        impl.dismiss();
    }
    
    public void destroy() {
        impl.destroy();
    }
    
    /**
     * 设置开发者ID。
     * 
     * @param publisherId
     *            开发者申请的publisherId
     */
    public void setPublisherId(String publisherId) {
        impl.setPublisherID(publisherId);
    }
    
    /**
     * 设置广告位ID。
     * 
     * @param placementId
     */
    public void setPlacementID(String placementId) {
        impl.setPlacementID(placementId);
    }
    
    /**
     * 点击关闭按钮后不再请求下一条广告。
     */
    public void donotReloadAfterClose() {
        impl.markCloseRequested();
    }
    
    /**
     * 设置插屏关闭类型。
     * 
     * @param closeMode
     */
    public void setCloseMode(int closeMode) {
        impl.setCloseMode(closeMode);
    }
    
    /**
     * 设置插屏展示时间。
     * 
     * @param displayTime
     *            展示时间
     */
    public void setDisplayTime(int displayTime) {
        impl.setDisplayTime(displayTime);
    }
}
