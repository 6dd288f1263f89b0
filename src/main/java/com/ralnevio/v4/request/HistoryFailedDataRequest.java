package com.ralnevio.v4.request;

import android.content.Context;

import com.ralnevio.report.ReportData;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.ResponseReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use for send reportData , or history failed data
 */
public class HistoryFailedDataRequest extends BaseRequest {
    private static final String tag = HistoryFailedDataRequest.class.getSimpleName();
    private String method = "POST";
    private String url = "http://service.ads.example/core/cached";

    public HistoryFailedDataRequest(List<ReportData> histroyFailedData, Context context) {
        if (histroyFailedData == null)
            return;
        String json = buildJsonBody(histroyFailedData, context);

        try {
            PBLog.d(tag, "HistoryFailedDataReportRequest before encrytMode json="
                    + json);
            byte[] inputJson = ResponseReader.gzip(json.getBytes());
            PBLog.d(tag,
                    "HistoryFailedDataReportRequest before encrytMode inputJson="
                            + new String(inputJson));
            int len = inputJson.length;
            ByteArrayInputStream in = new ByteArrayInputStream(inputJson);
            InputStreamEntity stringEntity =
                    new InputStreamEntity(in, len);
            setEntity(stringEntity);
            putHeader(HTTP.CONTENT_ENCODING, "gzip");
        } catch (UnsupportedEncodingException e) {
            PBLog.i("UnsupportedEncodingException");
        } catch (IOException e) {
            PBLog.i("IOException");
        }
    }


    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMethod() {
        return method;
    }

    private String buildJsonBody(List<ReportData> histroyFailedData, Context context) {
        JSONObject rootBodyNode = buildCommonJson(context);
        putHeader("DEVICE-KEY", rootBodyNode.optString("dkey"));
        JSONArray array;
        try {
            for (ReportData data : histroyFailedData) {
                array = getOrCreateArray(rootBodyNode, data);
                array.put(new JSONObject(data.reportJsonData));
            }

        } catch (JSONException e) {
            PBLog.e(tag, "gen Json error", e);
        }
        return rootBodyNode.toString();
    }

    private JSONArray getOrCreateArray(JSONObject rootBodyNode,
                                       ReportData data) throws JSONException {
        JSONArray array = null;
        if (rootBodyNode.has(data.type)) {
            array = rootBodyNode.getJSONArray(data.type);
        } else {
            PBLog.d(tag, "Generate new Json Array name is = " + data.type);
            array = new JSONArray();
            rootBodyNode.put(data.type, array);
        }
        return array;
    }
}
