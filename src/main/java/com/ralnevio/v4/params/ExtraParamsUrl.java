package com.ralnevio.v4.params;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.request2.UrlConfig;

import java.net.URLEncoder;
import java.util.Set;

/**
 * Current url + extra params
 */

public class ExtraParamsUrl {
    private static final String tag = ExtraParamsUrl.class.getName();

    private Bundle extraParams = null;
    private String extraQuery = null;

    /***
     * get params from a url query
     */
    public ExtraParamsUrl(String url) {
        extraQuery = url;
    }

    public String getBaseUrl() {
        return UrlConfig.baseUrl;
    }

    public void setExtraParams(Bundle params) {
        extraParams = params;
    }

    public String buildUrl(Context context) {
        Bundle params = new Bundle();
        addCommonParams(params);
        applyExtras(params);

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
        PBLog.i(tag, "[[request]]:" + queryAt);

        return queryAt;
    }

    public void applyExtras(Bundle params) {
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        if (!TextUtils.isEmpty(extraQuery)) {
            String[] querys = extraQuery.split("&");
            for (String para : querys) {
                String[] dic = para.split("=", 2);
                if (dic.length == 2) {
                    params.putString(dic[0], dic[1]);
                } else {
                    params.putString(dic[0], "");
                }
            }
        }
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
    }
}
