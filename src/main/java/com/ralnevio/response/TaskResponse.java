/*
 * Parses a JSON reply into a result flag, an error code, a version and an array of TaskInfo built
 * from "tasks".
 */
package com.ralnevio.response;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskResponse {
    private boolean result;
    private int err;
    private int ver;
    private TaskInfo[] tasks;

    public void parse(String data) {
        if(TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            result = json.optBoolean("result", false);
            err = json.optInt("err", -1);
            ver = json.optInt("ver", 1);

            // This local array shadows the field, so the field is written through this.tasks
            // below.
            JSONArray tasks = json.optJSONArray("tasks");
            // The field stays null for a missing or empty array; a non-object element makes
            // getJSONObject throw, which leaves the later slots null.
            if(tasks != null && tasks.length() > 0) {
                int count = tasks.length();
                this.tasks = new TaskInfo[count];
                for(int i = 0; i < count; i++) {
                    this.tasks[i] = new TaskInfo(tasks.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isResult() {
        return result;
    }

    public TaskInfo[] getTasks() {
        return tasks;
    }
}
