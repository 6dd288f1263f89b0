package com.ralnevio.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.listener.PointsChangeListener;

/** OfferWall广告位。参考{@link com.ralnevio.ads.internal.OfferWallAd}的实现。 */
public class OfferWallAd implements Ad {
    
    /** Internal OfferWallAd instance. */
    private static com.ralnevio.ads.internal.OfferWallAd impl = null;
    
    /**
     * 构造函数。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     */
    public OfferWallAd(Activity context) {
        // One internal OfferWallAd is shared by every wrapper; each new wrapper sets its own
        // Activity on it.
        synchronized (OfferWallAd.class) {
            if (null == impl) {
                impl = new com.ralnevio.ads.internal.OfferWallAd(this, context, null);
            }
            impl.setContext(context);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#loadAd()
     */
    public synchronized void loadAd(AdRequest request) {
        impl.loadAd(request);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#setAdListener
     */
    public void setAdListener(AdListener listener) {
        impl.setAdListener(listener);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#isReady()
     */
    public boolean isReady() {
        return impl.isReady();
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#showInView
     */
    public void show(ViewGroup layout, String icon) throws PBException {
        impl.showInView(layout, icon);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#showWithScale
     */
    public void showFloatView(Activity context, double scale, String icon)
                    throws PBException {
        impl.showWithScale(context, scale, icon);
    }
    
    /**
     * 获取积分数据。
     */
    public double queryPoints() {
        // Reads the points value from the shared impl.
        return impl.fetchPoints();
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevio.ads.internal.OfferWallAd#dismiss
     */
    public void dismiss() {
        impl.dismiss();
    }
    
    public void destroy() {
        impl.destroy();
    }
    
    /**
     * 设置开发者自己的userInfo。
     * 
     * @param userInfo
     *            用于区分用户的唯一ID
     */
    public void setUserInfo(String userInfo) {
        impl.setUserId(userInfo);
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
        // Guarded, though impl is always set once any wrapper exists.
        if (null != impl) {
            impl.setPlacementID(placementId);
        }
    }
    
    /**
     * 设置OfferWall积分变化监听器。
     * 
     * @param listener
     *            积分变化监听器
     */
    public void setPointsChangeListener(PointsChangeListener listener) {
        impl.setPointsChangeListener(listener);
    }
}
