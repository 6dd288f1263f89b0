/*
 * Package-private holder for the "params" object of a task, read by TaskInfo's getters; an absent
 * number becomes 0 and an absent string becomes empty.
 */
package com.ralnevio.response;

import org.json.JSONObject;

final class TaskParams {

    String pid;
    double coins;
    long campaignId;
    long adId;
    long taskId;
    String taskNameAlt;
    String taskName;
    final TaskInfo owner;

    public TaskParams(TaskInfo owner, JSONObject json) {
        this.owner = owner;
        pid = json.optString("pid", "");
        coins = json.optDouble("coins", 0);
        campaignId = json.optLong("campaignid", 0);
        adId = json.optLong("adid");
        taskId = json.optLong("taskid");
        taskNameAlt = json.optString("taskname", "");
        taskName = json.optString("taskname", "");
    }

}
