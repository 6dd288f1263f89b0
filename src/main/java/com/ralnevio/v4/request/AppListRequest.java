package com.ralnevio.v4.request;

import android.content.Context;

import com.ralnevio.util.AesEncryptor;
import com.ralnevio.util.PBLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends BaseRequest {
    private static final String tag = AppListRequest.class.getSimpleName();
    private String method = "POST";
    private String url = "http://service.ads.example/core/applist";
    private boolean encrypted = true;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public AppListRequest(String eventKey, Context context, Object... reportData) {
        PBLog.d(tag, "BatchReportRequest");
        if (reportData == null || reportData.length == 0) {
            // 给调用者返回一个错误?异常?
            return;
        }
        try {
            String json = buildJson(eventKey, context, reportData);
            if (null == json)
                return;
            PBLog.i("applist:"+ json.toString());
            StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
            setEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {

        } catch (IOException e) {

        }
    }

    public String buildJson(String eventKey, Context context, Object... reportData)
            throws IOException {
        JSONObject rootBodyNode = buildCommonJson(context);
        putHeader("DEVICE-KEY", rootBodyNode.optString("dkey"));

        if (eventKey == "AppList") {
            try {
                rootBodyNode.put("evt", "30");
            } catch (JSONException e) {
                return null;
            }
        }
        JSONArray targetArray = new JSONArray();
        for (int i = 0; i < reportData.length; i++) {
            Object obj = reportData[i];
            targetArray.put(toJson(obj));
        }
        try {
            if (eventKey == "AppList") {
                rootBodyNode.putOpt(eventKey, AesEncryptor.encrypt(targetArray.toString(), encrypted));
            } else {
                rootBodyNode.putOpt(eventKey, targetArray);
            }
        } catch (JSONException e) {
            PBLog.e(tag, "gen Json error", e);
        }
        return rootBodyNode.toString();
    }
}
