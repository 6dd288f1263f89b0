package com.ralnevio.v4.request;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.QueryParser;
import com.ralnevio.v4.params.ApiRequest;

import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * [get形式的url请求类]
 */
public class GetUrlRequest extends BaseRequest {
    private static final String tag = GetUrlRequest.class.getSimpleName();
    private final String url;
    private final String method = HttpGet.METHOD_NAME;

    public GetUrlRequest(String urlStr, Context context) {
        Map<String, String> queryParam = QueryParser.parse(urlStr);
        Bundle bundle =
                buildBundle(queryParam.get(ApiRequest.PARAMETER_AD_TYPE), queryParam.get(ApiRequest.PARAMETER_PUBLISHER_ID),
                        queryParam.get(ApiRequest.PARAMETER_APP_VERSION));
        String time = bundle.getString(ApiRequest.PARAMETER_TIME);
        String generateSign = SecureHelper.generateSignFromBundle(context, bundle);

        bundle.remove(ApiRequest.PARAMETER_AD_TYPE);
        bundle.remove(ApiRequest.PARAMETER_APP_VERSION);
        bundle.remove(ApiRequest.PARAMETER_PUBLISHER_ID);
        String query = this.buildQuery(bundle, urlStr);
        url = urlStr + query + "&" + ApiRequest.PARAMETER_BT + "=" + generateSign;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    private Bundle buildBundle(String adType, String pid, String appV) {
        Bundle bundle = new Bundle();
        ApiRequest.commonParams(bundle);
        bundle.putString(ApiRequest.PARAMETER_AD_TYPE, adType);
        bundle.putString(ApiRequest.PARAMETER_APP_VERSION, appV);
        bundle.putString(ApiRequest.PARAMETER_PUBLISHER_ID, pid);
        return bundle;
    }


}
