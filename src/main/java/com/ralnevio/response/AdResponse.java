/*
 * Turns an ad server reply in JSON into header fields, an array of AdItem entries and a
 * MonitorInfo, using a fixed default for each absent field. Every AdItem gets this response as its
 * owner, and MoreGameResponse reuses the protected fields and parseMonitor.
 */
package com.ralnevio.response;

import android.text.TextUtils;

import com.ralnevio.v4.monitor.MonitorInfo;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse implements Serializable {
	protected boolean result;
	protected int err;
	protected int ver;
	protected String size;
	protected String ori;
	protected String displayScale;
	protected String domain;
	protected int plpd;
	private AdItem[] ads;
	protected MonitorInfo monitorInfo;


	public void parse(String data) {
		// Null or empty input leaves every field as it was; on a fresh object that means result
		// false, err 0 and ads null.
		if(TextUtils.isEmpty(data)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			result = json.optBoolean("result", false);
			err = json.optInt("err", -1);
			ver = json.optInt("ver", 1);
			size = json.optString("size", "320*50");
			ori = json.optString("ori", "-1");
			displayScale = json.optString("displayscale", "90");
			domain = json.optString("domain", "");
			plpd = json.optInt("plpd", 3600);
			JSONArray adsList = json.optJSONArray("datas");
			// ads stays null when "datas" is missing or empty, so callers of getAds must check for
			// null.
			if(adsList != null && adsList.length() > 0) {
				int count = adsList.length();
				ads = new AdItem[count];
				for(int i = 0; i < count; i++) {
					// getJSONObject throws on an element that is not an object; the catch then
					// leaves the later slots null and parseMonitor is skipped.
					ads[i] = new AdItem(this, adsList.getJSONObject(i));
				}
			}

			parseMonitor(json.optJSONArray("moninfo"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void parseMonitor(JSONArray moninfo) {
		if(monitorInfo != null) {
			monitorInfo = null;
		}
		monitorInfo = new MonitorInfo(moninfo);
		
	}

	public MonitorInfo getMonitorInfo() {
		return monitorInfo;
	}
	public boolean isResult() {
		return result;
	}

	public int getErr() {
		return err;
	}
	public String getSize() {
		return size;
	}

	public String getDomain() {
		return domain;
	}

	public int getPlpd() {
		return plpd;
	}

	public String getDisplayScale(){return displayScale;}
	
	public String getOri() {
		return ori;
	}
	public AdItem[] getAds() {
		return ads;
	}
}
