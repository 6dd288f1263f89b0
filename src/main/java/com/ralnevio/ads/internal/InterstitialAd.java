/*
 * Interstitial ad of type 2 built on AdBase: it loads an ad into an AdBannerView, keeps it for
 * refreshInterval seconds and shows it inside a ViewGroup or as a window over an Activity. With no
 * ad request yet, a show call starts a load and sets loadMode so InnerAdListener repeats the show
 * once the ad arrives. Otherwise each show walks the same checks in order: refreshing, stored
 * error, network, ready, then the cache window, before showing the cached view and calling loadAd
 * again. A stored error can fall back to pre-downloaded ads taken in turn from mPreDownAds.
 * lastError, mIsReady and mView are shared by all these paths.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.util.List;

/**
 * 插屏广告
 */
public final class InterstitialAd extends AdBase {
    /** 日志标识 */
    private static final String TAG = InterstitialAd.class.getName();

    /** The loaded page's url, which the load time and show reports carry */
    private String pageUrl = null;

    /** 存储错误信息 */
    private PBException lastError = null;

    /** 为true时关闭广告后不再重新加载 */
    private boolean closeRequested = false;

    /** 预安装广告的索引，依次顺序展示 */
    private static int preDownIndex = 0;

    /** 关闭的模式*/
    private int closeMode = -1;

    /** 展示的时间*/
    private int displayTime = -1;

    /** 广告刷新的时间间隔 */
    private long refreshInterval = 3600;

    /**最后一次加载时间*/
    private long lastLoadTime = 0L;

    /** 请求广告的类型 */
    int loadMode = -1;

    /** 使用者设置的监听器 */
    AdListener userListener;

    /** 展示比例*/
    private float scale = 0.9f;

    /** 方向*/
    private String orientation = "0";

    /**
     * Registered with the base class in place of the app's listener; see setAdListener and
     * InnerAdListener.
     */
    private AdListener innerListener = new InnerAdListener(this);

    /**
     * 构造函数
     * 
     * @param ad
     * @param activity
     * @param placementId
     */
    public InterstitialAd(Ad ad, Activity activity, String placementId) {
        super(ad, activity, placementId, null);
    }

    @Override
    public void onRequestReturnSuccess() {
        this.lastError = null;
    }

    @Override
    public void onRequestReturnError(PBException pbe) {
        // A failed request marks the ad not ready and keeps the error, so the next show goes
        // through handleError and the pre-downloaded fallback.
        this.mIsReady = false;
        this.lastError = pbe;
    }

    @Override
    public void setAdListener(AdListener listener) {
        // Base callbacks always reach innerListener, which acts on them and then forwards to the
        // listener given here.
        userListener = listener;
        super.setAdListener(innerListener);
    }

    /**
     * 释放资源
     */
    @Override
    public void destroy() {
        // The view is destroyed and the stored error, ready flag and refresh cleared before the
        // base class cleans up.
        if (mView != null) {
            mView.destroy();
            mView = null;
        }
        lastError = null;
        mIsReady = false;
        setRefresh(false);
        super.destroy();

    }

    public void showInView(ViewGroup container) throws PBException {
        if (mContext == null) {
            return;
        }
        //*************************不含广告******************************
        if (getAdRequest() == null) {
            // loadMode 0 and the saved container let InnerAdListener call showInView(mParent)
            // again when the ad arrives; markCloseRequested stops dismiss from reloading, and
            // nothing in this class clears that flag.
            this.loadMode = 0;
            mParent = container;
            AdRequest adRequest = new AdRequest();
            super.setAdListener(innerListener);
            markCloseRequested();
            loadAd(adRequest);
            return;
        }

        //*****************************含广告的加载****************************

        if (!isReady() && mIsRefreshing) {
            // A load is already running: a not-ready report is sent and the caller gets
            // AD_IS_NOT_READY.
            logClose();
            throw new PBException(PBException.AD_IS_NOT_READY, "Ad is not ready");
        }
        // The stored error is checked before the network, so a NO_NETWORK_CONNECT left by an
        // earlier call is counted by handleError instead of logged again; a reload follows and a
        // pre-downloaded ad may be shown in its place.
        if (lastError != null) {
            handleError(lastError);
            loadAd(mAdRequest);
            retryShowInGroup(lastError, container, mPlacementID);
            return;
        }
        // Without network the error is only stored and logged, and nothing is shown; the next show
        // takes the stored-error branch above.
        if (!AppUtils.isNetworkAvailable(mContext)) {
            mIsReady = false;
            lastError = new PBException(PBException.NO_NETWORK_CONNECT, "no network connected");
            logError(lastError);
            return;
        }
        // Not ready and not refreshing means nothing is loading, so the failure is posted through
        // mHandler instead of thrown.
        if (!isReady()) {
            if (!mIsRefreshing) {
                PBException pbe = new PBException(PBException.AD_CLOSE_OR_NOT_LOAD_AD,
                        "ad is close or not loadAd");
                mHandler.obtainMessage(AD_ON_FAILED_TO_RECEIVE, pbe)
                        .sendToTarget();
                return;
            }
        }

        // refreshInterval is in seconds: with the default 3600 the cached ad is shown only if it
        // loaded less than 3,600,000 ms ago, and loadAd(null) follows the show.
        if (System.currentTimeMillis() - lastLoadTime < 1000 * refreshInterval) {
            // 在广告缓存期内
            mView.setIntersitialOrientation(orientation);
            mView.show(container, false);
            onAdShown(mPlacementID);
            mLogUtil.logShow(getAdType(), pageUrl, mPlacementID);
            loadAd(null);
        } else {
            // An expired ad is not shown; it is marked not ready, refresh is cleared and a fresh
            // load starts with the saved request.
            mIsReady = false;
            setRefresh(false);
            loadAd(mAdRequest);
        }

    }

    /**
     * 以窗口形式展示广告
     * 
     * @param mContext
     * @throws PBException
     */
    public void showAsWindow(Activity mContext) throws PBException {
        // Unlike showInView, this stores the given Activity as mContext first, which loadMode 1
        // later casts back to Activity.
        if (mContext == null) {
            return;
        }
        this.mContext = mContext;
        //*************************不含广告******************************
        if (getAdRequest() == null) {
            // loadMode 1 makes the listener call showAsWindow with mContext cast to Activity when the ad
            // arrives.
            this.loadMode = 1;
            AdRequest adRequest = new AdRequest();
            super.setAdListener(innerListener);
            markCloseRequested();
            loadAd(adRequest);
            return;
        }

        //*****************************含广告的加载****************************

        if (!isReady() && mIsRefreshing) {
            // Same order of checks as showInView, using retryShowFloat and the scale taken from
            // the last response.
            logClose();
            throw new PBException(PBException.AD_IS_NOT_READY, "Ad is not ready");
        }
        if (lastError != null) {
            handleError(lastError);
            loadAd(mAdRequest);
            retryShowFloat(lastError, mContext, scale, mPlacementID);
            return;
        }
        if (!AppUtils.isNetworkAvailable(this.mContext)) {
            mIsReady = false;
            lastError = new PBException(PBException.NO_NETWORK_CONNECT, "no network connected");
            logError(lastError);
            return;
        }
        if (!isReady()) {
            if (!mIsRefreshing) {
                PBException pbe = new PBException(PBException.AD_CLOSE_OR_NOT_LOAD_AD,
                        "ad is close or not loadAd");
                mHandler.obtainMessage(AD_ON_FAILED_TO_RECEIVE, pbe)
                        .sendToTarget();
                return;
            }
        }
        if (System.currentTimeMillis() - lastLoadTime < 1000 * refreshInterval) {
            // 在广告缓存期内
            mView.setIntersitialOrientation(orientation);
            mView.showAsWindow(mContext, scale, false);
            onAdShown(mPlacementID);
            mLogUtil.logShow(getAdType(), pageUrl, mPlacementID);
            loadAd(null);
        } else {
            mIsReady = false;
            setRefresh(false);
            loadAd(mAdRequest);
        }
    }

    /**
     * Shows a bundled drawable resid as a window at 0.9 scale in a kind-6 view, marks the ad not
     * ready and logs the display. It returns early while the field mContext is still null, before
     * the parameter is stored.
     */
    public void prepareView(Activity mContext, int resid) {
        if (this.mContext == null) {
            return;
        }
        float defaultScale = 0.9f;
        this.mContext = mContext;
        mIsReady = false;
        mView = new AdBannerView(this.mContext, 6,
                mHandler);
        applyViewSettings();
        mView.showLocalImage(resid);
        mView.showAsWindow(mContext, defaultScale, false);
        logDisplay(resid);
    }

    /**
     * 展示Float广告
     * 
     * @param mContext
     * @param scale
     * @param appId
     */
    public void showFloat(Activity mContext, double scale, String appId) {
        // The ad is marked not ready first; nothing is shown when no matching pre-downloaded ad is
        // picked.
        mIsReady = false;
        if (!showPreDownloaded()) {
            return;
        }

        mView.showAsWindow(mContext, scale, false);
        onAdShown(appId);
    }

    public void showInGroup(ViewGroup container, String appId) {
        mIsReady = false;
        if (!showPreDownloaded()) {
            return;
        }

        mView.show(container, false);
        onAdShown(appId);
    }

    /**
     * 展示预安装广告
     * @return
     */
    private boolean showPreDownloaded() {
        if (mContext == null) {
            return false;
        }
        if (mPreDownAds == null || mPreDownAds.size() == 0) {
            PBLog.d(TAG, "no predown ads.");
            return false;
        }
        List<PreDownloadData> datas = mPreDownAds;
        int size = datas.size();
        // preDownIndex is static, so the rotation is shared by every InterstitialAd: with 3 ads
        // and preDownIndex 4, entry 1 is picked and the next call uses 5, entry 2. The index
        // advances even when the picked entry has another ad type and false is returned.
        int index = preDownIndex % size;
        preDownIndex++;
        PreDownloadData predownAd = datas.get(index);
        if (predownAd.getType() != getAdType())
            return false;
        // A kind-7 view holds the pre-downloaded ad, and the saved display time, close mode and
        // orientation are copied onto it.
        mView = new AdBannerView(mContext, 7,
                mHandler);
        applyViewSettings();
        mView.setPreDownloadAd(predownAd);
        mLogUtil.logEvent(getAdType(), 4,
                predownAd.getAdName(), "DisplayList");
        return true;
    }

    /**
     * Without a view or an ad request (showInnerAd before any loadAd) the orientation is left as is.
     */
    private void applyViewSettings() {
        //广告的展示时间和关闭模式
        if (mView != null) {
            // -1 means the app never set a value, so the view keeps its own.
            if (displayTime != -1) {
                mView.setDisplayTime(displayTime);
            }
        }

        if (mView != null) {
            if (closeMode != -1) {
                mView.setCloseMode(closeMode);
            }
        }
        //广告的展示方向
        if (mView != null && mAdRequest != null) {
            mView.setOrientation(mAdRequest.getOrientation());
        }
    }

    @Override
    protected void loadAdWithWebview(AdResponse adResponse) {
        if (mContext == null) {
            return;
        }
        // A view that is still on screen (the bundled image, a pre-downloaded ad) stays until it is closed.
        if (mView != null && mView.getParent() == null) {
            mView.destroy();
            mView = null;
        }
        // Each loaded response gets a new kind-5 view with the saved settings applied.
        mView = new AdBannerView(mContext, 5, mHandler);
        applyViewSettings();
        mView.showAd(adResponse);
        // A plpd at or below 3600 is raised to 3600 seconds: 600 gives 3600, 7200 gives 7200.
        if (adResponse.getPlpd() > 3600) {
            refreshInterval = adResponse.getPlpd();
        } else {
            refreshInterval = 3600;
        }
        try {
            // The scale arrives as a percentage string, so "80" becomes 0.8; an unparsable value
            // keeps the previous scale.
            float scaleFloat = Float.parseFloat(adResponse.getDisplayScale());
            scale = scaleFloat / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        orientation = adResponse.getOri();
        // Start of the cache window that the show methods compare against.
        lastLoadTime = System.currentTimeMillis();

    }

    @Override
    protected void onPageFinished(String url) {
        // pageUrl is kept for the show report, and the load time is measured from mLoadStartTime.
        this.pageUrl = url;
        mIsReady = true;
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
        mLogUtil.logLoadTime(url, System.currentTimeMillis() - mLoadStartTime,
                getAdType());
        mHandler.sendEmptyMessage(AD_ON_RECEIVED);

    }

    @Override
    protected int getAdType() {
        return 2;
    }

    /**
     * 关闭广告
     */
    @Override
    public void dismiss() {
        if (mView != null) {
            mView.hide();
        }
        // Unless markCloseRequested was called, closing reloads with the saved request, or a new
        // empty one, through the base loadAd.
        if (!closeRequested) {
            if (mAdRequest == null) {
                mAdRequest = new AdRequest();
            }
            super.loadAd(mAdRequest);
        }
        mHandler.sendEmptyMessage(AD_ON_DISMISSSCREEN);
    }

    public void markCloseRequested() {
        closeRequested = true;
    }

    /**
     * 设置广告的关闭模式
     * @param mode
     */
    public void setCloseMode(int mode) {
        // The mode goes to the current view and is remembered so applyViewSettings gives it to
        // views made later.
        if (mView != null) {
            mView.setCloseMode(mode);
        }
        closeMode = mode;
    }

    /**
     * 设置广告的展示时间
     * @param time
     */
    public void setDisplayTime(int time) {
        // Same as setCloseMode, for the display time.
        if (mView != null) {
            mView.setDisplayTime(time);
        }
        displayTime = time;
    }

    /**
     * 广告展示后的处理
     * 
     * @param appId
     */
    private void onAdShown(String appId) {
        // After any show the ad stays not ready until a page finishes loading again;
        // mShowStartTime records the show and mClient is asked for pre-download-ready ads.
        mHandler.sendEmptyMessage(AD_ON_PRESENT);
        mIsReady = false;

        mShowStartTime = System.currentTimeMillis();
        if (mClient != null) {
            mClient.getPreDownloadReadyAds();
        }
    }

    private void handleError(PBException pbe) {
        // No-network errors are only counted in mNoNetWorkTimes, not logged.
        if (pbe.getErrorCode() == PBException.NO_NETWORK_CONNECT) {
            mNoNetWorkTimes++;
        } else {
            logError(pbe);
        }
    }

    private void logError(PBException pbe) {
        int err = pbe.getErrorCode();
        String msg = pbe.getErrorMsg();
        // The log line names the ad type, here adtype=2.
        String originalMsg = "adtype=" + getAdType();
        mLogUtil.logError(err, msg, originalMsg);
    }

    private void logClose() {
        mLogUtil.reportNotReady(getAdType());
    }

    private void logDisplay(int resid) {
        mLogUtil.logConnectEvent(getAdType(), 40, 2, resid, "DisplayList");
    }

    /**
     * 出错时以窗口形式展示预安装广告
     * 
     * @param pbe
     * @param mContext
     * @param scale
     * @param appId
     */
    private void retryShowFloat(PBException pbe, Activity mContext,
            double scale, String appId) {
        int errCode = pbe.getErrorCode();
        // NETWORK_ERROR and codes 1006 to 1009 fall back to a pre-downloaded window ad; 2000 and
        // every other code show nothing.
        if (errCode == PBException.NETWORK_ERROR) {
            showFloat(mContext, scale, appId);
        } else {
            switch (errCode) {
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                showFloat(mContext, scale, appId);
                break;
            case 2000:
                break;
            default:
                break;
            }
        }
    }

    /**
     * 出错时在容器中展示预安装广告
     * 
     * @param pbe @param group @param appId
     */
    private void retryShowInGroup(PBException pbe, ViewGroup group, String appId) {
        int errCode = pbe.getErrorCode();
        // Same codes as retryShowFloat, shown inside the container instead.
        if (errCode == PBException.NETWORK_ERROR) {
            showInGroup(group, appId);
        } else {
            switch (errCode) {
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                showInGroup(group, appId);
                break;
            case 2000:
                break;
            default:
                break;
            }
        }
    }

}
