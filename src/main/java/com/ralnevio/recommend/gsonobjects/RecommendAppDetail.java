/*
 * Holds the full detail of one app, read from a JSONObject in the constructor. Every scalar uses
 * optInt or optString, so missing keys give 0 or "" instead of throwing. The "thumbs" array is
 * copied into a String array by parseThumbs. The getters return the stored values, except
 * getDownurl, which encodes the URL each time it is called.
 */
package com.ralnevio.recommend.gsonobjects;

import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 应用详情数据  这里是页面填充的数据 主要用于详情
 *
 */
public class RecommendAppDetail {
	private int appid;
	private int sortid;
	private String campaignid;
	private String adgroupid;
	private String stuffid;
	private String downurl;
	private String name;// app名称
	private String num;// 下载人数
	private int size;// app文件大小
	private String icon;// logo地址
	private String packname;// app包名
	private int versionCode;// 版本号
	private String intro;// 简介
	private int error;// 错误码
	private int praise;// 点赞次数
	private int unpraise;// 拍砖次数
	private String[] thumbs;// 预览图片
	private String ver;
	private String trackid;
	private String adowner;
    private String adinfo;

	public RecommendAppDetail(JSONObject obj) {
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
		packname = obj.optString("packname");
		// The JSON key is "version_code".
		versionCode = obj.optInt("version_code");
		intro = obj.optString("intro");
		error = obj.optInt("error");
		praise = obj.optInt("praise");
		unpraise = obj.optInt("unpraise");
		ver = obj.optString("ver");
		trackid = obj.optString("trackid");
		adowner = obj.optString("adowner");
        // The JSON key "adinfo" is exposed through getAdInfo.
        adinfo = obj.optString("adinfo");

		JSONArray array = obj.optJSONArray("thumbs");
		parseThumbs(array);
	}

	private void parseThumbs(JSONArray array) {
		PBLog.i("parseThumbs");
		List<String> thumbList = new ArrayList<String>();

		// A missing "thumbs" array returns before the assignment, so thumbs stays null rather than
		// empty and getThumbs can return null.
		if (array == null) {
			return;
		}

		for (int i = 0; i < array.length(); i++) {
			try {
				// An entry that getString rejects is logged and skipped, so the array holds only
				// the entries that were read; for example, three entries with one rejected give
				// two.
				String thumb = array.getString(i);
				if (thumb != null) {
					thumbList.add(thumb);
				}
			} catch (JSONException e) {
				PBLog.i("parseCate failed");
			}
		}
		// Sized from the list, so a present but empty array gives a zero-length array, not null.
		thumbs = thumbList.toArray(new String[thumbList.size()]);
	}

	public int getAppid() {
		return appid;
	}

	public int getSortid() {
		return sortid;
	}

	public String getAdInfo() {
		return adinfo;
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

	public String getDownurl() {
		// The stored raw URL is encoded through RecommendUtils.encodeUrl on every call and is
		// never returned as is.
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

	public int getError() {
		return error;
	}

	public int getPraise() {
		return praise;
	}

	public int getUnpraise() {
		return unpraise;
	}

	public String[] getThumbs() {
		return thumbs;
	}

	public String getVer() {
		return ver;
	}

	public String getTrackid() {
		return trackid;
	}

	public String getAdowner() {
		return adowner;
	}
}
