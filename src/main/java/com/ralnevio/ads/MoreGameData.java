package com.ralnevio.ads;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.webkit.WebView;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.GetMoreGameListListener;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.LogUtil;
import com.ralnevio.util.PBLog;

import java.util.List;

/**
 * 更多游戏数据产生器，用来获取更多游戏列表，指定游戏信息显示，下载和点击报点。
 * 
 */
public class MoreGameData {
    
    /* Log标签 */
    private static final String TAG = MoreGameData.class.getName();
    
    /**
     * Static, so every MoreGameData shares the last user agent read.
     */
    private static String userAgent = null;
    
    private DownloadClient engine;
    
    Context context;
    
    private String publisherId;
    
    private String appVersion;
    
    String sid;
    
    String appId;
    
    /*
     * 当前页
     */
    int currentPageNum = 1;
    
    int pageCount;
    
    int startOffset;
    
    /*
     * 更多游戏列表数据
     */
    List<MoreGameListInfo> moreGameList;
    
    /*
     * When a game was last shown; a download click reports the time since then.
     */
    long lastClickTime = 0;
    
    private LogUtil reportManager;
    
    public void setCurrentPageNum(int pageNum) {
        // Page numbers below 1 are clamped to 1.
        if (pageNum < 1) {
            pageNum = 1;
        }
        currentPageNum = pageNum;
    }
    
    /**
     * 初始化更多游戏数据产生器。
     * 
     * @param context
     *            Android中的上下文。 实际类型是Activity。
     * @param publisherId
     *            开发者申请的publisherId
     */
    public void init(Context context, String publisherId) {
        this.context = context;
        this.publisherId = publisherId;
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(
                            this.context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            // "1.0" is used if the package info cannot be found.
            appVersion = "1.0";
        }
        // 初始化一个WebView获取UA
        userAgent = new WebView(this.context).getSettings().getUserAgentString();
        DeviceInfo.init(this.context, userAgent);
        // The report manager is set up only once per instance; later init calls do not change its
        // publisher or version.
        if (null == reportManager) {
            reportManager = LogUtil.getInstance(this.context);
            this.reportManager.setAppInfo(this.publisherId, appVersion, "");
        }
    }
    
    /**
     * 获取更多游戏列表信息。
     * 
     * @param listener
     *            请求更多游戏列表的回调
     */
    public void getMoreGameList(GetMoreGameListListener listener) {
        if (null == listener) {
            PBLog.d(TAG, "Parameter listener cannot be null.");
            return;
        }
        if (null == context || null == publisherId) {
            listener.getMoreGameListFailed(new PBException(
                            PBException.CONTEXT_OR_PUBLISHERID_IS_NULL,
                            "Context or publisherID is null."));
            return;
        }
        // 请求获取数据
        requestList(listener);
    }
    
    /**
     * 请求更多游戏列表数据。
     * 
     * @param listener
     *            请求更多游戏列表的回调
     */
    private void requestList(GetMoreGameListListener listener) {
        // 构造请求，借用AdUrlProvider
        AdUrlProvider adRequest = new AdUrlProvider();
        adRequest.setAdType(3);
        adRequest.setFormat("json");
        adRequest.setEventType(1);
        adRequest.setPublisherID(this.publisherId);
        adRequest.setAppVersion(appVersion);
        adRequest.setSourceFrom(1);
        // Page 1 has no range or session; later pages send sid and appId from the earlier
        // response.
        if (this.currentPageNum > 1) {
        	
            // 根据当前页数和每页条数(10)得到开始和结束的索引
            int start = startOffset + (this.currentPageNum - 2)
                            * 10 + 1;
            
            // Example: startOffset 5, page 3 gives start 16 and end 25; each page is 10 items.
            int end = startOffset + (this.currentPageNum - 1)
                            * 10;
            adRequest.setParamStart(start);
            adRequest.setParamEnd(end);
            adRequest.setEventType(9);
            PBLog.i("Request mSID="+sid);
            adRequest.setSID(sid);
            adRequest.setAPPID(appId);
        }
        // 发起获取数据请求
        new Thread(new MoreGameListTask(this, adRequest, listener)).start();
    }
    
    /**
     * 上报指定游戏的展示。
     * 
     * @param adInfo
     *            sid或appId为空时使用的上报信息。
     */
    public void show(String adInfo) {
        // 生成下载产生器的实例对象
        if (null == engine) {
            engine = DownloadClient.getInstance(context, null);
            // The listener is added once, when the engine is first created.
            engine.register(this);
        }
        /*
         * 上报MoreGame展示的数据
         */
        lastClickTime = System.currentTimeMillis();
        this.reportManager.sendLog(3,
                        buildUrl(adInfo, sid, appId), "");
    }
    
    /**
     * 下载指定游戏。
     * 
     * @param downUrl
     *            游戏下载链接。
     * @param adInfo
     *            游戏信息。
     */
    public void download(String downUrl, String adInfo) {
        PBLog.i("Url=" + downUrl + " ADInfo=" + adInfo);
        if (null == engine) {
            // 生成下载产生器的实例对象
            engine = DownloadClient.getInstance(context, null);
            engine.register(this);
        }
        /*
         * 上报下载点击数据
         */
        long clickInfo = System.currentTimeMillis() - lastClickTime;
        String url = adInfo + "&" + "evt" + "=" + 10;
        url += "&adtype=3&clicktype=1&sf=1";
        this.reportManager.sendLog(clickInfo, "", url);
        
        /*
         * 构造下载信息，包括下载的基本信息和广告上报的根信息
         */
        adInfo += "&" + "pid" + "=" + publisherId;
        adInfo += "&appv=" + appVersion;
        adInfo += "&adtype=3&sf=1";
        // 开始下载
        engine.requestDownload(downUrl, adInfo);
    }
    
    /**
     * 停止下载，释放资源。
     */
    public void destroy() {
        if (null != engine) {
            engine.unregister(this);
            engine = null;
        }
        moreGameList = null;
    }
    
    private String buildUrl(String fallback, String sid, String appid) {
        // If either sid or appid is missing, the caller's adInfo is reported unchanged.
        if (null == sid || null == appid) {
            return fallback;
        }
        String v = "";
        v += ("appid=" + appid);
        v += "&";
        v += ("sid=" + sid);
        v += "&sf=1";
        return v;
    }
    
}
