/*
 * Builds a list of MoreGameListInfo entries from a JSON reply in the constructor, parsing the
 * string twice: once for header values collected in a map, once for the game entries. The header
 * values are then copied into the fields inherited from AdResponse. appId and sid come from the
 * adInfo string of the first game, read as &-separated key=value pairs. Here err defaults to 0,
 * unlike AdResponse.parse, and ori and displayScale are never set.
 */
package com.ralnevio.response;

import android.text.TextUtils;

import com.ralnevio.ads.MoreGameListInfo;
import com.ralnevio.util.PBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameResponse extends AdResponse {

	List<MoreGameListInfo> games = new ArrayList<MoreGameListInfo>();
	private String appId, sid;
	
	public MoreGameResponse(String resultString) {
		loadFromString(resultString);
	}
	
	private void loadFromString(String resultString) {
		if(resultString == null) {
			PBLog.i("ResultString is null");
		}
		HashMap<String, Object> headerValues = parseHeader(resultString);
		// Runs before the null check, so games is always reassigned; it becomes null, not empty,
		// when parsing fails or "result" is false, so getGames can return null.
		games = parseGames(resultString);
		if (headerValues == null) {
			return;
		}
		// parseHeader puts all six keys whenever it returns a map, so these unboxing casts never
		// meet a null.
		result = (Boolean) headerValues.get("result");
		err = (Integer) headerValues.get("err");
		ver = (Integer) headerValues.get("ver");
		plpd = (Integer) headerValues.get("plpd");
		size = (String) headerValues.get("size");
		domain = (String) headerValues.get("domain");
		
		if(games != null && !games.isEmpty()) {
			appId = findParam("appid", games.get(0).adInfo);
			sid = findParam("sid", games.get(0).adInfo);
		}
	}
	
	public List<MoreGameListInfo> getGames() {
		return games;
	}

	public String getAppId() {
		return appId;
	}
	
	public String getSid() {
		return sid;
	}

	private HashMap<String, Object> parseHeader(String resultString) {
		HashMap<String, Object> headerValues = new HashMap<String, Object>();
		// Null or empty input returns null, which makes loadFromString stop before it sets any
		// header field.
		if(TextUtils.isEmpty(resultString)) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject(resultString);

			headerValues.put("result", Boolean.valueOf(json.optBoolean("result")));
			headerValues.put("err", json.optInt("err", 0));
			headerValues.put("ver", json.optInt("ver", 1));
			headerValues.put("plpd", json.optInt("plpd", 3600));
			headerValues.put("size", json.optString("size", "320*50"));
			headerValues.put("domain", json.optString("domain", ""));
			parseMonitor(json.optJSONArray("moninfo"));
		} catch (JSONException e) {
			PBLog.d("List construct failed");
			return null;
		}
		return headerValues;
	}
	
	private List<MoreGameListInfo> parseGames(String resultString) {
		List<MoreGameListInfo> list = new ArrayList<MoreGameListInfo>();
		
		if(TextUtils.isEmpty(resultString)) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject(resultString);
			// A false or absent "result" discards the list even when "datas" has entries.
			if(!json.optBoolean("result")) {
				return null;
			}
			JSONArray arr = json.optJSONArray("datas");
			if(arr == null) {
				return null;
			}
			for(int i = 0; i < arr.length(); i++) {
				JSONObject ad = arr.getJSONObject(i);
				if(ad == null) {
					continue;
				}
				list.add(new MoreGameListInfo(ad));
			}
		} catch (JSONException e) {
			PBLog.d("List construct failed");
			return null;
		}
		
		return list;
	}
	
	/**
	 * Returns the text after the first key= match, so for "appid=12&sid=7" and key "sid" the
	 * result is "7". Matching on the key plus "=" keeps "sid" from matching a "sidx=" parameter.
	 */
	private String findParam(String key, String string) {
		if(key == null || string == null) {
			return null;
		}
		String[] splits = string.split("&");
		for(String param : splits) {
			if(param.startsWith(key+"=")) {
				return param.substring(key.length()+1);
			}
		}
		return null;
	}
}
