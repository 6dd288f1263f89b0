/*
 * Routes every message posted to the ad's handler to the matching action on the ad it holds, so
 * request results, page events and requests from the ad's web page all run on the handler's
 * thread. Payloads arrive either in msg.obj or in a Bundle under keys such as "url", "adInfo" and
 * "callback". Several cases act only for one ad type code from getAdType(), and the casts to
 * BannerAd or OfferWallAd are reached only behind that check. Codes with no case are ignored.
 */
package com.ralnevio.ads.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralnevio.engine.EngineConstants;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.StringCallback;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.QueryParser;
import com.ralnevio.v4.market.MarketUpdater;

import java.util.ArrayList;
import java.util.regex.Pattern;

class AdMessageHandler extends Handler {

    final AdBase ad;

    /**
     * Accepts only dotted identifiers such as "cb" or "window.app.onDone"; anything with
     * parentheses, quotes or spaces fails to match, so the name spliced into the javascript: URL
     * stays a plain function reference.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    AdMessageHandler(AdBase ad) {
        this.ad = ad;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 缓存预下载应用列表
            case 2:
                // A null obj keeps the earlier list; the list goes into a static field, so every
                // ad reads the same one.
                if (msg.obj != null) {
                    AdBase.mPreDownAds = (ArrayList<PreDownloadData>) msg.obj;
                }
                break;

            case AdBase.AD_RETURN_SUCCESS:
                // The response is rendered before the ad is told the request succeeded; an obj
                // that is null or not an AdResponse is dropped without any callback.
                if (msg.obj != null && msg.obj instanceof AdResponse) {
                    AdResponse result = (AdResponse) msg.obj;
                    PBLog.i("LogUtil.setMonInfo");

                    if (result.getMonitorInfo() == null) {
                        PBLog.i("result.getMonInfoData()==null");
                    } else {
                        PBLog.i("result.getMonInfoData()!=null");
                    }

                    ad.loadAdWithWebview(result);

                    ad.onRequestReturnSuccess();
                }
                break;

            case AdBase.AD_RETURN_FAILED:
                // The listener hears the failure before the ad's own error handling runs, which
                // for a banner restarts its timers and may show a fallback ad.
                if (msg.obj != null && msg.obj instanceof PBException) {
                    PBException error = (PBException) msg.obj;
                    if (ad.mListener != null) {
                        ad.mListener.onFailedToReceiveAd(error);
                    }

                    ad.onRequestReturnError(error);
                }
                break;

            // 执行javascript回调
            case AdBase.AD_RETURN_MORE:
                // Acts only on a non-empty result; the result is percent-encoded first, e.g. "a b"
                // becomes "a%20b", and passed as the callback's single quoted string argument.
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                String callback = bundle.getString("callback");
                if (!TextUtils.isEmpty(result)) {
                    result = Uri.encode(result);
                    if (ad.mView != null && callback != null
                            && JS_FUNCTION_NAME.matcher(callback).matches()) {
                        // For example callback "app.done" and result "ok" give
                        // "javascript:app.done('ok')".
                        String jsString = "javascript:" + callback + "('" + result + "')";
                        ad.mView.loadUrl(jsString);
                    }
                }
                break;

            case AdBase.AD_ON_RECEIVED:
                if (ad.mListener != null) {
                    ad.mListener.onReceiveAd();
                    PBLog.d(AdBase.TAG, "ad:onReceivedAd");
                }
                break;

            case AdBase.AD_ON_PRESENT:
                if (ad.mListener != null) {
                    ad.mListener.onPresentScreen();
                    PBLog.d(AdBase.TAG, "ad:onPresentScreen");
                }
                break;

            case AdBase.AD_ON_DISMISSSCREEN:
                if (ad.mListener != null) {
                    ad.mListener.onDismissScreen();
                    PBLog.d(AdBase.TAG, "ad:onDismissScreen");
                }
                break;

            case AdBase.AD_ON_FAILED_TO_RECEIVE:
                if (ad.mListener != null) {
                    // obj must be a PBException or null here, and only the listener is told; the
                    // ad's own error handling does not run, unlike AD_RETURN_FAILED.
                    PBException error = (PBException) msg.obj;
                    ad.mListener.onFailedToReceiveAd(error);
                    PBLog.d(AdBase.TAG, "ad:onFailedToReceiveAd");
                }
                break;

            case AdBase.AD_ON_INSTALL_MARKET:
                ad.installApp(
                        "com.shen.market",
                        EngineConstants.defaultApkName, null, true);
                ad.mLogUtil.logConnectEvent(ad.getAdType(),
                        41, 2, 1, "ClickList");
                break;

            case AdBase.AD_DISMISS:
                ad.dismiss();
                break;

            case AdBase.AD_INSTALL_PREDOWN_APP:
                PreDownloadData pdd = (PreDownloadData) msg.obj;
                ad.installPreDownApp(pdd);
                break;

            case AdBase.AD_DOWNLOAD_APP:
                bundle = msg.getData();
                String downloadUrl = bundle.getString("url");
                result = bundle.getString("adInfo");
                // Type 3 ads get "&sf=1" appended to the ad info, e.g. "appid=7" becomes
                // "appid=7&sf=1"; AD_ON_CLICK below applies the same rule.
                if (ad.getAdType() == 3) {
                    result += "&sf=1";
                }

                ad.requestDownload(downloadUrl, result);
                break;

            // 更多游戏浏览message
            case AdBase.AD_LOAD_MORE:
                bundle = msg.getData();
                String moreUrl = bundle.getString("url");
                String infoUrl = bundle.getString("adInfo");
                ad.showMore(moreUrl, infoUrl);
                break;

            // 设置更多游戏按钮可见
            case AdBase.AD_MOREGAME_IS_VISIBLE:
                // obj must be a non-null Integer: 1 shows the more-games button and any other
                // value hides it.
                int isvisible = (Integer) msg.obj;
                boolean visible = true;
                if (isvisible == 1) {
                    visible = true;
                } else {
                    visible = false;
                }
                ad.setMoreGameVisible(visible);
                break;

            case AdBase.AD_ASSCOCIATE_WITH_LOCAL_APPS:
                String infos = (String) msg.obj;
                ad.associatWithLocalApps(infos);
                break;
            case AdBase.AD_INSTALL_DOWNLOADED_APP:
                infos = (String) msg.obj;
                ad.installDownloadedApk(infos);
                break;
            case AdBase.AD_ON_CLICK:
                bundle = msg.getData();
                downloadUrl = bundle.getString("url");
                result = bundle.getString("adInfo");
                if (ad.getAdType() == 3) {
                    result += "&sf=1";
                }
                ad.onClick(downloadUrl, result);
                break;
            case AdBase.AD_ON_PAGE_FINISH:
                bundle = msg.getData();
                String adInfo = bundle.getString("adInfo");
                boolean isrefreshing = bundle.getBoolean("isrefreshing");
                // The page-finished handling runs before the refresh flag taken from the bundle is
                // applied.
                ad.onPageFinished(adInfo);
                ad.setRefresh(isrefreshing);
                break;
            case AdBase.AD_DISMISS_INTERSTITAL_AD:
                // Only type 2 dismisses; for other types this message does nothing.
                if (ad.getAdType() == 2) {
                    ad.dismiss();
                }
                break;
            case AdBase.AD_OFFER_WALL_GET_TASK_DETAIL:
                // The cast to OfferWallAd is reached only for type 5; obj must carry the
                // StringCallback that receives the query result.
                if (ad.getAdType() == 5) {
                    bundle = msg.getData();
                    adInfo = bundle.getString("adInfo");
                    String callBack_wall = bundle.getString("callback");
                    StringCallback callback_wall = (StringCallback) msg.obj;
                    OfferWallAd wall = (OfferWallAd) ad;
                    wall.queryOfferWall(adInfo, callBack_wall, callback_wall);
                }
                break;
            case AdBase.AD_ON_PAGE_TIMEOUT:
                // A timed-out page clears the refresh flag and goes through the same error
                // handling as a failed request, as an image-load timeout.
                ad.setRefresh(false);
                ad.onRequestReturnError(new PBException(
                        PBException.IMAGE_LOAD_TIMEOUT,
                        "Load image time out"));
                break;
            case AdBase.AD_ON_CONFIRM_CLICK_FIRST:
                // Restarts the banner's dismiss and refresh timers; other ad types ignore this
                // message.
                if (ad.getAdType() == 1) {
                    ((BannerAd) ad).scheduleTasks();
                }
                break;

            case AdBase.AD_MOREGAME_UPDATE_ADINFOR:
                // The download client is created on demand; if it still cannot be created the
                // update is dropped.
                if (ad.mClient == null)
                    ad.initDownloadClient();
                if (ad.mClient != null) {
                    bundle = msg.getData();
                    ad.mClient.updateAdInfo(bundle.getString("url"), bundle.getString("adInfo"));
                }
                break;
            // ready to refresh ad
            case AdBase.AD_LOAD_AD:
                // Clears the ready and refreshing flags and marks the load as real-time, then
                // reloads with the request saved by the last load.
                ad.mIsReady = false;
                ad.mIsRefreshing = false;
                ad.mIsRealTime = true;

                ad.loadAd(ad.mAdRequest);
                break;
            case AdBase.AD_DOWNLOADED_LOG:
                // The download is logged only while a client exists.
                if (ad.mClient != null) {
                    bundle = msg.getData();
                    adInfo = bundle.getString("adInfo");
                    ad.mLogUtil.log(adInfo,
                            2203);
                }
                break;
            case AdBase.AD_GOTO_MINISHOP:
                bundle = msg.getData();
                adInfo = bundle.getString("adInfo");
                String marketUrl = bundle.getString("url");
                Uri marketUri = Uri.parse(marketUrl);
                marketUrl = marketUri.getQueryParameter("durl");
                marketUri = Uri.parse(marketUrl);
                // The "pkg" pair of the fragment; e.g. "x#pkg=a.b&y" gives "a.b".
                String modelTag = QueryParser.parse(marketUri.getEncodedFragment()).get("pkg");
                // Same for "appid=": "appid=42&k=v" gives "42", and no appid gives null.
                String appId = QueryParser.parse(adInfo).get("appid");

                // appId and modelTag are null when their pairs are absent, and the decoded durl is
                // passed on as the market URL.
                MarketUpdater.getInstance().launchMarket(appId, modelTag, marketUrl,
                        ad.getPlacementId(), adInfo, ad.getAdType());
                break;
            default:
                break;
        }
    }
}
