package com.ralnevio.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnevio.engine.DownloadClient;
import com.ralnevio.report.ReportData;
import com.ralnevio.v4.params.ApiRequest;
import com.ralnevio.v4.request2.UrlConfig;

/**
 * Builds the SDK's reports (pid, appv, placeid, adtype, evt and the given info) and hands them to
 * the report pipeline of the download service.
 */
public class LogUtil {
	private static LogUtil instance;
	private final Context context;
	private String pid = "";
	private String appv = "";
	private String placeid = "";

	private LogUtil(Context context) {
		// The application context is kept, so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context fixes the instance; later contexts are ignored until release.
	 */
	public static synchronized LogUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LogUtil(context);
		}
		return instance;
	}

	public void release() {
		synchronized (LogUtil.class) {
			// The shared instance is cleared only if it is still this one, so releasing an old
			// instance leaves a newer one in place.
			if (instance == this) {
				instance = null;
			}
		}
	}

	public void setAppInfo(String pid, String appv, String placeid) {
		// Null values become empty strings, so the url never shows "null".
		this.pid = pid == null ? "" : pid;
		this.appv = appv == null ? "" : appv;
		this.placeid = placeid == null ? "" : placeid;
	}

	/** A click, with the time since the ad was shown. */
	public void logClick(long duration, String info, String extra) {
		send(-1, ApiRequest.EVENT_TYPE_CLICK, join("dur=" + duration, info, extra), ReportData.REPORT_TYPE_AD_CLICK);
	}

	/** A display of the page at url. */
	public void logShow(int adType, String url, String info) {
		send(adType, ApiRequest.EVENT_TYPE_DISPLAY_SUCCESS, join(encoded("url", url), info),
				ReportData.REPORT_TYPE_AD_SHOW);
	}

	public void logLoadTime(String url, long time, int adType) {
		send(adType, ApiRequest.EVENT_TYPE_LOAD_RESOURCE_TIME, join("dur=" + time, encoded("url", url)),
				ReportData.REPORT_TYPE_AD_REQUEST);
	}

	public void logRequest(int adType) {
		send(adType, ApiRequest.EVENT_TYPE_REQUEST, null, ReportData.REPORT_TYPE_AD_REQUEST);
	}

	public void logError(int code, String msg, String info) {
		send(-1, ApiRequest.EVENT_TYPE_REQUEST_ERROR, join("err=" + code, encoded("errs", msg), info),
				ReportData.REPORT_TYPE_AD_REQUEST);
	}

	public void logError(int evt, int adType, int code, String msg) {
		send(adType, evt, join("err=" + code, encoded("errs", msg)), ReportData.REPORT_TYPE_AD_REQUEST);
	}

	/** An ad shown before its page was ready. */
	public void reportNotReady(int adType) {
		send(adType, ApiRequest.EVENT_TYPE_DISPLAY_FAILED, null, ReportData.REPORT_TYPE_AD_SHOW);
	}

	/** An inner or cached ad (evt 40 display, 41 click) with its resource index. */
	public void logConnectEvent(int adType, int evt, int cacheType, int index, String listType) {
		send(adType, evt, join("ctp=" + cacheType, "resid=" + index), listType);
	}

	/** A banner of an APK already on the device. */
	public void logLocalDisplay(int evt, int cacheType, int triggerType, String pkg, String info) {
		send(-1, evt, join("ctp=" + cacheType, "thp=" + triggerType, "pkg=" + pkg, info),
				ReportData.REPORT_TYPE_LOCAL_CACHE);
	}

	/** An event of a pre-downloaded or installed ad. */
	public void logEvent(int adType, int evt, String info, String listType) {
		send(adType, evt, info, listType);
	}

	/** A status code (2203, 2205, 2301, 2302, 2304) of an ad's download. */
	public void log(String info, int code) {
		send(-1, ApiRequest.EVENT_TYPE_DOWNLOAD_STATUS, join("err=" + code, info), ReportData.REPORT_TYPE_DOWNLOAD);
	}

	/** A report whose info carries its event (a click, evt=10), or else a display. */
	public void sendLog(long duration, String info, String extra) {
		String params = join(info, extra);
		// When info names its own event, evt 0 is passed, which send leaves out, so the url has
		// only one evt.
		boolean hasEvent = params.contains("evt=");
		send(-1, hasEvent ? 0 : ApiRequest.EVENT_TYPE_DISPLAY_SUCCESS, join("dur=" + duration, params),
				params.contains("evt=10") ? ReportData.REPORT_TYPE_AD_CLICK : ReportData.REPORT_TYPE_AD_SHOW);
	}

	/** The store's error report, which is an error report like the ads' one. */
	public void sendErrorLog(int code, String msg, String adInfo) {
		// This takes the same path as logError: the request-error event with no adtype.
		logError(code, msg, adInfo);
	}

	private void send(int adType, int evt, String info, String listType) {
		StringBuilder url = new StringBuilder(UrlConfig.baseUrl).append("?pid=").append(pid)
				.append("&appv=").append(appv).append("&placeid=").append(placeid);
		// A negative adType, and an evt of zero or less, are left out of the url.
		if (adType >= 0) {
			url.append("&adtype=").append(adType);
		}
		if (evt > 0) {
			url.append("&evt=").append(evt);
		}
		if (!TextUtils.isEmpty(info)) {
			url.append('&').append(info);
		}
		// Without a download client the report is dropped.
		DownloadClient client = DownloadClient.getInstance(context, null);
		if (client != null) {
			client.submitReport(url.toString(), listType);
		}
	}

	private static String encoded(String key, String value) {
		// A null value drops the whole key=value pair, not only the value.
		return value == null ? null : key + "=" + Uri.encode(value);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				// A part that already starts with '&' gets no second one, and a leading '&' is cut
				// at the end. For example, "a=1", "&b=2", null, "c=3" give "a=1&b=2&c=3".
				if (sb.length() > 0 && part.charAt(0) != '&') {
					sb.append('&');
				}
				sb.append(part);
			}
		}
		return sb.length() > 0 && sb.charAt(0) == '&' ? sb.substring(1) : sb.toString();
	}
}
