/*
 * AdRequest subclass that VolleyRequestBase uses to hold ad settings and supply a URL via
 * getGetMethodUrl; getUrl and getEntity return null and getParams defers to AdRequest.
 */
package com.ralnevio.recommend.request;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.ads.AdRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class RecommendLogRequest extends AdRequest {

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public void getParams(Bundle data) {
		super.getParams(data);
	}

	@Override
	public HttpEntity getEntity(Context context)
			throws UnsupportedEncodingException {
		return null;
	}
}
