/*
 * Volley JSON request whose only header, DEVICE-KEY, comes from SecureHelper given a context and
 * the URL's time value. That value is parsed once in the constructor, while the header is rebuilt
 * on each getHeaders call with the context last passed to setContext, or null if setContext was
 * never called.
 */
package com.ralnevio.recommend.request;

import android.content.Context;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.PBLog;
import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PageRequest extends JsonObjectRequest {

	Context mContext;
	String time;

	public PageRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		time = parseUrlforTime(url);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("DEVICE-KEY",
				SecureHelper.generateKeyHex(mContext, time));
		return headers;

	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	private String parseUrlforTime(String url) {
		if (url == null) {
			return null;
		}
		String[] urls = url.split("&");
		for (String s : urls) {
			if (s.startsWith("time=")) {
				s = s.substring("time".length() + 1);
				PBLog.i("dkeytime = " + s);
				return s;
			}
		}
		return null;
	}
}
