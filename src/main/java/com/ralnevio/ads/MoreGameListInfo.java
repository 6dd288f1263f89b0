package com.ralnevio.ads;

import org.json.JSONObject;

/**
 * 更多游戏列表信息。
 * 
 */
public class MoreGameListInfo {
    
    /* 广告类型 */
    public int type;
    
    /* 广告展示上报数据地址 */
    public String adInfo;
    
    /* 广告图片下载地址URL */
    public String mgIcon;
    
    /* 广告下载地址URL */
    public String downUrl;
    
    /* 广告标题 */
    public String adTitle;
    
    /* 广告内容 */
    public String adContent;
    
    public String pkgName;
    
    /**
     * 更多游戏列表信息构造函数。
     * 
     * @param jsonobj
     *            广告返回JSON数据
     */
    public MoreGameListInfo(JSONObject jsonobj) {
        // opt getters return 0 or "" for missing keys, so no field is ever null.
        this.type = jsonobj.optInt("type");
        this.adInfo = jsonobj.optString("ad");
        this.mgIcon = jsonobj.optString("mgicon");
        this.downUrl = jsonobj.optString("url");
        this.pkgName = jsonobj.optString("packagename");
        this.adTitle = jsonobj.optString("adtitle");
        this.adContent = jsonobj.optString("adcontent");
    }
}
