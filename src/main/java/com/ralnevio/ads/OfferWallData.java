package com.ralnevio.ads;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.webkit.WebView;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.listener.GetAdDetailListener;
import com.ralnevio.listener.GetAdListListener;
import com.ralnevio.listener.QueryPointsListener;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分墙数据产生器: the offer wall's list, an ad's detail and the user's points, without its view.
 */
public class OfferWallData {
    private static final String TAG = OfferWallData.class.getName();

    Context context;
    private String publisherId;
    private String appVersion;
    int errorCode;
    List<OfferWallAdInfo> adList;
    long lastRequestTime;

    public void init(Context context, String publisherId) {
        this.context = context;
        this.publisherId = publisherId;
        try {
            // If the package is not found, "1.0" is sent as the app version.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            appVersion = "1.0";
        }
        // A WebView is created only to read the user agent, so init must run on a thread that may
        // create views.
        DeviceInfo.init(context, new WebView(context).getSettings().getUserAgentString());
    }

    public void getAdList(GetAdListListener listener) {
        // Each call starts its own thread and returns at once.
        new Thread(new AdListFetcher(this, newUrlProvider(), listener)).start();
    }

    /** @param params the query pairs of the ad, without a leading "&" */
    public void getAdDetail(String params, GetAdDetailListener listener) {
        new Thread(new AdDetailFetcher(this, newUrlProvider(), params, listener)).start();
    }

    public void queryPoints(QueryPointsListener listener) {
        new Thread(new PointsQueryTask(this, listener)).start();
    }

    /**
     * A new provider is built for every request, with ad type 5, JSON format and event type 1.
     */
    private AdUrlProvider newUrlProvider() {
        AdUrlProvider provider = new AdUrlProvider();
        provider.setAdType(5);
        provider.setFormat("json");
        provider.setEventType(1);
        provider.setPublisherID(publisherId);
        provider.setAppVersion(appVersion);
        return provider;
    }

    /** The answer's ads, or null with errorCode set. */
    List<OfferWallAdInfo> parseAdList(String json) {
        // parse resets errorCode, so errorCode only describes the last answer parsed.
        JSONArray datas = parse(json);
        // Null with errorCode 0 means an unreadable answer or one without datas. A nonzero
        // errorCode is the answer's err.
        if (datas == null) {
            return null;
        }
        List<OfferWallAdInfo> list = new ArrayList<OfferWallAdInfo>();
        for (int i = 0; i < datas.length(); i++) {
            list.add(new OfferWallAdInfo(datas.optJSONObject(i)));
        }
        return list;
    }

    OfferWallAdDetail parseAdDetail(String json) {
        JSONArray datas = parse(json);
        // Only the first entry is used. An empty or missing array gives null.
        return datas == null || datas.length() == 0 ? null : new OfferWallAdDetail(datas.optJSONObject(0));
    }

    private JSONArray parse(String json) {
        // errorCode stays 0 unless the answer's result is false.
        errorCode = 0;
        try {
            JSONObject answer = new JSONObject(json);
            if (!answer.optBoolean("result")) {
                errorCode = answer.optInt("err");
                return null;
            }
            return answer.optJSONArray("datas");
        } catch (Exception e) {
            PBLog.d(TAG, "offer wall answer unreadable");
            return null;
        }
    }

    /** The coins of the finished tasks. */
    double queryOfferWallPoints() {
        // Uses the context, publisher id and app version that init set.
        return com.ralnevio.ads.internal.OfferWallAd.fetchPoints(context, publisherId, appVersion);
    }
}
