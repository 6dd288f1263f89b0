/*
 * Base for request builders: subclasses return query pairs from genParametersMap, and
 * genRequestUrl joins a params string, those pairs and a URL into one address. The constructor
 * configures an internal RecommendLogRequest with ad type 3 and RecommendUtils' publisher, version
 * and placement values, and both request factories take their URL from its getGetMethodUrl using
 * the stored context.
 */
package com.ralnevio.recommend.request;

import android.content.Context;

import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.util.PBLog;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public abstract class VolleyRequestBase {

	private Context mContext;
	private RecommendLogRequest mBase;

	public VolleyRequestBase(Context context) {
		mContext = context;
		PBLog.i("VolleyRequestBase");

		mBase = new RecommendLogRequest();

		mBase.setAdType(3);
		mBase.setPublisherID(RecommendUtils.getPublisherID());
		mBase.setAppVersion(RecommendUtils.getAppVersion());
		mBase.setPlacementID(RecommendUtils.getPlaceID());
	}

	public PageRequest genGetRequest(String params,
			Listener<JSONObject> responseListener,
			ErrorListener erroListener) {
		PBLog.i("VolleyRequestBase.genGetRequest");
		// method 0: GET
		return new PageRequest(0, genRequestUrl(params,
				mBase.getGetMethodUrl(mContext)), null, responseListener,
				erroListener);
	}

	public JsonObjectRequest genPostRequest(
			String params, JSONObject jsonRequest,
			Listener<JSONObject> responseListener,
			ErrorListener erroListener) {
		PBLog.i("VolleyRequestBase.genPostRequest");
		// method 1: POST
		return new JsonObjectRequest(1,
						genRequestUrl(params, mBase.getGetMethodUrl(mContext)),
						jsonRequest, responseListener, erroListener);
	}

	public String genRequestUrl(String params, String url) {
		PBLog.i("VolleyRequestBase.genRequestUrl");
		StringBuilder builder = new StringBuilder();
		Map<String, Object> postMap = genParametersMap();

		builder.append(params);
		if (postMap != null) {
			for (String key : postMap.keySet()) {
				builder.append("&").append(key).append("=")
						.append(postMap.get(key));
			}
		}

		if (params != null && params.contains("?")) {
			// When params already has a query, replaceFirst(".?") swaps whatever the url's first
			// character is for "&", and no "?" is inserted.
			builder.append(url.replaceFirst(".?", "&"));
		} else if (url.startsWith("?")) {
			// The url's query goes after the map's pairs, whose first "&" becomes the query start.
			return builder.append(url.replaceFirst(".?", "&")).toString().replaceFirst("&", "?");
		} else {
			return builder.append(url).toString().replaceFirst("&", "?");
		}

		return builder.toString();
	}

	public Map<String, Object> genParametersMap() {
		return null;
	}
}
