/*
 * Parses the home page reply into its error code, sid and page index, a list of RecommendMenu
 * built from "menus", and a list of RecommendSubColumn built from "cates". Both lists are created
 * at declaration and never replaced, so the getters never return null. A missing array leaves its
 * list empty, and an entry that fails to parse is logged and skipped without stopping the loop.
 */
package com.ralnevio.recommend.gsonobjects;

import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendHomePage {
	private List<RecommendMenu> menu = new ArrayList<RecommendMenu>();
	private List<RecommendSubColumn> cate = new ArrayList<RecommendSubColumn>();
	private int error;// 错误码
	private String sid;// app使用的分配id
	private int mPageIndex;// Page 索引

	public RecommendHomePage(JSONObject obj) {
		error = obj.optInt("error");
		sid = obj.optString("sid");
		// The value is 0 when the "page" key is missing.
		mPageIndex = obj.optInt("page");
		JSONArray menuArray = obj.optJSONArray("menus");
		parseMenu(menuArray);
		
		JSONArray cateArray = obj.optJSONArray("cates");
		parseCate(cateArray);
	}

	private void parseCate(JSONArray cateArray) {
		PBLog.i("parseCate");

		if (cateArray == null) {
			return;
		}

		// Entries keep their array order; only entries that can be read as objects are added.
		for (int i = 0; i < cateArray.length(); i++) {
			try {
				// A non-object entry throws here; it is caught below, so one bad entry does not
				// drop the rest.
				JSONObject obj = cateArray.getJSONObject(i);
				if (obj != null) {
					RecommendSubColumn subColumn = new RecommendSubColumn(obj);
					cate.add(subColumn);
				}
			} catch (JSONException e) {
				PBLog.i("parseCate failed");
			}
		}
	}

	private void parseMenu(JSONArray menuArray) {
		PBLog.i("parseMenu");
		
		if(menuArray == null){
			return;
		}
		
		 for(int i = 0; i < menuArray.length(); i++){
             try {
             	JSONObject mObj = menuArray.getJSONObject(i);
                 if(mObj != null){
                 	RecommendMenu  recommendMenu = new RecommendMenu(mObj);
                 	menu.add(recommendMenu);
                 }
             } catch (JSONException e) {
             	PBLog.i("parseMenu failed");
             }
                
	}	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public int getErr() {
		return error;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this object.
	 */
	public List<RecommendMenu> getMenu() {
		return menu;
	}

	public List<RecommendSubColumn> getCate() {
		return cate;
	}

	public String getSID() {
		return sid;
	}

}
