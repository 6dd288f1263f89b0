/*
 * Drives a banner ad's lifecycle: loading, rendering through AdBannerView, timed refresh and
 * dismissal, and fallbacks when no network ad is available. Each successful or failed request
 * calls scheduleTasks, which re-posts DismissTask and BannerRefreshTask on the ad's handler; the
 * refresh task calls loadAd again, so the cycle repeats while auto-refresh is on and not paused.
 * Every sixth loadAd may show a locally downloaded app instead of fetching, and some errors fall
 * back to pre-downloaded ads. The load counter, rotation indices and loaded flag are static, so
 * all banner instances share them.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.util.ArrayList;

public final class BannerAd extends AdBase {
    /**
     * Read by BannerRefreshTask: a reload happens only while autoRefresh is true and refreshPaused
     * is false.
     */
    boolean autoRefresh = true;
    boolean refreshPaused = false;
    /**
     * Becomes true once setRefreshInterval is called; DismissTask hides the banner only when it is
     * set.
     */
    boolean intervalSet = false;
    final static String TAG = BannerAd.class.getName();

    private DismissTask dismissTask = new DismissTask(this);
    private BannerRefreshTask refreshTask = new BannerRefreshTask(this);
    // 以秒为单位
    int showInterval = 30;
    /**
     * Delay in seconds before DismissTask runs, while showInterval delays BannerRefreshTask; each
     * setter raises values below 30 to 30.
     */
    private int refreshInterval = 30;

    /**
     * A banner rendered off-screen while the current one stays visible; onPageFinished makes it
     * the shown view.
     */
    private AdBannerView tempView;

    public BannerAd(Ad ad, Activity context, String placementId, ViewGroup parent) {
        super(ad, context, placementId, parent);
    }

    /**
     * Static, so shared by all banners: loadCount cycles through loadAd calls, the two indices
     * rotate through the local and pre-download lists, and hasLoaded records whether the last
     * request produced an ad.
     */
    private static int loadCount = 0;
    private static int localIndex = 0;
    private static int preDownIndex = 0;
    private static boolean hasLoaded = false;

    @Override
    public synchronized void loadAd(AdRequest request) {
        // Calls 1 to 4 load normally; call 5 also asks the client for downloaded apps; call 6
        // resets the count to 0 and may show one of those apps instead.
        loadCount++;
        if (loadCount == 5 && mClient != null) {
            PBLog.d(TAG, "begin get downloaded apps.");
            mClient.loadDownloadedApps();
        } else if (loadCount == 6) {
            loadCount = 0;
            mAdRequest = request;
            // Local ads are tried only with a network and after an earlier success; if one is
            // shown the network request is skipped entirely.
            if (AppUtils.isNetworkAvailable(mContext) && hasLoaded) {
                if (showLocalAd()) {
                    return;
                }
            }
        }
        // After each network load the client is asked for pre-download ads that are ready.
        super.loadAd(request);

        if (mClient != null) {
            mClient.getPreDownloadReadyAds();
        }
    }

    @Override
    public void onRequestReturnSuccess() {
        hasLoaded = true;
        scheduleTasks();
    }

    @Override
    public void onRequestReturnError(PBException error) {
        // Timers restart on failure too, so the refresh cycle continues after an error.
        scheduleTasks();

        if (mParent != null) {
            mParent.removeAllViews();
        }

        hasLoaded = false;
        int errorCode = error.getErrorCode();
        // A network error falls back to a pre-download ad with hasLoaded false; the no-suitable-ad
        // codes also fall back but set hasLoaded true first, so a later sixth load can still try a
        // local ad.
        if (errorCode == PBException.NETWORK_ERROR) {
            showPreDownAd();
        } else if (errorCode == PBException.NO_SUITABLE_AD_GROUP
                || errorCode == PBException.NO_SUITABLE_AD_STORE
                || errorCode == PBException.NO_SUITABLE_AD_STORE_URL
                || errorCode == PBException.NO_SUITABLE_AD_TEMPLATE) {
            hasLoaded = true;
            showPreDownAd();
        }

        // Codes below 2000 are neither logged nor counted; 2000 only increments the no-network
        // count and higher codes go to the error log.
        if (errorCode < 2000) {
            return;
        }

        // 2000: 无网络
        if (errorCode != 2000) {
            mLogUtil.logError(2, getAdType(),
                    error.getErrorCode(), error.getErrorMsg());
        } else {
            mNoNetWorkTimes++;
        }
    }

    public void setShowInterval(int showInterval) {
        // Values under 30 become 30, e.g. 10 gives 30; if the millisecond product wraps negative,
        // as 3000000 * 1000 gives -1294967296, the interval resets to 30.
        this.showInterval = showInterval < 30 ? 30 : showInterval;
        if (this.showInterval * 1000 < 0) {
            this.showInterval = 30;
        }
    }

    public void setRefreshInterval(int refreshInterval) {
        // Values under 30 become 30, e.g. 10 gives 30; calling this also enables DismissTask
        // through intervalSet.
        this.refreshInterval = refreshInterval < 30 ? 30 : refreshInterval;
        if (this.refreshInterval * 1000 < 0) {
            this.refreshInterval /= 1000;
        }
        intervalSet = true;
    }

    public void scheduleTasks() {
        // Cancelling first keeps at most one pending copy of each task, however often this is
        // called.
        cancelTasks();
        mHandler.postDelayed(dismissTask, refreshInterval * 1000);
        mHandler.postDelayed(refreshTask, showInterval * 1000);
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then the view is destroyed and pending timers are removed
        // so no task fires afterwards.
        super.destroy();
        if (mView != null) {
            mView.destroy();
        }
        cancelTasks();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setRefreshPaused(boolean refreshPaused) {
        this.refreshPaused = refreshPaused;
    }

    /**
     * While the more-games or browser view opened from the banner shows, the banner does not refresh.
     */
    void showMoreGameButton(boolean moreGameIsVisible) {
        setRefreshPaused(moreGameIsVisible);
    }

    @Override
    protected void loadAdWithWebview(AdResponse result) {
        if (mContext == null) {
            return;
        }

        // The first response creates and shows a view at once; later responses render into
        // tempView so the old banner stays visible until the new page has finished.
        if (mView == null) {
            mView = new AdBannerView(mContext, 1, mHandler);
            mView.showAd(result);
            mView.show(mParent, false);
        } else {
            PBLog.i("BannerLogic mView != null");
            tempView = new AdBannerView(mContext, 1, mHandler);
            tempView.showAd(result);
        }
    }

    @Override
    protected void onPageFinished(String impressionUrl) {
        PBLog.d(TAG, "onPageFinished");

        // Announces receipt and presentation through the handler, records the display start time,
        // then swaps in any off-screen banner before logging the impression.
        mHandler.sendEmptyMessage(AD_ON_RECEIVED);
        mHandler.sendEmptyMessage(AD_ON_PRESENT);
        mShowStartTime = System.currentTimeMillis();// 记录页面显示时间
        if (tempView != null) {
            PBLog.i("BannerLogic tempView != onPageFinished");
            mView = tempView;
            mView.show(mParent, false);
        }

        mLogUtil.logShow(getAdType(), impressionUrl, null);
    }

    @Override
    protected int getAdType() {
        return 1;
    }

    private void cancelTasks() {
        mHandler.removeCallbacks(refreshTask);
        mHandler.removeCallbacks(dismissTask);
    }

    public void showInnerAd(int index) {
        if (mContext == null) {
            return;
        }
        // Inner ads need the config value exactly "1"; null or any other value refuses.
        if (mbShowInnerAd == null || !mbShowInnerAd.equals("1")) {
            PBLog.w(TAG, "Banner:inner ad is not allowed in config server.");
            return;
        }

        mView = new AdBannerView(mContext, 3, mHandler);
        mView.showLocalImage(index);

        mView.show(mParent, false);

        mLogUtil.logConnectEvent(getAdType(),
                40, 2, index, "DisplayList");
    }

    /**
     * 从本地列表中展示下载的应用
     */
    public boolean showLocalAd() {
        if (mContext == null) {
            return false;
        }

        ArrayList<DownloadedAppInfo> appInfos = null;

        if (mClient != null) {
            appInfos = mClient.getDownloadedApps();
        }

        if (appInfos == null || appInfos.size() == 0) {
            PBLog.d(TAG, "Banner:get downloaded list is null or size = 0");
            return false;
        }

        int size = appInfos.size();

        // localIndex only grows and is shared, so with 3 apps successive calls pick 0, 1, 2, 0;
        // e.g. localIndex 4 gives index 1.
        int index = localIndex % size;
        localIndex++;

        String pkgName = appInfos.get(index).getPackageName();
        // The APK is expected under the external storage directory in the engine's download path,
        // named by the entry's file name.
        String pkgPath = Environment.getExternalStorageDirectory()
                + File.separator + EngineConstants.downloadPath
                + File.separator + appInfos.get(index).getFileName();

        mView = new AdBannerView(mContext, 2, mHandler);

        try {
            String adName = mView.showDownloadBanner(pkgPath, pkgName, null);
            // A null name means the package could not be read, so nothing is shown and false lets
            // loadAd go on to a network request.
            if (adName != null) {
                mView.show(mParent, false);
                mLogUtil.logLocalDisplay(40,
                        1, 4, pkgName, adName);
            } else {
                PBLog.d(TAG, "load local ad error:pkg parser return null");
                return false;
            }

            // Showing a local ad counts as a successful request: hasLoaded is set and the timers
            // restart.
            mHandler.sendEmptyMessage(AD_ON_PRESENT);
            onRequestReturnSuccess();

        } catch (Exception e) {
            PBLog.d(TAG, "load local ad error:" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 展示可用的预下载广告
     */
    public boolean showPreDownAd() {
        // The ready flag is cleared before any check, so it stays false even when no pre-download
        // ad is available.
        mIsReady = false;

        if (mPreDownAds == null || mPreDownAds.size() == 0) {
            PBLog.d(TAG, "no predown ads.");
            return false;
        }

        if (mContext == null) {
            PBLog.d(TAG, "activity is null.");
            return false;
        }

        int size = mPreDownAds.size();

        int index = preDownIndex % size;
        // Rotates like localIndex, e.g. 2 ads and preDownIndex 5 give index 1.
        preDownIndex++;

        PreDownloadData pdData = mPreDownAds.get(index);

        // 根据预下载数据中的isClicked字段，判断显示哪种预下载广告.
        if (pdData.isClicked()) {
            mView = new AdBannerView(mContext, 2, mHandler);
        } else {
            mView = new AdBannerView(mContext, 4, mHandler);
        }

        String savePath = AppUtils.getDownloadDir()
                + File.separator
                + Uri.parse(pdData.getUrl()).getLastPathSegment();
        try {
            String adName = mView.showDownloadBanner(savePath, pdData.getAdName(),
                    pdData.getUrl());
            if (adName != null) {
                mView.show(mParent, false);
                mLogUtil.logEvent(getAdType(), 4,
                        pdData.getAdName(), "DisplayList");
            }

            mHandler.sendEmptyMessage(AD_ON_PRESENT);
            onRequestReturnSuccess();
        } catch (Exception e) {
            PBLog.d(TAG, "load local ad error:" + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void dismiss() {
        // Hides the container without removing its views, then notifies the listener through the
        // handler.
        if (mParent != null) {
            mParent.setVisibility(View.GONE);
        }

        // 回调
        mHandler.sendEmptyMessage(AD_ON_DISMISSSCREEN);

    }
}
