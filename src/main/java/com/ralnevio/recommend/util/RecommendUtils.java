/*
 * Static helpers for a recommended-apps screen: they build ad-tracking and download query strings,
 * format sizes, make drawables from asset files and in code, check network, install and download
 * state, and start, install or download a recommended app. The module state (publisher ID, app
 * version, place ID) is set by init or loadOriginalRecommend and read by the ad-info builders, so
 * those builders produce empty values until one of them runs. A click on an item goes through
 * downloadClickProgress, which opens the installed app, installs a finished APK, or queues a
 * download through DownloadClient.
 */
package com.ralnevio.recommend.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.recommend.RecommendActivity;
import com.ralnevio.recommend.gsonobjects.RecommendAppDetail;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.LogUtil;
import com.ralnevio.database.DownloadDao;
import com.ralnevio.database.DownloadDetailDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

public class RecommendUtils
{

	/**
	 * Sent as the adtype query value by the two ad-info builders below.
	 */
	public static final int ADTYPE_MARKET_REC_AD = 3;
	public static final int ADTYPE_MARKET_REC_APP = 3;

	// request error
	public static final int ERROR_NETWORK_TIMEOUT = 2001;

	public static final int ERROR_DATAERROR = 2002;

	public static final String DATA_URL = "url";

	public static final String DATA_SEQUENCE = "seq";

	public static final String DATA_PACKAGE_NAME = "package";

	public static final String DATA_PROGRESS = "progress";

	public static final String DATA_COLUMN_NAME = "column_name";

	public static final String DATA_HTTP_FLAG = "http";

	/**
	 * Byte units used by getAppSize to choose a unit.
	 */
	public static final int SIZE_KB = 1024;

	public static final int SIZE_MB = 1024 * 1024;

	public static final int SIZE_GB = 1024 * 1024 * 1024;

	/**
	 * Keeps one decimal place, so 1.5 KB prints as "1.5".
	 */
	public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#.0");

	public static final int TEMPLETE_CUSTOM = 1;

	public static final int TEMPLETE_BOARD = 2;

	/**
	 * Download status codes stored on a RecommendAppItem and returned by isDownloading.
	 */
	public static final int DOWNLOAD_NULL = 0; // 可下载

	public static final int DOWNLOAD_WAITING = 1; // 等待

	public static final int DOWNLOAD_DOWNLOADING = 2; // 下载中

	public static final int DOWNLOAD_COMPLETED = 3; // 下载完成

	public static final int DOWNLOAD_INSTALL_COMPLATED = 4; // 下载完成-安装完

	/**
	 * Module-wide values read by the ad-info builders; empty until init or loadOriginalRecommend
	 * sets them.
	 */
	private static String sPID = "";

	private static String sVersion = "";

	private static String sPlaceID = "";

	/**
	 * Appends adtype, pid, appv and placeid to the item's ad info; a null item gives "".
	 */
	public static String genRecommendAdInfor (RecommendAppItem item)
	{
		if (item == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append(item.getAdInfo());
		builder.append("&adtype=" + ADTYPE_MARKET_REC_AD);
		builder.append("&pid=" + getPublisherID());
		builder.append("&appv=" + getAppVersion());
		builder.append("&placeid=" + getPlaceID());
		return builder.toString();
	}

	public static String genRecommendDetailAdInfor (RecommendAppDetail detail)
	{
		if (detail == null)
			return "";
		StringBuilder builder = new StringBuilder();
		builder.append(detail.getAdInfo());
		builder.append("&adtype=" + ADTYPE_MARKET_REC_APP);
		builder.append("&pid=" + getPublisherID());
		builder.append("&appv=" + getAppVersion());
		builder.append("&placeid=" + getPlaceID());
		return builder.toString();
	}

	public static String genDownloadUrlInfor (String url, String packageName,
			int versionCode)
	{
		String appUrl = url + "#pkg=" + packageName + "&dlappv="
				+ versionCode;
		return appUrl;
	}

	/**
	 * Picks the largest unit the size reaches, e.g. 512 gives "512B", 1536 gives 1536/1024 = 1.5
	 * and "1.5KB", and 3145728 gives "3.0MB".
	 */
	public static String getAppSize (int installAppSize)
	{
		StringBuilder builder = new StringBuilder();

		if (installAppSize / SIZE_KB < 1) {
			builder.append(installAppSize).append("B");
		} else if (installAppSize / SIZE_MB < 1) {
			builder.append(SIZE_FORMAT.format((double) installAppSize
					/ (double) SIZE_KB)).append("KB");
		} else if (installAppSize / SIZE_GB < 1) {
			builder.append(SIZE_FORMAT.format((double) installAppSize
					/ (double) SIZE_MB)).append("MB");
		} else {
			builder.append(SIZE_FORMAT.format((double) installAppSize
					/ (double) SIZE_GB)).append("GB");
		}

		return builder.toString();
	}

	/**
	 * Decodes an asset file into a drawable and returns null if the open or the decode throws.
	 */
	public static Drawable getDrawable (Context context, String filePath)
	{
		Drawable tmp = null;
		AssetManager am = context.getAssets();
		try {
			InputStream in = am.open(filePath);
			Drawable bit = BitmapDrawable.createFromStream(in, null);
			in.close();
			tmp = bit;
			bit = null;
		} catch (Exception e) {
			tmp = null;
		}
		am = null;
		return tmp;
	}

	/**
	 * Returns a nine-patch only when the asset's bitmap carries a valid nine-patch chunk;
	 * otherwise, or on any exception, returns null. Padding is an empty Rect.
	 */
	public static NinePatchDrawable getNinePatchDrawable (Context context,
			final String name)
	{
		AssetManager am = context.getAssets();

		try {
			Bitmap bmp = BitmapFactory
					.decodeStream(am.open(name));
			byte[] chunk = bmp.getNinePatchChunk();

			if (NinePatch.isNinePatchChunk(chunk) == false) {
				return null;
			}

			return new NinePatchDrawable(bmp, chunk, new Rect(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Drawable getSelectorDrawable (Context context,
			String resName, String pressName)
	{
		// Order matters: the state list uses the first matching entry, and the empty state set
		// matches every state, so the pressed entry must be added first.
		StateListDrawable stateDrawable = new StateListDrawable();
		Drawable resId = getDrawable(context, resName);
		Drawable pressId = getDrawable(context, pressName);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressId);
		stateDrawable.addState(new int[] {},
				resId);
		return stateDrawable;
	}

	public static Drawable getNinePatchSelectorDrawable (Context context,
			Drawable normalId, Drawable pressId)
	{
		StateListDrawable stateDrawable = new StateListDrawable();
		Drawable resId = normalId;
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressId);
		stateDrawable.addState(new int[] {},
				resId);
		return stateDrawable;
	}

	/**
	 * Sizes are in dp scaled by screen density, e.g. 60 dp at density 2.0 gives 120 px.
	 */
	public static int getBtnWidth (Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = (int) (60 * dm.density);
		return width;
	}

	public static int getBtnHeight (Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = (int) (26 * dm.density);
		return height;
	}

	public static int getBoardBtnHeight (Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = (int) (24 * dm.density);
		return height;
	}

	public static int getThirdFontSize (int textSize)
	{
		int titleSize = 10;
		return titleSize;
	}

	/**
	 * True only when the active network is connected and its type is Wi-Fi.
	 */
	public static boolean isWIFINetwork (Context context)
	{
		boolean isWifi = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null
					&& activeNetwork.isConnected()) {
				// connected to wifi
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}
		}
		cm = null;
		return isWifi;
	}

	/**
	 * Creates a cancelable dialog only when none is passed in, so the caller must keep the
	 * returned reference and reuse it.
	 */
	public static ProgressDialog showLoadingDialog (ProgressDialog dialog,
			Activity owner)
	{
		if (dialog == null) {
			dialog = ProgressDialog.show(owner, "", "加载中...");
			dialog.setCancelable(true);
		}
		return dialog;
	}

	/**
	 * Always returns null so the caller can clear its reference in one assignment; an
	 * IllegalArgumentException from dismiss is swallowed.
	 */
	public static ProgressDialog closeDialog (ProgressDialog dialog)
	{
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		}
		return null;
	}

	/**
	 * Returns null for an empty package name, when the package has no launch intent, or when no
	 * activity resolves that intent.
	 */
	public static Intent getStartIntent (Context context, String packageName)
	{
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			List<ResolveInfo> list = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			if (list != null && list.size() > 0) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Maps a download URL to a file in the download folder on external storage, named by the URL's
	 * decoded last path segment, e.g. ".../b%20c.apk" becomes "b c.apk". Returns null when the
	 * canonical path falls outside that folder or cannot be resolved.
	 */
	private static File getDownloadFile (String downloadUrl)
	{
		File path = new File(Environment.getExternalStorageDirectory()
				+ File.separator + EngineConstants.downloadPath);
		File file = new File(path + File.separator
				+ Uri.decode(Uri.parse(downloadUrl).getLastPathSegment()));
		try {
			String base = path.getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(base + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public static boolean isDownloaded (Context context, String downloadUrl)
	{
		if (TextUtils.isEmpty(downloadUrl)) {
			return false;
		}
		File file = getDownloadFile(downloadUrl);
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			// 还得判断.temp文件是否存在
			File tempFile = new File(file.getPath() + ".temp");
			if (tempFile.exists()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks only that the target file exists and does not look for a ".temp" file.
	 */
	public static boolean isDownloaded (Context context, String downloadUrl,
			int versionCode)
	{
		if (TextUtils.isEmpty(downloadUrl)) {
			return false;
		}
		File file = getDownloadFile(downloadUrl);
		return file != null && file.exists();
	}

	/**
	 * Returns DOWNLOAD_NULL when the package has no download row, DOWNLOAD_DOWNLOADING when the
	 * first row's id has detail rows, and DOWNLOAD_WAITING otherwise.
	 */
	public static int isDownloading (String packageName)
	{
		int downloadId = -1;
		Cursor cursor = new DownloadDao().queryByPackageName(packageName);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			downloadId = cursor.getInt(cursor
					.getColumnIndex("id"));
			cursor.close();
		} else {
			if (cursor != null) cursor.close();
			return DOWNLOAD_NULL;
		}
		Cursor detailCursor = new DownloadDetailDao()
				.queryByDownloadId(downloadId);
		int count = detailCursor == null ? 0 : detailCursor.getCount();
		if (detailCursor != null) detailCursor.close();
		if (count > 0) {
			return DOWNLOAD_DOWNLOADING;
		}
		return DOWNLOAD_WAITING;
	}

	/**
	 * Builds a rounded progress bar with a light gray background and two left-clipped layers that
	 * share one green shape. The layer ids let a progress bar find its background, secondary and
	 * primary layers, and the primary layer is drawn last, on top.
	 */
	public static LayerDrawable getProgressLayerListDrawable (Context context)
	{
		int PROGRESS_BAR_CORNER_RADIUS = 4;
		float r = PROGRESS_BAR_CORNER_RADIUS;
		float[] outerRadii = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable backgroundShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, null, null));
		backgroundShape.getPaint().setColor(Color.LTGRAY);
		
		ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, null, null));
		progressShape.getPaint().setColor(0xFF3BAA24);
		ClipDrawable progress = new ClipDrawable(progressShape,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable sceondProgress = new ClipDrawable(progressShape,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		Drawable[] drawables = new Drawable[] { backgroundShape, progress,
				sceondProgress };

		LayerDrawable bar = new LayerDrawable(drawables);
		bar.setId(0, android.R.id.background);
		bar.setId(1, android.R.id.secondaryProgress);
		bar.setId(2, android.R.id.progress);
		return bar;
	}

	public static String encodeUrl (String url)
	{
		if (url == null || url.length() <= 0) {
			return url;
		}
		String fileName = url
				.substring(url.lastIndexOf(File.separator) + 1);
		String prefix = url.replace(fileName, "");
		fileName = URLEncoder.encode(fileName);
		fileName = fileName.replace("+", "%20");
		fileName = fileName.trim();
		return prefix + fileName;
	}

	public static String getPublisherID ()
	{
		return sPID;
	}

	public static String getAppVersion ()
	{
		return sVersion;
	}

	public static String getPlaceID ()
	{
		return sPlaceID;
	}

	/**
	 * Sets the values read by the ad-info builders.
	 */
	public static void init (String pid, String version, String placeID)
	{
		sPID = pid;
		sVersion = version;
		sPlaceID = placeID;
	}

	/**
	 * Shows a toast and stops when there is no network. Otherwise it sets up device info,
	 * registers the download client, reads this app's version name, stores the publisher ID, and
	 * starts the given activity or RecommendActivity by default. A missing package leaves the
	 * version unchanged.
	 */
	public static void loadOriginalRecommend (Context context, String pid,
			Class<?> originActivity)
	{
		if (!AppUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前网络不可用，请检查网络连接后重试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceInfo.init(context, "");
		DownloadClient downloadClient = DownloadClient.getInstance(context,
				new RecommendLogic().getMainHandler());
		downloadClient.register(context);
		try {
			sVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {

		}
		sPID = pid;
		Class<?> classToLaunch = originActivity == null ? RecommendActivity.class
				: originActivity;
		Intent intent = new Intent(context, classToLaunch);
		intent.putExtra("publisherID", pid);
		intent.putExtra("appversion", sVersion);
		// NEW_TASK lets a context that is not an activity start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Scales by half the density, e.g. size 40 at density 3.0 gives 60.
	 */
	public static int getDensitySize (int size, float density)
	{
		return (int) (size * density / 2.0);
	}

	/**
	 * Adds a spacer 32 px high; a belowViewId of -1 adds no BELOW rule. The params are
	 * RelativeLayout ones.
	 */
	public static void addEmptyPaddingView (Context context, ViewGroup v,
			int belowViewId)
	{
		View paddingView = new View(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 32);
		if (belowViewId != -1) {
			params.addRule(RelativeLayout.BELOW, belowViewId);
		}
		paddingView.setLayoutParams(params);
		v.addView(paddingView);
	}

	/**
	 * Draws a line shape with a stroke of width 0 in the given color, dashed by DashWidth and
	 * DashGap.
	 */
	public static Drawable genDashLine (int color, int height, float DashWidth,
			float DashGap)
	{
		GradientDrawable shapelayer = new GradientDrawable();
		shapelayer.setShape(GradientDrawable.LINE);
		shapelayer.setSize(LayoutParams.MATCH_PARENT, height); // 设置宽高
		shapelayer.setColor(color); // 设置背景颜色
		shapelayer.setStroke(0, color, DashWidth, DashGap); // 设置线的宽度和样式
		return shapelayer;
	}

	/**
	 * Sends a click event with fixed event, click-type and source parameters plus the item's ad
	 * info.
	 */
	public static void sendClickLog (Context context, String adInfo)
	{
		LogUtil.getInstance(context).sendLog(0L, "&evt=10&clicktype=1&sf=7", adInfo);
	}

	/**
	 * Does nothing if the file is missing; otherwise opens the APK with the package-archive MIME
	 * type in a new task.
	 */
	public static void startInstallActivity (Context context, File file)
	{
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	/**
	 * Handles a click on an item's download button. It returns false only when a new download was
	 * just queued; every other path returns true.
	 */
	public static boolean downloadClickProgress (Context ctx, TextView name,
			RecommendAppItem item)
	{
		if (item == null) {
			return true;
		}
		int length = name.length();
		// Text ending in "%" means a download is showing progress, so the click is ignored.
		if ("%".equals(name.getText().subSequence(length - 1, length))) {
			return true;
		}
		Intent startIntent = getStartIntent(ctx, item.getPackname());
		// An installed app is opened and the item is marked as installed.
		if (startIntent != null) {
			ctx.startActivity(startIntent);
			item.setDownloadStatus(DOWNLOAD_INSTALL_COMPLATED);
			return true;
		}

		// A finished download is logged and sent to the installer.
		if (isDownloaded(ctx, item.getDownurl())) {
			item.setDownloadStatus(DOWNLOAD_COMPLETED);
			sendClickLog(ctx, genRecommendAdInfor(item));
			File file = getDownloadFile(item.getDownurl());
			if (file != null) {
				RecommendUtils.startInstallActivity(ctx, file);
			}
		} else {
			sendClickLog(ctx, genRecommendAdInfor(item));
			// Only the idle label "下载" is switched to the waiting label; other labels stay as they
			// are.
			if (name != null && name.getText().toString().equals("下载")) {
				name.setText("等待中");
			}
			DownloadClient downloadClient = DownloadClient.getInstance(ctx,
					new RecommendLogic().getMainHandler());
			// The URL carries package and version in its fragment, and the log info adds "&sf=7".
			downloadClient.requestDownload(RecommendUtils.genDownloadUrlInfor(
					item.getDownurl(), item.getPackname(),
					item.getVersionCode()),
					RecommendUtils.genRecommendAdInfor(item) + "&sf=7");
			item.setDownloadStatus(RecommendUtils.DOWNLOAD_WAITING);
			return false;
		}
		return true;
	}
}
