package com.ralnevio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;

import com.ralnevio.ads.internal.ApkInfo;
import com.ralnevio.database.DatabaseManager;
import com.ralnevio.engine.EngineConstants;

import java.io.File;
import java.io.InputStream;

/**
 * Device, storage, package and asset helpers shared by the SDK.
 */
public class AppUtils {

	/** A drawable from the SDK's assets; a compiled nine-patch comes back as a NinePatchDrawable. */
	public static Drawable loadDrawable(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			try {
				return Drawable.createFromStream(in, asset);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			PBLog.w("AppUtils", "asset not found: " + asset);
			return null;
		}
	}

	/**
	 * The match is by name alone, whatever the namespace. Null attrs or an absent name give null.
	 */
	private static String getAttribute(String name, AttributeSet attrs) {
		if (attrs == null) {
			return null;
		}
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (name.equals(attrs.getAttributeName(i))) {
				return attrs.getAttributeValue(i);
			}
		}
		return null;
	}

	/** The layout attribute's value; a missing one is null, or an error when required. */
	public static String getStringAttribute(String name, Context context, AttributeSet attrs, boolean required)
			throws Exception {
		String value = getAttribute(name, attrs);
		if (value == null && required) {
			throw new Exception("attribute " + name + " is missing");
		}
		return value;
	}

	public static boolean getBooleanAttribute(String name, Context context, AttributeSet attrs) {
		// A missing attribute reads as false; only "true", in any case, gives true.
		return Boolean.parseBoolean(getAttribute(name, attrs));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Off Wi-Fi a cached app is offered for download rather than shown as already downloaded. */
	public static boolean isPromptDownload(Context context) {
		return !isWifi(context);
	}

	public static boolean isTablet(Context context) {
		// Size values are ordered, so this counts both large and extra-large screens as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isRooted(Context context) {
		// The device counts as rooted as soon as an su file exists in any of these folders.
		// Nothing is run.
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage folder, or null when there is none. */
	public static String getSdcardDirectory() {
		if (!isSdCardAvailable()) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		// Also null when the folder is absent and cannot be created.
		return dir.exists() || dir.mkdirs() ? dir.getAbsolutePath() : null;
	}

	/** The one folder of downloaded APKs and pre-downloaded images. */
	public static String getDownloadDir() {
		// The mount state is not checked here, and the path is returned whether or not mkdirs
		// succeeds.
		File dir = new File(Environment.getExternalStorageDirectory(), EngineConstants.downloadPath);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Pre-downloaded images are kept beside the APKs. */
	public static String getCacheDirectory() {
		return getDownloadDir();
	}

	public static boolean hasEnoughSpace(long size) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The free space must be strictly larger than size; an equal amount counts as not enough.
		return stat.getAvailableBytes() > size;
	}

	public static String getApkPackageName(File apk, Context context) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		return info == null ? null : info.packageName;
	}

	public static ApkInfo getApkInfo(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
		ApkInfo app = new ApkInfo();
		// An archive that cannot be read gives an empty ApkInfo, not null.
		if (info != null) {
			ApplicationInfo ai = info.applicationInfo;
			// Pointing both source paths at the archive lets the package manager load the icon and
			// label of an APK that is not installed.
			ai.sourceDir = apk.getAbsolutePath();
			ai.publicSourceDir = apk.getAbsolutePath();
			app.packageName = info.packageName;
			app.url = Uri.fromFile(apk).toString();
			app.icon = pm.getApplicationIcon(ai);
			app.text = String.valueOf(pm.getApplicationLabel(ai));
		}
		return app;
	}

	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// Needed because context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The download record goes once its APK is complete; the completed-downloads table keeps it. */
	public static boolean shouldRemoveRecord() {
		return true;
	}

	/** Whether the report database is open. */
	public static boolean isEnabled() {
		return DatabaseManager.getInstance().getDatabase() != null;
	}
}
