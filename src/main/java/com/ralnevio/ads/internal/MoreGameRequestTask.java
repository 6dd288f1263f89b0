/*
 * Runs a more-games GET request on a background thread. The response, or a fixed error JSON, is
 * posted with the page callback name to the owning ad's handler as AD_RETURN_MORE.
 */
package com.ralnevio.ads.internal;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.http.HttpRequester;
import com.ralnevio.util.PBLog;

/**
 * <br>
 * 功能简述:更多游戏请求网络的线程
 * <br>
 */
class MoreGameRequestTask implements Runnable {
	final AdBase owner;
	final AdRequest request;
	final String query;
	final String extraQuery;
	final String callback;
	
	MoreGameRequestTask(AdBase impl, AdRequest adRequest, String param,
			String extraStr, String callbackStr) {
		owner = impl;
		request = adRequest;
		query = param;
		extraQuery = extraStr;
		callback = callbackStr;
	}

	@Override
	public void run() {
		// 请求url
		String url = request.getUrl() + request.getGetMethodUrl(owner.mContext);
		if (!TextUtils.isEmpty(query)) {
			url = url + "&" + query;
		}
		if (!TextUtils.isEmpty(extraQuery)) {
			url = url + "&" + extraQuery;
		}

		// 请求更多游戏
		String result = null;
		try {
			result = HttpRequester.getInstance(owner.mContext).request(
					String.class, url, "GET", null);
		} catch (Exception e) {
			PBLog.d(AdBase.TAG, "moregame getmore failed:" + (TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage()));
			// On any exception a fixed failure JSON is used instead, so the handler always
			// receives a result to pass to the page callback.
			result = "{\"result\":false,\"err\":2001,\"ver\":1}";
		}

		// 将返回信息通过handler通知
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("result", result);
		data.putString("callback", callback);
		msg.setData(data);
		msg.what = AdBase.AD_RETURN_MORE;
		owner.mHandler.sendMessage(msg);
	}
}
