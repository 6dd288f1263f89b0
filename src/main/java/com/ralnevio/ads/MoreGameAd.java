package com.ralnevio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

/*
 * 更多游戏
 */
public class MoreGameAd implements Ad {
    
    /**
     * One internal MoreGameAd is shared by every MoreGameAd, so listener, placement and context changes
     * affect all of them.
     */
    private static com.ralnevio.ads.internal.MoreGameAd impl = null;
    
    /**
     * 构造函数。
     * 
     * @param context
     */
    public MoreGameAd(Context context) {
        synchronized (MoreGameAd.class) {
            if (null == impl) {
                impl = new com.ralnevio.ads.internal.MoreGameAd(this, context, null);
            }
            // Each new instance points the shared impl at its own context.
            impl.setContext(context);
        }
    }
    
    /**
     * 向服务器端请求广告。
     * 
     * 在请求前，建议先设置AdListener(setAdListener)以监听广告载入状态。
     */
    public synchronized void loadAd(AdRequest request) {
        // 设置sf为1，表示更多游戏的广告请求
        request.setSourceFrom(1);
        // The source flag 1 is set on the request itself, so an AdRequest passed in is changed by
        // this call.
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
    public void show(ViewGroup layout, String icon) throws PBException {
        impl.showInView(layout, icon);
    }
    
    /*
     * 按指定比例浮动展示广告。
     */
    public void showFloatView(Activity activity, double scale, String icon)
                    throws PBException {
        impl.showFloatView(activity, scale, icon);
    }
    
    /**
     * 在指定Activity中展示广告。
     * 
     * @throws PBException
     */
    public void showActivity(Activity activity, String icon) throws PBException {
    	impl.showActivity(activity, icon);
    }
    
    /**
     * 向视图中展现(显示)已缓存的广告。成功后会铺屏到视图中。
     * 
     * @param activity
     *            当前的activity
     * @throws PBException
     */
    public void moregameFromBanner(Activity activity) throws PBException {
        impl.showFullScreen(activity);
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
        // The null check cannot fail after construction, since the constructor always creates
        // impl.
        if (null != impl) {
            impl.setPublisherID(publisherId);
        }
    }
    
    /**
     * 设置广告位ID。
     * 
     * @param placementId
     */
    public void setPlacementID(String placementId) {
        if (null != impl) {
            impl.setPlacementID(placementId);
        }
    }
    
    /**
     * 设置广告来源。
     * 
     * @param from
     *            广告来源标识，1表示moregame
     */
    public void setSourceFrom(int from) {
        impl.setSourceFlag(from);
    }
    
    /**
     * 更新按钮状态。
     */
    public void updateBtnState() {
        // Despite the method name, this calls startClient on the shared impl.
        impl.startClient();
    }
    
    /**
     * 将广告重置为未就绪状态。
     */
    public void resetReady() {
        impl.markNotReady();
    }
}
