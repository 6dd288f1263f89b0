/*
 * Runs on the downloader's one-thread executor. It downloads each non-empty url in a JSON array of
 * objects and marks the pre-download record's resources as downloaded only when every attempted
 * url succeeded.
 */
package com.ralnevio.engine;

import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.database.PreDownloadDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Batch download of pre-download resources.
 */
class ResourceDownloadTask implements Runnable {
	final String jsonUrls;
	final ResourceDownloader downloader;
	final long id; 
	ResourceDownloadTask(ResourceDownloader downloader, String jsonUrls, long id) {
		this.downloader = downloader;
		this.jsonUrls = jsonUrls;
		this.id = id;
	}
	
	/*	 
	 * Input content:
	 * [{url:""},...]
	 */
	@Override
	public void run() {
		try {
			JSONArray urlArray = new JSONArray(jsonUrls);
			boolean allReady = true;
			for (int i = 0; i < urlArray.length(); i++) {
				JSONObject urlObj = (JSONObject) urlArray.get(i);
				String urlStr = urlObj.optString("url");
				if (!TextUtils.isEmpty(urlStr)) {
					boolean resourceReady = false;
					// Each url gets up to three attempts; once one succeeds, the remaining
					// iterations skip the call.
					for (int tryTime = 0; tryTime < 3; tryTime ++) {
						if (!resourceReady) {
							resourceReady = downloader.downloadResource(id, urlStr);
							PBLog.d(ResourceDownloader.TAG, "download res:" + resourceReady);
						}
					}
					// One failed url makes allReady false for the whole batch, so the record is
					// not marked. An array with no usable urls leaves it true, and the record is
					// marked.
					allReady &= resourceReady;
				}
			}
			if (allReady) {
				PBLog.d(ResourceDownloader.TAG, "finish download pre res.");
				int n = new PreDownloadDao().markResDownloadedById(id);
				PBLog.d(ResourceDownloader.TAG, "update pre db:" + n);
			}
		} catch (JSONException e) {
	
		}
	}
}
