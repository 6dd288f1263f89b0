/*
 * Holds one menu entry; each field is read with optInt or optString, so a missing key gives 0 or
 * "".
 */
package com.ralnevio.recommend.gsonobjects;

import org.json.JSONObject;

/**
 * * 栏目菜单的相关信息，主要用于GridView的信息填充
 *
 */

public class RecommendMenu {
	private String catename;//栏目名称
	private int id;//栏目id
	private int tplid;//样式表id
	private int sortid;//排序序号
	private String url;//栏目地址
	private int isindex;//是否为首栏
	

	public RecommendMenu(JSONObject obj){
		catename = obj.optString("catename");
		// The id comes from the key "cateid", not "id".
		id = obj.optInt("cateid");
		tplid = obj.optInt("tplid");
		sortid = obj.optInt("sortid");
		url = obj.optString("url");
		isindex = obj.optInt("isindex");
	}

	public String getCatename() {
		return catename;
	}

	public int getId() {
		return id;
	}

	public int getTplid() {
		return tplid;
	}

	public int getSortid() {
		return sortid;
	}

	public String getUrl() {
		return url;
	}

	public int getIsindex() {
		return isindex;
	}
	
}
