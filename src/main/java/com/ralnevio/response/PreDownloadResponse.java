/*
 * Parses a JSON reply into a result flag, an error code, a version and an array of PreDownloadData
 * built from "adlist".
 */
package com.ralnevio.response;

import android.text.TextUtils;

import com.ralnevio.engine.PreDownloadData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadResponse {

    private boolean result;
    private int err;
    private int ver;
    private PreDownloadData[] adList;

    public void parse(String data) {
        // Null or empty input returns with all fields left unchanged.
        if(TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            result = json.optBoolean("result", false);
            err = json.optInt("err", -1);
            ver = json.optInt("ver", 1);

            JSONArray arr  = json.optJSONArray("adlist");
            // adList stays null for a missing or empty "adlist"; a non-object element makes
            // getJSONObject throw, which leaves the later slots null.
            if(arr != null && arr.length() > 0) {
                int len = arr.length();
                adList = new PreDownloadData[len];
                for(int i = 0; i < len; i++) {
                    adList[i] = new PreDownloadData(arr.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isResult() {
        return result;
    }

    public PreDownloadData[] getAdList() {
        return adList;
    }
}
