package com.ralnevio.v4.request;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.report.ReportFieldMapper;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.params.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    private static final String tag = BaseRequest.class.getSimpleName();
    protected HashMap<String, String> headers = new HashMap<String, String>();
    private LinkedList<Long> reportIds = new LinkedList<Long>();
    private HttpEntity entity;

    public abstract String getUrl();

    public abstract String getMethod();

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /**
     * 为Request 添加一个或者一组id
     *
     * @param ids 需要上报的id
     */
    public void addReportIds(Long... ids) {
        if (ids == null)
            return;
        for (long id : ids) {
            reportIds.add(Long.valueOf(id));
        }
    }

    /**
     * Request所携带的全部id 用于上报结果回调
     *
     * @return 一个数组类型的ids
     */
    public Long[] getReportIds() {
        Long[] ids = new Long[reportIds.size()];
        int i = 0;
        for (int size = reportIds.size(); i < size; i++) {
            ids[i] = reportIds.get(i);
        }
        return ids;
    }

    /**
     * request的json,这里针对不同的request有依赖.比如some reportData just Demand
     * reportData Param
     */
    public JSONObject buildCommonJson(Context context) {
        JSONObject commonJson = new JSONObject();
        try {
            Bundle extraParams = new Bundle();
            ApiRequest.commonParams(extraParams);
            for (String key : extraParams.keySet()) {
                commonJson.put(key, extraParams.getString(key));
            }
            String generateKeyHex =
                    SecureHelper.generateKeyHex(context,
                            extraParams.getString(ApiRequest.PARAMETER_TIME));
            commonJson.put(ApiRequest.PARAMETER_DEVICE_KEY, generateKeyHex);
        } catch (JSONException e) {
            PBLog.e(tag, "build normal json params error", e);
        }
        return commonJson;
    }

    public String buildQuery(Bundle extraParams, String rawUrl) {
        Set<String> keySet = extraParams.keySet();
        StringBuilder query = new StringBuilder();
        for (String keyAdded : keySet) {
            int index = rawUrl.indexOf(keyAdded.concat("="));
            if (index == -1) {
                String encodePair = encodePair(keyAdded, extraParams.getString(keyAdded));
                query.append("&");
                query.append(encodePair);
            }
        }
        return query.toString();
    }

    /**
     * 用于 获取request所需要的数据,这里针对 reportData,如果有的几个依赖constant的reportData 需要自己构造
     */
    protected JSONObject toJson(Object event) {
        return new ReportFieldMapper().toJson(event);
    }

    private String encodePair(String key, String value) {
        String paramName = value;
        if (paramName == null) {
            paramName = "";
        }
        try {
            paramName = URLEncoder.encode(key, "UTF-8") + "" + "="
                    + URLEncoder.encode(paramName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return paramName;
    }


}
