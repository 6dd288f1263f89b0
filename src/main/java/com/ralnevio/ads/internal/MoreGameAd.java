/*
 * Ad of type 3 built on AdBase that shows a page in a kind-8 AdBannerView inside a ViewGroup, as a
 * window or through AdActivity, and follows app downloads started from it. Show calls first check
 * server config values and may install a bundled app instead. Otherwise they check in order:
 * refreshing, no network, stored error, not loaded, then the cache window. A show made before the
 * page finishes sets mIsRealTime, which defers the show report to onPageFinished. reportShown
 * registers a broadcast receiver and asks mClient for package and downloaded-app lists, whose
 * results come back through the StatusListener methods; dismiss unregisters the receiver.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdActivity;
import com.ralnevio.engine.StatusListener;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MoreGameAd extends AdBase implements StatusListener {

    static final String TAG = MoreGameAd.class.getName();

    private String pageUrl = null;

    private boolean pendingFlag = false;

    /**错误对象*/
    private PBException lastError = null;

    /**
     * Source flag sent as sf in each show report; set by setSourceFlag.
     */
    private int st = 1;

    /**
     * Last loaded response, passed to AdActivity as an extra.
     */
    private AdResponse adResponse = null;

    /**
     * Keeps register and unregister paired, so neither runs twice in a row.
     */
    private boolean receiverRegistered = false;

    /**广告刷新时间间隔*/
    private long refreshInterval = 3600L;

    /**
     * Time in ms of the last loaded response; start of the cache window.
     */
    private long lastLoadTime = 0;

    /**
     * Container of the current in-view show; null for window and activity shows.
     */
    private ViewGroup container = null;

    /**
     * Placement id used when a deferred show is reported from onPageFinished.
     */
    private String placementId = null;

    /**下载广告的receiver*/
    private BroadcastReceiver downloadReceiver = new MoreGameDownloadReceiver(this);

    /**
     * 构造函数
     * 
     * @param ad
     * @param activity
     * @param placementId
     */
    public MoreGameAd(Ad ad, Context activity, String placementId) {
        super(ad, activity, placementId, null);
    }

    @Override
    public void onRequestReturnSuccess() {
        lastError = null;

    }

    @Override
    public void onRequestReturnError(PBException pbe) {
        // On error the ad is still marked ready and the error kept; the view switches to its web
        // page and mIsRealTime is cleared, so no deferred show report follows.
        mIsReady = true;
        lastError = pbe;
        mIsRealTime = false;
        if (mView != null) {
            mView.showWebPage();
        }
    }

    @Override
    public void destroy() {
        // dismiss runs first, so the view is hidden and the receiver unregistered before the
        // references are cleared.
        dismiss();
        lastError = null;
        mIsReady = false;
        mIsRefreshing = false;
        mView = null;
        super.destroy();

    }

    /**
     * 在ViewGroup中展示广告
     * @param container 广告展示的容器
     * @param appId
     */
    public void showInView(ViewGroup container, String appId) throws PBException {
        this.container = container;
        this.placementId = appId;
        this.container.setTag("");
        //第一优先级，config检查
        if (mbButton_MoreGameType == null
                || mbButton_MoreGameType.equals("1")) {
        } else {
            // Any config value other than null or "1" installs the bundled app through mClient and
            // shows nothing.
            if (mClient != null) {
                PBLog.d(TAG,"config server:"+mbButton_MoreGameType);
                mClient.installBuiltInApp("com.shen.market",
                        EngineConstants.defaultApkName, null, null,
                        getAdType(), true);
            }
            return;
        }
        PBLog.i("xdebug", "isReady : " + isReady() + ", mIsRefreshing : " + mIsRefreshing);
        // While a refresh is running the view is shown in its loading state; the page that the
        // refresh loads reports the show.
        if (!isReady() && mIsRefreshing) {
            // logRequest sends a not-ready report, and a kind-8 view is created only when none
            // exists yet.
            logRequest();
            if (mView == null) {
                mView = new AdBannerView(mContext, 8,
                        mHandler);
            }
            mView.show(this.container, true);
            mIsRealTime = true;
            return;
        }
        // Without network the error is stored and logged, and the view is shown with flag false
        // and switched to its web page.
        if (mContext != null
                && !AppUtils.isNetworkAvailable(mContext)) {
            lastError = new PBException(PBException.NO_NETWORK_CONNECT,
                    "Network is not connected");
            logError(lastError);
            if (mView == null) {
                mView = new AdBannerView(mContext, 8,
                        mHandler);
            }
            mView.show(this.container, false);
            mView.showWebPage();
            return;
        }

        // A stored error is handled, the ad marked not ready and a reload started, with the view
        // shown with flag true and the show report deferred.
        if (lastError != null) {
            handleError(lastError);
            mIsReady = false;
            PBLog.i("xdebug", "normal mException : " + lastError.getErrorCode());
            loadAd(mAdRequest);
            mIsRealTime = true;
            if (mView == null) {
                mView = new AdBannerView(mContext, 8,
                        mHandler);
            }
            mView.show(this.container, true);
            return;
        }

        // Nothing loaded and nothing loading: the failure goes out through mHandler instead of
        // being thrown.
        if (!isReady() && !mIsRefreshing) {
            PBException pbe = new PBException(PBException.AD_CLOSE_OR_NOT_LOAD_AD,
                    "Ad is closed or not loadAd");
            mHandler.obtainMessage(AD_ON_FAILED_TO_RECEIVE, pbe)
                    .sendToTarget();
            return;
        }
        // refreshInterval 0 turns the cache off, so every show reloads; with 3600 a page loaded
        // under an hour ago is shown at once and reported.
        if (refreshInterval != 0
                && System.currentTimeMillis() - lastLoadTime < 1000
                        * refreshInterval) {
            // 在广告缓存期内
            mView.show(container, false);
            reportShown(appId);
        } else {
            // An expired page is replaced by a new view shown with flag true, and the show is
            // reported when the reload finishes.
            mIsReady = false;
            mIsRefreshing = false;
            mView = new AdBannerView(mContext, 8,
                    mHandler);
            mIsRealTime = true;
            mView.show(this.container, true);
            loadAd(mAdRequest);
        }
    }

    /**
     * function:以窗口形式展示广告
     * @param mContext
     * @param scale 取值在0.5 ~ 1.0之间
     * @param appId
     * @throws PBException
     */
    private void doShowFloatView(Activity mContext, double scale, String appId) throws PBException {
        if (mContext == null) {
            PBLog.i("activity is null");
            return;
        }
        // scale must lie in [0.5, 1.0]: 0.4 or 1.2 throws AD_SCALE_IS_OUT_OF_BOUND before any
        // state changes.
        if (scale < 0.5 || scale > 1.0) {
            throw new PBException(PBException.AD_SCALE_IS_OUT_OF_BOUND,
                    "Parameter \"scale\" is out of bound ,must between 0.5 ~ 1.0");
        }
        this.placementId = appId;
        // A window show has no container.
        this.container = null;
        this.mContext = mContext;

        if (!isReady() && mIsRefreshing) {
            logRequest();
            if (mView == null) {
                mView = new AdBannerView(this.mContext,
                        8, mHandler);
            }
            mView.showAsWindow(mContext, scale, true);
            mIsRealTime = true;
            return;
        }
        if (!AppUtils.isNetworkAvailable(this.mContext)) {
            lastError = new PBException(PBException.NO_NETWORK_CONNECT,
                    "Network is not connected");
            logError(lastError);
            if (mView == null) {
                mView = new AdBannerView(this.mContext,
                        8, mHandler);
            }
            mView.showAsWindow(mContext, scale, false);
            mView.showWebPage();
            return;
        }

        // Same reload flow as in showInView, shown as a window.
        if (lastError != null) {
            handleError(lastError);
            mIsReady = false;
            if (!AppUtils.isNetworkAvailable(this.mContext)) {
                return;
            }
            PBLog.i("xdebug", "floatView mException : " + lastError.getErrorCode());
            loadAd(mAdRequest);
            mIsRealTime = true;
            if (mView == null) {
                mView = new AdBannerView(this.mContext,
                        8, mHandler);
            }
            mView.showAsWindow(mContext, scale, true);
            return;
        }

        if (!isReady() && !mIsRefreshing) {
            PBException pbe = new PBException(PBException.AD_CLOSE_OR_NOT_LOAD_AD,
                    "Ad is closed or not loadAd");
            mHandler.obtainMessage(AD_ON_FAILED_TO_RECEIVE, pbe)
                    .sendToTarget();
            return;
        }
        if (refreshInterval != 0
                && System.currentTimeMillis() - lastLoadTime < 1000
                        * refreshInterval) {
            // 在广告缓存期内
            mView.showAsWindow(mContext, scale, false);
            reportShown(appId);
        } else {
            mIsReady = false;
            mIsRefreshing = false;
            mView = new AdBannerView(this.mContext,
                    8, mHandler);
            mView.showAsWindow(mContext, scale, true);
            mIsRealTime = true;
            loadAd(mAdRequest);
        }
    }

    public void showFullScreen(Activity activity) throws PBException {
        // Only mbBanner_MoreGameType equal to "0" diverts to the bundled app; otherwise the page
        // is shown full size at scale 1.0 with an empty placement id.
        if ("0".equals(mbBanner_MoreGameType)) {
            if (mClient != null) {
                PBLog.d(TAG,"config server:"+mbButton_MoreGameType);
                mClient.installBuiltInApp("com.shen.market",
                        EngineConstants.defaultApkName, null, null,
                        getAdType(), true);
            }
        } else {
            doShowFloatView(activity, 1.0, "");
        }
    }

    public void showFloatView(Activity activity, double scale, String appId) throws PBException {
        // Unlike showInView, only the exact value "0" diverts here; null and any other value show
        // the window.
        if ("0".equals(mbButton_MoreGameType)) {
            if (mClient != null) {
                PBLog.d(TAG,"config server:"+mbButton_MoreGameType);
                mClient.installBuiltInApp("com.shen.market",
                        EngineConstants.defaultApkName, null, null,
                        getAdType(), true);
            }
        } else {
            doShowFloatView(activity, scale, appId);
        }
    }
    /**
     * function:启动广告activity
     * @param activity
     * @param appId
     * @throws PBException
     */
    public void showActivity(Activity activity, String appId) throws PBException {
        // Placement id and container are set even when activity is null and nothing starts.
        this.placementId = appId;
        this.container = null;
        if (activity == null) {
            return;
        }
        this.mContext = activity;
        startAdActivity(appId, false);
    }

    /**
     * function:启动广告activity
     * @param appId
     * @param err
     */
    private void startAdActivity(String appId, boolean err) {
        // The extras carry the ad type, last response, placement id, publisher id, app version and
        // error flag; FLAG_ACTIVITY_SINGLE_TOP reuses an AdActivity already on top instead of
        // stacking another.
        Intent ads = new Intent(mContext, AdActivity.class);
        ads.putExtra("adtype", getAdType());
        ads.putExtra("response", adResponse);
        ads.putExtra("placementid", appId);
        ads.putExtra("pubid", getPublisherID());
        ads.putExtra("appv", getAppVersion());
        ads.putExtra("err", err);
        ads.setFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP));
        mContext.startActivity(ads);
    }

    @Override
    protected void loadAdWithWebview(AdResponse adResponse) {
        if (mContext == null) {
            return;
        }
        // An existing view is reused, so a view already on screen receives the new ad.
        if (mView == null) {
            mView = new AdBannerView(mContext, 8,
                    mHandler);
        }
        mView.showAd(adResponse);
        this.adResponse = adResponse;
        // Any non-negative plpd is used as is, including 0, which turns the cache off; only a
        // negative value falls back to 3600.
        if (adResponse.getPlpd() >= 0) {
            refreshInterval = adResponse.getPlpd();
        } else {
            refreshInterval = 3600L;
        }

        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onPageFinished(String url) {
        // AD_ON_RECEIVED is posted before the ready flag and page URL below are updated.
        mHandler.sendEmptyMessage(AD_ON_RECEIVED);
        PBLog.i("xdebug", "onPageFinished");
        this.pageUrl = url;
        mIsReady = true;
        // A show made while loading is reported now, with the placement id saved at that show.
        if (mIsRealTime) {
            mIsRealTime = false;
            reportShown(placementId);
        }
        mLogUtil.logLoadTime(url, System.currentTimeMillis() - mLoadStartTime,
                getAdType());
        if (mView != null) {
            mView.hideProgress();
        }
    }

    @Override
    protected int getAdType() {
        return 3;
    }

    /**
     * 关闭广告
     */
    @Override
    public void dismiss() {
        // Hiding, unregistering and the dismiss message happen on every call, even when nothing is
        // shown.
        if (mView != null) {
            mView.hide();
        }
        unregisterDownloadReceiver();
        mHandler.sendEmptyMessage(AD_ON_DISMISSSCREEN);
        container = null;
    }

    /**
     * 设置来源标志
     * 
     * @param sf
     */
    public void setSourceFlag(int sf) {
        this.st = sf;
    }

    /**
     * 展示后向服务器发送请求
     * @param appId
     */
    private void reportShown(String appId) {
        mHandler.sendEmptyMessage(AD_ON_PRESENT);
        // 注册广播接受者
        registerDownloadReceiver();
        mShowStartTime = System.currentTimeMillis();
        // The report URL is pageUrl plus "&sf=" and st; with the default st of 1 it ends in
        // "&sf=1".
        StringBuilder shownUrl = new StringBuilder();
        shownUrl.append(pageUrl).append("&").append("sf").append("=")
                .append(st);
        mLogUtil.logShow(getAdType(), shownUrl.toString(), appId);

        // This ad becomes mClient's status listener before both lists are requested.
        if (mClient != null) {
            mClient.setStatusListener(this);
            mClient.loadPackageList();
            mClient.loadDownloadedApps();
        }

    }
    /**
     * 错误处理
     * @param pbe
     */
    private void handleError(PBException pbe) {
        if (pbe.getErrorCode() == PBException.NO_NETWORK_CONNECT) {
            mNoNetWorkTimes++;
        } else {
            logError(pbe);
        }
    }

    /**
     * Same client calls as the end of reportShown, without a show report.
     */
    public void startClient() {
        if (mClient != null) {
            mClient.setStatusListener(this);
            mClient.loadPackageList();
            mClient.loadDownloadedApps();
        }
    }

    /**
     * 打印错误信息
     * @param pbe
     */
    private void logError(PBException pbe) {
        int err = pbe.getErrorCode();
        String msg = pbe.getErrorMsg();
        String originalMsg = "adtype=" + getAdType();
        mLogUtil.logError(err, msg, originalMsg);
    }

    /**
     * 打印请求广告
     * function:打印请求广告
     * method:logRequest()
     */
    private void logRequest() {
        mLogUtil.reportNotReady(getAdType());
    }

    /**
     * 注册广播接收器
     * function:注册广播
     * method:registerDownloadReceiver()
     */
    private void registerDownloadReceiver() {
        if (mContext == null) {
            return;
        }
        // The flag keeps a second show from registering the receiver twice.
        if (receiverRegistered) {
            return;
        }

        PBLog.d(TAG,"register moregame receiver.");
        IntentFilter intentFilter = new IntentFilter(
                "com.ralnevio.action.download_finish");
        intentFilter.addAction("com.ralnevio.action.start_download");
        intentFilter.addAction("com.ralnevio.action.installed");
        // The receiver is registered on the application context, and unregister uses the same one.
        mContext.getApplicationContext().registerReceiver(downloadReceiver,
                intentFilter);
        receiverRegistered = true;
    }

    private void unregisterDownloadReceiver() {
        if (mContext == null) {
            return;
        }
        if (!receiverRegistered) {
            return;
        }
        PBLog.d(TAG,"unregister moregame receiver.");
        mContext.getApplicationContext().unregisterReceiver(downloadReceiver);
        receiverRegistered = false;
    }

    
    @Override
    public void onPackageListResult(boolean success) {
        if (mContext == null) {
            return;
        }
        PBLog.i("onDownloadingAppQueryDone-checkAppStatus");
        // Each result, whether it succeeded or not, starts a new SetButtonTask for this ad.
        new SetButtonTask(this).execute();
    }

    @Override
    public void onDownloadedAppsResult(boolean success) {
        if (mContext == null) {
            return;
        }
        PBLog.i("onDownloadedAppQueryDone-checkAppStatus");
        new SetButtonTask(this).execute();
    }

    public void markNotReady() {
        mIsReady = false;
    }
}
