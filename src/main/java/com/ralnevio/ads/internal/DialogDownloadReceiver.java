/*
 * Relays download broadcasts to the more-games dialog's page. Each of the three handled actions
 * needs a non-empty packagename extra and calls the page's setButton with URL-encoded JSON keyed
 * download, downing or installed. Finish and installed broadcasts also make the dialog ad reload
 * its package and downloaded-app lists, whose results come back through MoreGameDialogAd's
 * StatusListener methods. The dialog ad's view and client are each checked for null before use.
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

class DialogDownloadReceiver extends BroadcastReceiver {
	
	final MoreGameDialogAd moreGame;
	
	DialogDownloadReceiver(MoreGameDialogAd moreGame){
		this.moreGame = moreGame;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action == null){
			return;
		}

		// Actions other than the three below are logged and ignored.
		PBLog.d(MoreGameDialogAd.logTag, "receiver broadcast:" + action);
		if(action.equals("com.ralnevio.action.download_finish")){
			String pName = intent.getStringExtra("packagename");

			PBLog.d(MoreGameDialogAd.logTag, "packagename:" + pName);
			if(TextUtils.isEmpty(pName)){
				return;
			}

			if(moreGame.mView != null){
				// Example: packagename com.x becomes {"download":"com.x"}, passed as
				// setButton('%7B%22download%22%3A%22com.x%22%7D').
				JSONObject json = new JSONObject();
				try {
					json.put("download", pName);
				} catch (JSONException e) {
				}
				String js = "javascript:setButton('" + Uri.encode(json.toString()) +"')";
				moreGame.mView.loadUrl(js);
				PBLog.d(MoreGameDialogAd.logTag, js);
			}

			// The dialog ad is set as listener before loading, so the results post
			// SetButtonRunnable on its handler.
			if(moreGame.mClient != null){
				moreGame.mClient.setStatusListener(moreGame);
				moreGame.mClient.loadPackageList();
				moreGame.mClient.loadDownloadedApps();
			}
		} else if(action.equals("com.ralnevio.action.start_download")){
			String pName = intent.getStringExtra("packagename");
			PBLog.d("xdebug", "ACTION_START_DOWNLOAD packagename:" + pName);
			if(TextUtils.isEmpty(pName)){
				return;
			}
			if(moreGame.mView != null){
				JSONObject json = new JSONObject();
				try {
					json.put("downing", pName);
				} catch (JSONException e) {
				}
				String js = "javascript:setButton('" + Uri.encode(json.toString()) +"')";
				moreGame.mView.loadUrl(js);
			}
		} else if(action.equals("com.ralnevio.action.installed")){
			String pName = intent.getStringExtra("packagename");

			PBLog.d(MoreGameDialogAd.logTag, "packagename:" + pName);
			if(TextUtils.isEmpty(pName)){
				return;
			}

			if(moreGame.mView != null){
				JSONObject json = new JSONObject();
				try {
					json.put("installed", pName);
				} catch (JSONException e) {
				}
				String js = "javascript:setButton('" + Uri.encode(json.toString()) +"')";
				moreGame.mView.loadUrl(js);
				PBLog.d(MoreGameDialogAd.logTag, js);
			}

			if(moreGame.mClient != null){
				moreGame.mClient.setStatusListener(moreGame);
				moreGame.mClient.loadPackageList();
				moreGame.mClient.loadDownloadedApps();
			}
		}
	}
}
