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

/**
 * Dispatches ad events on the handler's thread, so listener callbacks and view work run on the
 * looper this handler was built on.
 */
class AdMessageHandler extends Handler {

    final AdBase ad;

    /**
     * Accepts a plain or dotted identifier only, so a callback name cannot carry quotes,
     * parentheses or other script into the URL built below.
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
                if (msg.obj != null) {
                    // Stored in a static field, so the list is shared by every ad instance; a null
                    // payload keeps the previous list.
                    AdBase.mPreDownAds = (ArrayList<PreDownloadData>) msg.obj;
                }
                break;

            case 10001:
                if (msg.obj != null && msg.obj instanceof AdResponse) {
                    AdResponse result = (AdResponse) msg.obj;
                    PBLog.i("LogUtil.setMonInfo");

                    if (result.getMonitorInfo() == null) {
                        PBLog.i("result.getMonInfoData()==null");
                    } else {
                        PBLog.i("result.getMonInfoData()!=null");
                    }

                    // The view is loaded before onRequestReturnSuccess so a banner's rescheduled
                    // tasks start after its new page has begun loading.
                    ad.loadAdWithWebview(result);

                    ad.onRequestReturnSuccess();
                }
                break;

            case 10002:
                if (msg.obj != null && msg.obj instanceof PBException) {
                    PBException error = (PBException) msg.obj;
                    if (ad.mListener != null) {
                        ad.mListener.onFailedToReceiveAd(error);
                    }

                    ad.onRequestReturnError(error);
                }
                break;

            // 执行javascript回调
            case 10003:
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                String callback = bundle.getString("callback");
                if (!TextUtils.isEmpty(result)) {
                    // URI-encoding turns quotes and backslashes into percent escapes, so the
                    // result cannot end the single-quoted argument early.
                    result = Uri.encode(result);
                    if (ad.mView != null && callback != null
                            && JS_FUNCTION_NAME.matcher(callback).matches()) {
                        String jsString = "javascript:" + callback + "('" + result + "')";
                        ad.mView.loadUrl(jsString);
                    }
                }
                break;

            case 10004:
                if (ad.mListener != null) {
                    ad.mListener.onReceiveAd();
                    PBLog.d(AdBase.TAG, "ad:onReceivedAd");
                }
                break;

            case 10005:
                if (ad.mListener != null) {
                    ad.mListener.onPresentScreen();
                    PBLog.d(AdBase.TAG, "ad:onPresentScreen");
                }
                break;

            case 10006:
                if (ad.mListener != null) {
                    ad.mListener.onDismissScreen();
                    PBLog.d(AdBase.TAG, "ad:onDismissScreen");
                }
                break;

            case 10007:
                if (ad.mListener != null) {
                    // Cast without a type check: a non-PBException payload throws
                    // ClassCastException, and a null payload is passed to the listener as null.
                    PBException error = (PBException) msg.obj;
                    ad.mListener.onFailedToReceiveAd(error);
                    PBLog.d(AdBase.TAG, "ad:onFailedToReceiveAd");
                }
                break;

            case 10008:
                ad.installApp(
                        "com.shen.market",
                        EngineConstants.defaultApkName, null, true);
                ad.mLogUtil.logConnectEvent(ad.getAdType(),
                        41, 2, 1, "ClickList");
                break;

            case 10009:
                ad.dismiss();
                break;

            case 10010:
                PreDownloadData pdd = (PreDownloadData) msg.obj;
                ad.installPreDownApp(pdd);
                break;

            case 10011:
                bundle = msg.getData();
                String downloadUrl = bundle.getString("url");
                result = bundle.getString("adInfo");
                if (ad.getAdType() == 3) {
                    // For ad type 3 the info string gets "&sf=1" appended; a null adInfo becomes
                    // "null&sf=1".
                    result += "&sf=1";
                }

                ad.requestDownload(downloadUrl, result);
                break;

            // 更多游戏浏览message
            case 10012:
                bundle = msg.getData();
                String moreUrl = bundle.getString("url");
                String infoUrl = bundle.getString("adInfo");
                ad.showMore(moreUrl, infoUrl);
                break;

            // 设置更多游戏按钮可见
            case 10013:
                // Unboxing a null payload throws NullPointerException; any value other than 1
                // hides the button.
                int isvisible = (Integer) msg.obj;
                boolean visible = true;
                if (isvisible == 1) {
                    visible = true;
                } else {
                    visible = false;
                }
                ad.setMoreGameVisible(visible);
                break;

            case 10014:
                String infos = (String) msg.obj;
                ad.associatWithLocalApps(infos);
                break;
            case 10015:
                infos = (String) msg.obj;
                ad.installDownloadedApk(infos);
                break;
            case 10016:
                bundle = msg.getData();
                downloadUrl = bundle.getString("url");
                result = bundle.getString("adInfo");
                if (ad.getAdType() == 3) {
                    result += "&sf=1";
                }
                ad.onClick(downloadUrl, result);
                break;
            case 10017:
                bundle = msg.getData();
                String adInfo = bundle.getString("adInfo");
                boolean isrefreshing = bundle.getBoolean("isrefreshing");
                ad.onPageFinished(adInfo);
                ad.setRefresh(isrefreshing);
                break;
            case 10018:
                if (ad.getAdType() == 2) {
                    ad.dismiss();
                }
                break;
            case 10019:
                if (ad.getAdType() == 5) {
                    bundle = msg.getData();
                    adInfo = bundle.getString("adInfo");
                    String callBack_wall = bundle.getString("callback");
                    StringCallback callback_wall = (StringCallback) msg.obj;
                    // Only reached for ad type 5, where the ad is expected to be an OfferWallAd,
                    // or the cast fails.
                    OfferWallAd wall = (OfferWallAd) ad;
                    wall.queryOfferWall(adInfo, callBack_wall, callback_wall);
                }
                break;
            case 10020:
                ad.setRefresh(false);
                // Reports image timeout as error 2010, which a banner logs because it is 2000 or
                // above.
                ad.onRequestReturnError(new PBException(
                        2010,
                        "Load image time out"));
                break;
            case 10021:
                if (ad.getAdType() == 1) {
                    ((BannerAd) ad).scheduleTasks();
                }
                break;

            case 10022:
                // Creates the download client lazily; if creation still leaves it null the request
                // is dropped.
                if (ad.mClient == null)
                    ad.initDownloadClient();
                if (ad.mClient != null) {
                    bundle = msg.getData();
                    String s1 = bundle.getString("url");
                    String s2 = bundle.getString("adInfo");
                    ad.mClient.updateAdInfo(s1, s2);
                }
                break;
            // ready to refresh ad
            case 10023:
                ad.mIsReady = false;
                ad.mIsRefreshing = false;
                // Flags are reset before loadAd so the reload runs as a fresh real-time request.
                ad.mIsRealTime = true;

                ad.loadAd(ad.mAdRequest);
                break;
            case 10024:
                if (ad.mClient != null) {
                    bundle = msg.getData();
                    adInfo = bundle.getString("adInfo");
                    ad.mLogUtil.log(adInfo,
                            2203);
                }
                break;
            case 10025:
                bundle = msg.getData();
                adInfo = bundle.getString("adInfo");
                String url1 = bundle.getString("url");
                Uri uriurl1 = Uri.parse(url1);
                // The real target is the "durl" query parameter of the outer URL; if it is absent
                // Uri.parse(null) throws.
                url1 = uriurl1.getQueryParameter("durl");
                uriurl1 = Uri.parse(url1);
                // The "pkg" pair of the fragment; e.g. "x#pkg=a.b&y" gives "a.b".
                String modelTag = QueryParser.parse(uriurl1.getEncodedFragment()).get("pkg");
                // Same for "appid=": "appid=42&k=v" gives "42", and no appid gives null.
                String appId = QueryParser.parse(adInfo).get("appid");

                MarketUpdater.getInstance().launchMarket(appId, modelTag, url1,
                        ad.getPlacementId(), adInfo, ad.getAdType());
                break;
            default:
                break;
        }
    }
}
