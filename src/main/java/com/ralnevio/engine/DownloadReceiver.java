package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralnevio.util.PBLog;

import java.io.File;

class DownloadReceiver extends BroadcastReceiver {
	final DownloadManager manager;

	DownloadReceiver(DownloadManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PBLog.d("AdSdk-DownloadManager", "action:" + intent.getAction());
		if (action.equals(EngineConstants.actionDownloadFinishPending)) {
			String fullPath = intent
					.getStringExtra("full_path");
			String packageName = intent
					.getStringExtra("pkg_name");
			PBLog.d("AdSdk-DownloadManager", "pkgName:" + packageName + ", full_path:"
					+ fullPath);
			if (packageName != null
					&& manager.getInstalledPackageInfo(packageName) != null) {
				Intent intentTmp = manager.packageManager
						.getLaunchIntentForPackage(packageName);
				if (intentTmp != null) {
					manager.context.startActivity(intentTmp);
					return;
				}
			}
			File file = new File(fullPath);
			if (file.exists()) {
				PackageInfo packageInfo = manager.packageManager
						.getPackageArchiveInfo(fullPath, 0);
				if (packageInfo != null) {
					manager.installApk(fullPath);
					return;
				}
			}
		} else if (action.equals(EngineConstants.actionDownloadProgressDismiss)) {
			if (manager.currentRequest == null) {
				return;
			}
		}
	}
}
