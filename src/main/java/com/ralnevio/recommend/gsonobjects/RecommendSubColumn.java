/*
 * Represents one category with its app list. The constructor reads the scalar fields with optInt
 * or optString, then turns each object in "apps" into a RecommendAppItem.
 */
package com.ralnevio.recommend.gsonobjects;

import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * 子栏目信息（主要有APP列表数据的填充）
 *
 */
public class RecommendSubColumn {
		/**
		 * Created at declaration and never reassigned, so getApps never returns null; it is empty
		 * when "apps" is missing.
		 */
		private List<RecommendAppItem> apps = new ArrayList<RecommendAppItem>();
		private int id;// 栏目id
		private String catename;// 栏目名称
		private int num;//该栏目支持的默认列表个数
		private String url;//查看更多对应地址
		private int tplid ;// 样式表id
		
		public RecommendSubColumn(JSONObject obj) {
			// The category id uses the key "id", while RecommendMenu reads "cateid".
			id = obj.optInt("id");
			catename = obj.optString("catename");
			num = obj.optInt("num");
			url = obj.optString("url");
			tplid = obj.optInt("tplid");
			JSONArray array = obj.optJSONArray("apps");
			parseApps(array);
		}

		private void parseApps(JSONArray array) {
			if (array == null) {
				return ;
			}

			for (int i = 0; i < array.length(); i++) {
				try {
					// An entry that is not an object throws, is logged and is skipped; the loop
					// goes on with the next index.
					JSONObject child = array.getJSONObject(i);
					if (child != null) {
						RecommendAppItem item = new RecommendAppItem(child);
						apps.add(item);
					}
				} catch (JSONException e) {
					PBLog.i("parseApps failed");
				}
			}
		}

		public int getId() {
			return id;
		}

		public String getCatename() {
			return catename;
		}

		public int getNum() {
			return num;
		}

		public String getUrl() {
			return url;
		}

		public int getTplid() {
			return tplid;
		}

		/**
		 * Returns the live list; RecommendMoreActivity copies its elements with addAll, so later
		 * changes to that activity's list do not touch this one.
		 */
		public List<RecommendAppItem> getApps() {
			return apps;
		}
}
