package com.ralnevio.ads;

import org.json.JSONObject;

/**
 * 积分墙广告基本信息。
 * 
 */
public class OfferWallAdDetail {
    
    /* 广告任务状态 */
    public String taskStatus;
    
    /* 广告展示上报数据地址 */
    public String adInfo;
    
    /* 任务名称 */
    public String taskName;
    
    /* 任务内容 */
    public String taskContent;
    
    /* 广告金币数 */
    public int coins;
    
    /* 广告金币单位 */
    public String unit;
    
    /* 广告下载地址URL */
    public String downUrl;
    
    /**
     * 积分墙广告基本信息构造函数
     * 
     */
    public OfferWallAdDetail(JSONObject jsonobj) {
        this.taskStatus = jsonobj.optString("taskstatus");
        this.adInfo = jsonobj.optString("ad");
        this.taskName = jsonobj.optString("taskname");
        this.taskContent = jsonobj.optString("taskcontent");
        // A missing or non-numeric coins value becomes 0.
        this.coins = jsonobj.optInt("coins");
        this.unit = jsonobj.optString("unit");
        this.downUrl = jsonobj.optString("url");
        // A JSON null unit comes back as the text "null" from optString, so it is turned into an
        // empty string.
        if ("null".equals(unit)) {
            unit = "";
        }
    }
}
