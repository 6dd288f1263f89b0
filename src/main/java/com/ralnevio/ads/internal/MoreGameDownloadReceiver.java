/*
 * Turns three download broadcasts into page updates for a MoreGameAd. Each carries a package name,
 * which is wrapped in a one-key JSON object and passed to the page's setButton function through
 * the owner's web view. The key tells the page the state: "download" when a download finished,
 * "downing" when one started, and "installed" after an install. After the finished and installed
 * cases, the owner's client, if present, is set back to the owner as status listener and told to
 * reload the package list and downloaded apps. A started download does not trigger that reload.
 */
package com.ralnevio.ads.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnevio.util.PBLog;

import org.json.JSONException;
import org.json.JSONObject;

class MoreGameDownloadReceiver extends BroadcastReceiver {
	final MoreGameAd owner;

	MoreGameDownloadReceiver(MoreGameAd moreGameAd) {
		super();
		owner = moreGameAd;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts without an action are ignored, so the equals checks below never see null.
		if (action == null)
			return;
		PBLog.d(MoreGameAd.TAG, "receiver broadcast:" + action);
		if (action.equals("com.ralnevio.action.download_finish")) {
			String packagename = intent.getStringExtra("packagename");
			PBLog.d(MoreGameAd.TAG, "packagename:" + packagename);
			// An empty or missing package name ends handling, so neither the page nor the client
			// is touched.
			if (TextUtils.isEmpty(packagename))
				return;
			if (owner.mView != null) {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("download", packagename);
				} catch (JSONException e) {
				}
				// Uri.encode percent-escapes the JSON's braces, double quotes and colons, so
				// {"download":"x"} reaches setButton as %7B%22download%22%3A%22x%22%7D.
				String url = "javascript:setButton('"
						+ Uri.encode(jobj.toString()) + "')";
				owner.mView.loadUrl(url);
				PBLog.d(MoreGameAd.TAG, url);
			}
			if (owner.mClient != null) {
				owner.mClient.setStatusListener(owner);
				owner.mClient.loadPackageList();
				owner.mClient.loadDownloadedApps();
			}

		} else if (action.equals("com.ralnevio.action.start_download")) {
			String packagename = intent.getStringExtra("packagename");
			PBLog.d("xdebug", "ACTION_START_DOWNLOAD packagename:" + packagename);
			if (TextUtils.isEmpty(packagename))
				return;
			if (owner.mView != null) {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("downing", packagename);
				} catch (JSONException e) {
				}
				String url = "javascript:setButton('"
						+ Uri.encode(jobj.toString()) + "')";
				owner.mView.loadUrl(url);
			}
		} else if (action.equals("com.ralnevio.action.installed")) {
			String packagename = intent.getStringExtra("packagename");
			PBLog.d(MoreGameAd.TAG, "packagename:" + packagename);
			if (TextUtils.isEmpty(packagename))
				return;
			if (owner.mView != null) {
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("installed", packagename);
				} catch (JSONException e) {
				}
				String url = "javascript:setButton('"
						+ Uri.encode(jobj.toString()) + "')";
				owner.mView.loadUrl(url);
				PBLog.d(MoreGameAd.TAG, url);
			}
			if (owner.mClient != null) {
				owner.mClient.setStatusListener(owner);
				owner.mClient.loadPackageList();
				owner.mClient.loadDownloadedApps();
			}
		}
	}
}
