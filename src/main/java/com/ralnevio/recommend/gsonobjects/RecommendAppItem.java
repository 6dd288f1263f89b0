/*
 * Represents one app row in a list, parsed from JSON, plus mutable download state. The activity
 * and its adapter change progress and downloadStatus as downloads advance. Fields are read with
 * optInt and optString, so missing keys give 0 or "".
 */
package com.ralnevio.recommend.gsonobjects;

import com.ralnevio.recommend.util.RecommendUtils;

import org.json.JSONObject;

public class RecommendAppItem {
	private String adInfo;
	private int appid;// 应用id
	private int sortid;// 排序序号
	private String campaignid;
	private String adgroupid;
	private String stuffid;
	private String downurl;
	private String name;
	private String num;// 下载人数
	private int size;// app文件大小
	private String icon;
	private String packname;
	private int versionCode;
	private String intro;
	private String url;// app详情地址
	private String trackid;// 追踪明细日志的id
	private String adowner;
	/**
	 * A value of -1 means not set, but only for the no-argument constructor: the JSON constructor
	 * overwrites progress with optInt, which is 0 when the key is missing.
	 */
	private int progress = -1;
	/**
	 * Not read from JSON, so parsed items start at -1 until setProgress or setDownloadStatus
	 * changes it.
	 */
	private int downloadStatus = -1;

	public RecommendAppItem() {

	}

	public RecommendAppItem(JSONObject obj) {
		adInfo = obj.optString("adinfo");
		appid = obj.optInt("appid");
		sortid = obj.optInt("sortid");
		campaignid = obj.optString("campaignid");
		adgroupid = obj.optString("adgroupid");
		stuffid = obj.optString("stuffid");
		downurl = obj.optString("downurl");
		name = obj.optString("name");
		num = obj.optString("num");
		size = obj.optInt("size");
		icon = obj.optString("icon");
		// This reads the key "packagename", while RecommendAppDetail reads "packname".
		packname = obj.optString("packagename");
		versionCode = obj.optInt("version_code");
		intro = obj.optString("intro");
		// The detail address comes from the key "detailurl".
		url = obj.optString("detailurl");
		trackid = obj.optString("trackid");
		adowner = obj.optString("adowner");
		progress = obj.optInt("progress");
	}

	public String getAdInfo() {
		return adInfo;
	}

	public int getAppid() {
		return appid;
	}

	public int getSortid() {
		return sortid;
	}

	public String getCampaignid() {
		return campaignid;
	}

	public String getAdgroupid() {
		return adgroupid;
	}

	public String getStuffid() {
		return stuffid;
	}

	/**
	 * Encodes the stored URL on each call.
	 */
	public String getDownurl() {
		return RecommendUtils.encodeUrl(downurl);
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public int getSize() {
		return size;
	}

	public String getIcon() {
		return icon;
	}

	public String getPackname() {
		return packname;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}

	public String getTrackid() {
		return trackid;
	}

	public String getAdowner() {
		return adowner;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Also sets the status: any value below 100 means DOWNLOADING, including negatives, and 100 or
	 * more means COMPLETED. For example, 45 gives DOWNLOADING and 100 gives COMPLETED.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (progress < 100) {
			setDownloadStatus(RecommendUtils.DOWNLOAD_DOWNLOADING);
		} else {
			setDownloadStatus(RecommendUtils.DOWNLOAD_COMPLETED);
		}
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}
}
