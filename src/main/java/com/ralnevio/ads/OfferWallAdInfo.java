package com.ralnevio.ads;

import org.json.JSONObject;

/**
 * One ad of the offer wall's list.
 */
public class OfferWallAdInfo {

    /* 广告展示上报数据地址 */
    public String adInfo;

    /* 任务名称 */
    public String taskName;

    /* 广告图标地址URL */
    public String icon;

    /* 广告金币数 */
    public int coins;

    /* 广告金币单位 */
    public String unit;

    /* 广告下载地址URL */
    public String downUrl;

    /**
     * optString and optInt do not throw: a missing key gives an empty string or 0. jsonobj itself
     * must not be null.
     */
    public OfferWallAdInfo(JSONObject jsonobj) {
        this.adInfo = jsonobj.optString("ad");
        this.taskName = jsonobj.optString("taskname");
        this.icon = jsonobj.optString("icon");
        this.coins = jsonobj.optInt("coins");
        this.unit = jsonobj.optString("unit");
        this.downUrl = jsonobj.optString("url");
    }
}
