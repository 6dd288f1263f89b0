/*
 * Holds one task read from a JSON object: sid, trackid and status default to 0, and params is
 * built only when a "params" object is present.
 */
package com.ralnevio.response;

import org.json.JSONObject;

public final class TaskInfo {

    private int sid;
    private int trackid;
    private int status;
    private TaskParams params;

    public TaskInfo(JSONObject user) {
        sid = user.optInt("sid", 0);
        trackid = user.optInt("trackid", 0);
        status = user.optInt("status", 0);
        JSONObject json = user.optJSONObject("params");
        params = json == null ? null : new TaskParams(this, json);
    }

    public int getSid() {
        return sid;
    }
    public int getTrackid() {
        return trackid;
    }
    public int getStatus() {
        return status;
    }
    public TaskParams getParams() {
        return params;
    }

    /**
     * This getter and the next two return 0 when params is null, so a 0 cannot tell an absent
     * params object from a real zero value.
     */
    public long getAdID() {
        if(params != null) {
            return params.adId;
        }
        return 0;
    }
    public long getTaskID() {
        if(params != null) {
            return params.taskId;
        }
        return 0;
    }

    public double getCoins() {
        if(params != null) {
            return params.coins;
        }
        return 0;
    }
}
