package com.ralnevio.v4.params;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.request2.UrlConfig;

import java.net.URLEncoder;
import java.util.Set;

public class UrlBuilder {
    private static final String tag = UrlBuilder.class.getName();
    private Context context;
    private String url;

    public UrlBuilder(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public String buildUrl() {
        Bundle params = new Bundle();

        Uri uri = Uri.parse(url);
        String query = uri.getQuery();

        String[] querys = query == null ? new String[0] : query.split("&");
        for (String para : querys) {
            String[] dic = para.split("=", 2);
            if (dic.length == 2) {
                params.putString(dic[0], dic[1]);
            } else {
                params.putString(dic[0], "");
            }
        }
        addCommonParams(params);
        String md5 = SecureHelper.generateSignFromBundle(context, params);
        params.putString(ApiRequest.PARAMETER_BT, md5);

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
        String queryAt = builder.toString();
        if (!TextUtils.isEmpty(queryAt))
            queryAt = queryAt.replaceFirst("&", "?");
        String urlReq = UrlConfig.baseUrl + queryAt;
        PBLog.i(tag, "[[request]]:" + urlReq);
        return urlReq;
    }

    public final static void addCommonParams(Bundle params) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if (deviceInfo == null)
            return;
        params.putString(ApiRequest.PARAMETER_UNIQID, deviceInfo.getUniqueId());
        params.putString(ApiRequest.PARAMETER_WMAC, deviceInfo.getMacAddress());
        params.putString(ApiRequest.PARAMETER_IMEI, deviceInfo.getImei());

        params.putString(ApiRequest.PARAMETER_DEVICE_TYPE,
                deviceInfo.isTablet() ? "Android_Pad" : "Android");
        params.putString(ApiRequest.PARAMETER_OS_VERSION, deviceInfo.getOsVersion());
        params.putString(ApiRequest.PARAMETER_OS, "Android");

        params.putString(ApiRequest.PARAMETER_NETWORK_TYPE, deviceInfo.getNetworkType() + "");
        params.putString(ApiRequest.PARAMETER_SDK_VERSION, "5.3.4");
        params.putString(ApiRequest.PARAMETER_CLIENT_VERSION, "5.3.4");
        params.putString(ApiRequest.PARAMETER_ISP, deviceInfo.getNetworkOperator());

        long time = System.currentTimeMillis();
        params.putString(ApiRequest.PARAMETER_TIME, String.valueOf(time));
        params.putString(ApiRequest.PARAMETER_RANDOM, String.valueOf(time));
        if (UrlConfig.testMode) {
            params.putString(ApiRequest.PARAMETER_TEST, "1");
        } else {
            params.putString(ApiRequest.PARAMETER_TEST, "0");
        }
        params.putString(ApiRequest.PARAMETER_IMSI, deviceInfo.getImsi());
        params.putString(ApiRequest.PARAMETER_ANDROID_ID, deviceInfo.getAndroidId());
        params.putString(ApiRequest.PARAMETER_OFFLINE, "0");

        params.putString(ApiRequest.PARAMETER_MODEL, deviceInfo.getModel());
        params.putString(ApiRequest.PARAMETER_BRAND, deviceInfo.getManufacturer());

        String jb = deviceInfo.checkSuBinary();
        params.putString(ApiRequest.PARAMETER_ROOT, jb);

        String[] screenSize = deviceInfo.getScreenSize();
        if (screenSize != null && screenSize.length == 2) {
            params.putString(ApiRequest.PARAMETER_SCREEN_WIDTH, screenSize[0]);
            params.putString(ApiRequest.PARAMETER_SCREEN_HEIGHT, screenSize[1]);
        }

        String[] cellInfo = deviceInfo.getCellInfo();
        if (cellInfo != null && cellInfo.length == 5) {
            params.putString(ApiRequest.PARAMETER_CELL_ID, cellInfo[0]);
            params.putString(ApiRequest.PARAMETER_MCC, cellInfo[1]);
            params.putString(ApiRequest.PARAMETER_MNC, cellInfo[2]);
            params.putString(ApiRequest.PARAMETER_LAC, cellInfo[3]);
            params.putString(ApiRequest.PARAMETER_MOBILE_TECH, cellInfo[4]);
        }

        params.putString(ApiRequest.PARAMETER_LANGUAGE, deviceInfo.getLanguage());
        params.putString(ApiRequest.PARAMETER_COUNTRY_CODE, deviceInfo.getCountryCode());

        params.putString(ApiRequest.PARAMETER_BOOT_TIME, SystemClock.elapsedRealtime() + "");
        String[] wifiInfo = deviceInfo.getWifiInfo();
        if (wifiInfo == null) {
            params.putString(ApiRequest.PARAMETER_ROUTER_MAC, "");
            params.putString(ApiRequest.PARAMETER_ROUTER_SSID, "");
        } else {
            params.putString(ApiRequest.PARAMETER_ROUTER_MAC, wifiInfo[0]);
            params.putString(ApiRequest.PARAMETER_ROUTER_SSID, wifiInfo[1]);
        }

        params.putString(ApiRequest.PARAMETER_CARRIER, deviceInfo.getNetworkOperator());
        params.putString(ApiRequest.PARAMETER_DEVICE_NAME, "Android");

    }

}
