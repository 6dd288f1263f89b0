/*
 * Runs one offer-wall query on a worker thread. It builds a GET URL from the AdRequest plus
 * optional extra parameters, fetches the reply through HttpRequester, hands any "ad" value to the
 * StringCallback, and logs either a show or an error. In every case it then posts the raw reply,
 * or a fixed failure reply with err 2001 when the request throws PBException, to the owner's
 * handler as AD_RETURN_MORE along with the callback name.
 */
package com.ralnevio.ads.internal;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.StringCallback;
import com.ralnevio.util.PBLog;
import com.ralnevio.http.HttpRequester;

class OfferWallRequest implements Runnable {
	final OfferWallAd owner;
	final AdRequest request;
	final String extraParams;
	final StringCallback callback;
	final String callbackName;

	OfferWallRequest(OfferWallAd offerWallAd,
			AdRequest adRequest, String params,
			StringCallback stringCallback, String name) {
		owner = offerWallAd;
		request = adRequest;
		extraParams = params;
		callback = stringCallback;
		callbackName = name;
	}

	public void run() {
		String response = "";
		String url = request.getUrl()
				+ request.getGetMethodUrl(owner.mContext);
		if (!TextUtils.isEmpty(extraParams))
			url = url + "&" + extraParams;
		try {
			HttpRequester responseManager = HttpRequester
					.getInstance(owner.mContext);
			response = responseManager.request(String.class, url, "GET", null);
			String ad = owner.parseAdResult(response);
			if (!TextUtils.isEmpty(ad)) {
				// onResult runs on this worker thread, not on the UI thread.
				callback.onResult(ad);
				owner.mLogUtil.logShow(6, ad
						+ "&" + extraParams, owner.adData);
			} else {
				String logData = extraParams + "&" + "adtype" + "=" + 6;
				owner.mLogUtil.logError(owner.parseErrorCode(response), "",
						logData);
			}
		} catch (PBException exception) {
			String errmsg = TextUtils.isEmpty(exception.getMessage()) ? ""
					: exception.getMessage();
			PBLog.d(OfferWallAd.TAG, "offerwall get task failed:" + errmsg);
			// The replacement reply parses through parseErrorCode as error 2001.
			response = "{\"result\":false,\"err\":2001,\"ver\":1}";
			String logData = extraParams + "&" + "adtype" + "=" + 6;
			owner.mLogUtil.logError(exception.getErrorCode(),
					exception.getErrorMsg(), logData);
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("result", response);
		bundle.putString("callback", callbackName);
		message.setData(bundle);
		message.what = AdBase.AD_RETURN_MORE;
		owner.mHandler.sendMessage(message);
	}
}
