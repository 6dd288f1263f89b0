/*
 * Parses a list-page reply into an error code, time, page number, sid and a list of
 * RecommendSubColumn built from "cates". RecommendMoreActivity takes its next page number from
 * getPage, uses the sid in its log, and takes apps only from the first category.
 */
package com.ralnevio.recommend.gsonobjects;

import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 其它页数据 主要用于App列表的数据填充
 *
 */

public class RecommendOtherPage {

	/**
	 * Created at declaration and never replaced, so getCate never returns null.
	 */
	private List<RecommendSubColumn> cate = new ArrayList<RecommendSubColumn>();
	private int error;// 错误码
	private String time;
	private int page;
	private String sid;
	
	public RecommendOtherPage(JSONObject obj) {
		error = obj.optInt("error");
		time = obj.optString("time");
		// Gives 0 when the "page" key is missing, which makes RecommendMoreActivity request page 1
		// next.
		page = obj.optInt("page");
		sid = obj.optString("sid");
		JSONArray array = obj.optJSONArray("cates");
		parseCate(array);
	}

	private void parseCate(JSONArray cateArray) {
		PBLog.i("parseCate");

		// Without "cates" the list stays empty, and the activity's size check then treats the
		// reply as having no apps.
		if (cateArray == null) {
			return;
		}

		for (int i = 0; i < cateArray.length(); i++) {
			try {
				// A non-object entry throws here and is skipped; later entries are still parsed.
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

	public List<RecommendSubColumn> getCate() {
		return cate;
	}

	public int getError() {
		return error;
	}

	public String getTime() {
		return time;
	}

	public String getSid() {
		return sid;
	}

	public int getPage() {
		return page;
	}

}
