package com.ralnevio.v4.params;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.request2.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * 功能：封装的请求类
 */
public abstract class ApiRequest {

    private static final String TAG = "RequestBase";

    // 广告类型
    public static final int ADTYPE_UNKNOWN = 0;
    public static final int ADTYPE_BANNER = 1;
    public static final int ADTYPE_FULL = 2;
    public static final int ADTYPE_RECOMMEND = 3;

    public static final int ADTYPE_OFFERWALL = 5;
    public static final int ADTYPE_OFFERWALL_TASK = 6;
    public static final int ADTYPE_PREDOWNLAOD = 7;

    // 统计事件类型
    public static final int EVENT_TYPE_UNKNOWN = 0;
    public static final int EVENT_TYPE_REQUEST = 1;
    public static final int EVENT_TYPE_REQUEST_ERROR = 2;
    public static final int EVENT_TYPE_DISPLAY_SUCCESS = 4;
    public static final int EVENT_TYPE_DISPLAY_FAILED = 5;
    public static final int EVENT_TYPE_LOAD_RESOURCE_TIME = 7;
    public static final int EVENT_TYPE_LOADING = 8;
    public static final int EVENT_TYPE_LOADING_MOREGAME_MORE = 9;
    public static final int EVENT_TYPE_CLICK = 10;
    public static final int EVENT_TYPE_DOWNLOAD_STATUS = 22;
    public static final int EVENT_TYPE_CACHE_AD_DISPLAY = 40;
    public static final int EVENT_TYPE_CACHE_AD_CLICK = 41;
    public static final int EVENT_TYPE_COUNTER = 111;
    public static final int EVENT_TYPE_QUERY_POINTS = 120;

    // 请求参数名称
    public static final String PARAMETER_AD_TYPE = "adtype";
    public static final String PARAMETER_EVENT_TYPE = "evt";// 事件类型
    public static final String PARAMETER_PUBLISHER_ID = "pid";// 接入商的id
    public static final String PARAMETER_PLACEMENT_ID = "placeid";// 广告位的id
    public static final String PARAMETER_NETWORK_TYPE = "net";// 设备网络连接类型
    public static final String PARAMETER_OS = "os";// 操作系统类型
    public static final String PARAMETER_OS_VERSION = "osv";// 操作系统类型的版本号
    public static final String PARAMETER_WMAC = "wmac";// wifi mac地址
    public static final String PARAMETER_IMEI = "imei";// imei地址
    public static final String PARAMETER_IMSI = "imsi";// imsi
    public static final String PARAMETER_DEVICE_TYPE = "dt";// 设备类型
    public static final String PARAMETER_SDK_VERSION = "sdkv";// sdk 版本号
    public static final String PARAMETER_CLIENT_VERSION = "cvr";// client版本号
    public static final String PARAMETER_APP_VERSION = "appv";// APP版本号
    public static final String PARAMETER_ISP = "isp";// 运营提供商
    public static final String PARAMETER_TIME = "time";// 时间
    public static final String PARAMETER_RANDOM = "rnd";// 随机值
    public static final String PARAMETER_OFFLINE = "ofl";// 离线数据
    public static final String PARAMETER_TEST = "test";// 测试数据

    public static final String PARAMETER_DURATION = "dur";
    public static final String PARAMETER_ANDROID_ID = "anid";// android_id
    public static final String PARAMETER_UNIQID = "uniqid";
    public static final String PARAMETER_ERR = "err";// 客户端访问服务器，错误信息
    public static final String PARAMETER_ERRS = "errs";
    public static final String PARAMETER_SOURCE_FROM = "sf";// 广告来源

    public static final String PARAMETER_PACKAGENAME = "pkg";

    public static final String PARAMETER_CACHE_TYPE = "ctp"; // 缓存策略类型
    public static final String PARAMETER_TRIGGER_CACHE_TYPE = "thp"; // 触发缓存类型

    public static final String PARAMETER_TOTAL = "tt";
    public static final String PARAMETER_START = "sp";
    public static final String PARAMETER_END = "ep";

    public static final String PARAMETER_MODEL = "model";// 设备型号

    public static final String PARAMETER_BRAND = "brand";// 设备厂商

    public static final String PARAMETER_ROOT = "jb";// 是否root

    public static final String PARAMETER_SCREEN_WIDTH = "srw"; // 屏幕宽

    public static final String PARAMETER_SCREEN_HEIGHT = "srh";// /屏幕高

    public static final String PARAMETER_MNC = "mnc";// 移动网络结点码

    public static final String PARAMETER_MCC = "mcc";// 移动国家码

    public static final String PARAMETER_CELL_ID = "cell"; // 基站id

    public static final String PARAMETER_LAC = "lac";// 位置区域码

    public static final String PARAMETER_MOBILE_TECH = "mt";// 网络更详细的类型

    public static final String PARAMETER_USER_AGENT = "ua";

    public static final String PARAMETER_COUNTRY_CODE = "cc";// 国家码

    public static final String PARAMETER_LANGUAGE = "lang";// 语言类型代码

    public static final String PARAMETER_DENSITY = "den";// 屏幕密度

    public static final String PARAMETER_TASK_STATS = "taskstat";

    public static final String PARAMETER_IS_PREDOWNLOAD = "pred";

    public static final String PARAMETER_CURRENT_AD_TYPE = "cadtype";// 广告类型

    public static final String PARAMETER_CLICK_TYPE = "clicktype";// 广告点击类型

    public static final String PARAMETER_SID = "sid";

    public static final String PARAMETER_APPID = "appid";// appid

    public static final String PARAMETER_FORMATE = "fmt";

    public static final String PARAMETER_BT = "bt";

    public static final String PARAMETER_DEVICE_KEY = "dkey";

    public static final String PARAMETER_EGRET = "egret";

    public static final String PARAMETER_BOOT_TIME = "kst"; // system.elapsedRealTime

    public static final String PARAMETER_ROUTER_MAC = "rm"; // 路由器mac地址

    public static final String PARAMETER_ROUTER_SSID = "rs";// 路由器 SSID

    public static final String PARAMETER_DEVICE_NAME = "dn"; // device name

    public static final String PARAMETER_CARRIER = "ca";// SIM卡运营商

    protected static final String SUFFIX = "//";

    public static final String PARAMETER_BUNDLEID = "hostpkg";// bundleid

    // 请求时间
    protected long requestTime = 0;

    public ApiRequest() {
        this.requestTime = System.currentTimeMillis();
    }

    public long getRequestTime() {
        return requestTime;
    }

    public boolean needCommonParams() {
        return true;
    }

    /**
     * 子类需要实现此方法以封装请求参数
     */
    public abstract void getParams(Bundle params);

    /**
     * 构建带bt签名参数的GET查询串
     */
    public String getGetMethodUrl(Context context) {
        Bundle params = new Bundle();
        if (needCommonParams()) {
            commonParams(params);// 公共参数
        }
        this.getParams(params);// 子类的参数

        if (params != null && params.size() > 0) {
            String sign = SecureHelper.generateSignFromBundle(context, params);
            params.putString(PARAMETER_BT, sign);
        }

        Set<String> paramsKeys = params.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : paramsKeys) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value)) {
                builder.append("&").append(key).append("=").append(URLEncoder.encode(value));
            } else {
                builder.append("&").append(key).append("=").append("");
            }
        }
        String query = builder.toString();
        if (!TextUtils.isEmpty(query))
            query = query.replaceFirst("&", "?");
        String url = query;
        PBLog.i(TAG, "[[request]]:" + url);// 构建url

        return url;
    }

    /**
     * 功能：添加公共参数<br>
     */
    public final static void commonParams(Bundle params) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if (deviceInfo == null)
            return;
        params.putString(PARAMETER_UNIQID, deviceInfo.getUniqueId());
        params.putString(PARAMETER_WMAC, deviceInfo.getMacAddress());
        params.putString(PARAMETER_IMEI, deviceInfo.getImei());

        params.putString(PARAMETER_DEVICE_TYPE, deviceInfo.isTablet() ? "Android_Pad"
                : "Android");
        params.putString(PARAMETER_OS_VERSION, deviceInfo.getOsVersion());
        params.putString(PARAMETER_OS, "Android");

        params.putString(PARAMETER_NETWORK_TYPE, deviceInfo.getNetworkType() + "");
        params.putString(PARAMETER_SDK_VERSION, "5.3.4");
        params.putString(PARAMETER_CLIENT_VERSION, "5.3.4");
        params.putString(PARAMETER_ISP, deviceInfo.getNetworkOperator());

        long time = System.currentTimeMillis();
        params.putString(PARAMETER_TIME, String.valueOf(time));
        params.putString(PARAMETER_RANDOM, String.valueOf(time));
        if (UrlConfig.testMode) {
            params.putString(PARAMETER_TEST, "1");
        } else {
            params.putString(PARAMETER_TEST, "0");
        }

        params.putString(PARAMETER_IMSI, deviceInfo.getImsi());
        params.putString(PARAMETER_ANDROID_ID, deviceInfo.getAndroidId());
        params.putString(PARAMETER_OFFLINE, "0");

        params.putString(PARAMETER_BOOT_TIME, SystemClock.elapsedRealtime() + "");
        String[] wifiInfo = deviceInfo.getWifiInfo();
        if (wifiInfo == null) {
            params.putString(PARAMETER_ROUTER_MAC, "");
            params.putString(PARAMETER_ROUTER_SSID, "");
        } else {
            params.putString(PARAMETER_ROUTER_MAC, wifiInfo[0]);
            params.putString(PARAMETER_ROUTER_SSID, wifiInfo[1]);
        }

    }

    /**
     * Gets entity.
     *
     * @param context the context
     * @return the entity
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public abstract HttpEntity getEntity(Context context)
            throws UnsupportedEncodingException;

    /**
     * Gets the url.
     *
     * @return the url
     */
    public abstract String getUrl();
}
