package com.ralnevio.v4.checker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralnevio.data.AppInfo;
import com.ralnevio.report.ReportData;
import com.ralnevio.report.ReportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the snapshot of the apps that the user installed as the AppList batch.
 */
public class SnapshotDataChecker extends Checker {
	private final Context context;

	public SnapshotDataChecker(Context context) {
		this.context = context;
	}

	@Override
	protected void check() {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = pi.applicationInfo;
			if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo app = new AppInfo();
			app.pkg = pi.packageName;
			app.apk = ai.sourceDir;
			app.vern = pi.versionName;
			app.verc = pi.versionCode;
			app.appname = String.valueOf(pm.getApplicationLabel(ai));
			app.tms = pi.firstInstallTime;
			apps.add(app);
		}
		ReportManager.getInstance(context).enqueueBatch(ReportData.REPORT_TYPE_APP_INFO, apps.toArray());
	}
}
