package com.ralnevio.v4.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnevio.data.DownloadCompleteInfo;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.database.PreDownloadDao;

/**
 * Watches package installs: tells the ads with com.ralnevio.action.installed and marks an
 * installed pre-downloaded app.
 */
public class ConfigManager extends BroadcastReceiver {
	private static ConfigManager instance;
	private final Context context;
	private boolean started;

	private ConfigManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	public void start() {
		if (!started) {
			started = true;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(this, filter);
		}
	}

	public void stop() {
		if (started) {
			started = false;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (intent.getData() == null) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		DownloadCompleteInfo info = new DownloadCompleteDao().findByPackageName(packageName);
		if (info != null && info.adInfo != null && info.adInfo.contains("&pred=1")) {
			new PreDownloadDao().markApkInstalled(info.adInfo);
		}
		Intent installed = new Intent("com.ralnevio.action.installed");
		installed.putExtra("packagename", packageName);
		context.sendBroadcast(installed);
	}
}
