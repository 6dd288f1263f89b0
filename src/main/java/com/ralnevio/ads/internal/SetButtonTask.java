/*
 * AsyncTask that builds the owner's status JSON in the background. Back on the UI thread, it
 * passes the JSON percent-encoded to the page's setButton JavaScript function through the owner's
 * view, if one exists.
 */
package com.ralnevio.ads.internal;

import android.net.Uri;
import android.os.AsyncTask;

import com.ralnevio.util.PBLog;

import org.json.JSONObject;

class SetButtonTask extends AsyncTask<String, JSONObject, JSONObject> {
	final AdBase owner;

	SetButtonTask(AdBase moreGameAd) {
		owner = moreGameAd;
	}

	protected JSONObject fetchData(String[] params) {
		return owner.buildStatusJson();
	}

	protected void displayResult(JSONObject status) {
		super.onPostExecute(status);
		if (owner.mView != null) {
			PBLog.d("setButton");
			String url = "javascript:setButton('"
					+ Uri.encode(status.toString()) + "')";
			owner.mView.loadUrl(url);
		}
	}

	@Override
	protected void onPostExecute(JSONObject object) {
		displayResult(object);
	}

	@Override
	protected JSONObject doInBackground(String... p) {
		return fetchData(p);
	}
}
