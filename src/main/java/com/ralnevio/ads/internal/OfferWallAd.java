/*
 * Drives an offer-wall ad page. Each show method decides, from network state, a stored error and
 * the age of the last load, whether to show the existing AdBannerView as it is or to build a new
 * one and call loadAd. The load path comes back through loadAdWithWebview and onPageFinished,
 * which mark the ad ready and record any show that was waiting. Inherited flags tie these steps
 * together: mIsReady and mIsRefreshing steer the show branches, and mIsRealTime marks a show whose
 * record waits for the page to finish. Points are fetched on worker threads by summing the coins
 * of tasks with status "2", then forwarded to an optional PointsChangeListener, while
 * queryOfferWall sends a further query whose reply reaches the handler.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.PointsChangeListener;
import com.ralnevio.listener.QueryPointsListener;
import com.ralnevio.listener.StringCallback;
import com.ralnevio.response.AdResponse;
import com.ralnevio.response.TaskInfo;
import com.ralnevio.response.TaskResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.http.HttpRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferWallAd extends AdBase {
	static final String TAG = OfferWallAd.class.getName();

	private String pageUrl = null;

	/**
	 * Error from the last failed request or network check. While it is set, the next show handles
	 * it, clears readiness and reloads instead of reusing the page. A successful return and
	 * destroy clear it.
	 */
	private PBException lastError = null;

	PointsChangeListener pointsListener = null;

	/**
	 * Log type of the latest show; onPageFinished uses it for a deferred show record, and
	 * OfferWallRequest uses it when logging its result.
	 */
	String adData = null;

	private String userId = null;

	private boolean isVisible = false;

	// seconds a loaded page may be shown again before it is reloaded
	private long cacheSeconds = 3600L;

	/**
	 * Wall-clock millis of the last loadAdWithWebview. It stays 0 until then, so the first show
	 * always finds the page expired and loads.
	 */
	private long lastLoadTime = 0L;

	public OfferWallAd(Ad ad, Activity context, String publisherId) {
		super(ad, context, publisherId, null);
	}

	@Override
	public void onRequestReturnSuccess() {
		lastError = null;
	}

	@Override
	public void onRequestReturnError(PBException err) {
		// Stores the error and sets mIsReady so the next show goes through handleError and a
		// reload. mIsRealTime is cleared so no waiting show gets recorded for the failed load.
		mIsReady = true;
		lastError = err;
		this.mIsRealTime = false;

		if (mView != null) {
			mView.showWebPage();
		}
	}

	@Override
	public void destroy() {
		// dismiss runs first, so the view is hidden and the dismiss message is sent before
		// super.destroy runs.
		dismiss();
		lastError = null;
		this.mIsReady = false;
		this.mIsRefreshing = false;
		super.destroy();
	}

	/**
	 * Cases are checked in order: not ready while refreshing logs a request, shows the view and
	 * defers the show record. No network stores and logs an error, then shows the view's web page.
	 * A stored error is handled and a reload started. Otherwise the page is reused or reloaded
	 * depending on its age.
	 */
	public void showInView(ViewGroup container, String logType)
			throws PBException {

		if (!isReady() && this.mIsRefreshing) {
			logAdRequest();
			if (mView == null) {
				mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}
			mView.show(container, true);
			this.mIsRealTime = true;
			return;
		}

		// A null mContext skips the network check here.
		if ((mContext != null) && (!AppUtils.isNetworkAvailable(mContext))) {
			lastError = new PBException(PBException.NO_NETWORK_CONNECT,
					"Network is not connected");
			logError(lastError);
			if (mView == null) {
				mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}

			mView.show(container, false);
			mView.showWebPage();

			return;
		}
		if (lastError != null) {
			handleError(lastError);

			mIsReady = false;
			loadAd(mAdRequest);

			this.mIsRealTime = true;
			if (mView == null) {
				mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}
			mView.show(container, true);
			return;
		}

		// Expiry example: with cacheSeconds 3600, a page loaded 3000 s ago is shown again and the
		// show recorded now. At 3600 s or more, or with cacheSeconds 0, a new AdBannerView
		// replaces mView and loadAd runs, with the show recorded later in onPageFinished.
		if ((cacheSeconds == 0L)
				|| (System.currentTimeMillis() - lastLoadTime >= cacheSeconds * 1000L)) {
			this.mIsReady = false;
			this.mIsRefreshing = false;

			this.mView = new AdBannerView(mContext, 8,
					this.mHandler);
			this.mView.show(container, true);

			this.mIsRealTime = true;
			loadAd(this.mAdRequest);
		} else {
			// This branch relies on mView being set; lastLoadTime only advances in
			// loadAdWithWebview right after mView is ensured.
			this.mView.show(container, false);
			recordShow(logType);
		}
	}

	/**
	 * Follows the same four-way decision as showInView, but shows the view as a window over the
	 * given activity at the given scale, and that activity becomes mContext.
	 */
	public void showWithScale(Activity context, double scale, String logType)
			throws PBException {
		if (context == null) {
			return;
		}
		// Scale must lie in 0.5 to 1.0 inclusive. A value of 0.49 or 1.01 throws before any state
		// changes, and a null activity returns silently before this check.
		if ((scale < 0.5D) || (scale > 1.0D)) {
			throw new PBException(PBException.AD_SCALE_IS_OUT_OF_BOUND,
					"Parameter \"scale\" is out of bound ,must between 0.5 ~ 1.0");
		}
		this.mContext = context;

		if (!isReady() && this.mIsRefreshing) {
			logAdRequest();
			if (mView == null) {
				mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}
			mView.showAsWindow(context, scale, true);
			this.mIsRealTime = true;
			return;
		}

		if (!AppUtils.isNetworkAvailable(mContext)) {
			this.lastError = new PBException(PBException.NO_NETWORK_CONNECT,
					"Network is not connected");
			logError(this.lastError);
			if (this.mView == null) {
				this.mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}

			mView.showAsWindow(context, scale, false);
			mView.showWebPage();

			return;
		}
		if (this.lastError != null) {
			handleError(this.lastError);

			this.mIsReady = false;
			loadAd(this.mAdRequest);

			this.mIsRealTime = true;
			if (this.mView == null) {
				this.mView = new AdBannerView(mContext, 8,
						this.mHandler);
			}

			mView.showAsWindow(context, scale, true);

			return;
		}

		if ((this.cacheSeconds == 0L)
				|| (System.currentTimeMillis() - this.lastLoadTime >= this.cacheSeconds * 1000L)) {
			this.mIsReady = false;
			this.mIsRefreshing = false;
			mView = new AdBannerView(mContext, 8,
					this.mHandler);
			mView.showAsWindow(context, scale, true);
			this.mIsRealTime = true;
			loadAd(this.mAdRequest);
		} else {
			this.mView.showAsWindow(context, scale, false);
			recordShow(logType);
		}
	}

	protected void loadAdWithWebview(AdResponse adResponse) {
		if (mContext == null)
			return;
		if (mView == null)
			mView = new AdBannerView(mContext, 8,
					mHandler);
		mView.showAd(adResponse);

		// A non-negative plpd becomes the cache age in seconds, where 0 means a reload on every
		// show. A negative value restores the default 3600.
		if (adResponse.getPlpd() >= 0)
			cacheSeconds = adResponse.getPlpd();
		else
			cacheSeconds = 3600L;
		// The stamp is taken after showAd, so the cache age counts from here and not from
		// onPageFinished.
		this.lastLoadTime = System.currentTimeMillis();
	}

	protected void onPageFinished(String url) {
		mHandler.sendEmptyMessage(AD_ON_RECEIVED);
		this.pageUrl = url;
		this.mIsReady = true;
		// Only a show that started a load sets mIsRealTime. Clearing it first keeps a second
		// page-finished call from recording the same show twice.
		if (this.mIsRealTime) {
			this.mIsRealTime = false;
			recordShow(this.adData);
		}
		// Load time is measured from mLoadStartTime, which is not set in this class.
		this.mLogUtil.logLoadTime(this.pageUrl, System.currentTimeMillis()
				- this.mLoadStartTime, getAdType());

		if (mView != null)
			mView.hideProgress();
	}

	protected void onClick(String url, String logType) {
		// A set user id is appended as &usr=, which expects url to already contain a query string.
		// The click is logged with the time since the last recordShow.
		if (!TextUtils.isEmpty(userId)) {
			url += "&usr=" + userId;
		}

		this.mLogUtil.logClick(System.currentTimeMillis() - this.mShowStartTime, url,
				logType);
	}

	protected int getAdType() {
		return 5;
	}

	public void dismiss() {
		if (mView != null) {
			mView.hide();
		}
		// The dismiss message is sent even when no view exists.
		mHandler.sendEmptyMessage(AD_ON_DISMISSSCREEN);
		this.isVisible = false;
	}

	public void setUserId(String usrId) {
		this.userId = usrId;
	}

	public void setPointsChangeListener(PointsChangeListener listener) {
		this.pointsListener = listener;
	}

	public void queryOfferWall(String queryString, String callback,
			final StringCallback callback_func) {
		AdRequest request = new AdRequest();
		// Builds an ad-type 6 request with event type 1. The network call and the reply to the
		// handler happen in OfferWallRequest on a new thread, so this method returns at once.
		request.setAdType(6);
		request.setPublisherID(getPublisherID());
		request.setAppVersion(getAppVersion());
		request.setEventType(1);

		new Thread(new OfferWallRequest(this, request, queryString,
				callback_func, callback)).start();
	}

	/**
	 * Returns the "ad" string of the first "datas" element when "result" is true. A false or
	 * missing result, an empty array or unparsable text gives null, and a first element without
	 * "ad" gives an empty string.
	 */
	String parseAdResult(String text) {
		JSONObject json = null;
		try {
			json = new JSONObject(text);
			boolean result = json.optBoolean("result", false);
			if (!result)
				return null;
			JSONArray datas = json.optJSONArray("datas");
			Object obj = datas.get(0);
			return ((JSONObject) obj).optString("ad", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mirrors parseAdResult: it returns -1 for a successful or unparsable reply and otherwise the
	 * "err" int, or 0 when "err" is absent. For example, {"result":false,"err":2001} gives 2001.
	 */
	final int parseErrorCode(String text) {
		JSONObject json = null;
		try {
			json = new JSONObject(text);
			boolean result = json.optBoolean("result", false);
			if (result)
				return -1;
			return json.optInt("err");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Posts the present message, restarts the click timer, remembers the log type, starts a points
	 * refresh if a listener is set, and logs the show with the current page URL.
	 */
	private void recordShow(String logType) {
		this.mHandler.sendEmptyMessage(AD_ON_PRESENT);
		this.mShowStartTime = System.currentTimeMillis();
		this.adData = logType;
		if (this.pointsListener != null) {
			notifyPointsChanged();
		}
		this.mLogUtil.logShow(getAdType(), this.pageUrl, logType);
	}

	private void notifyPointsChanged() {
		queryPoints(new PointsForwarder(this));
	}

	public double fetchPoints() {
		return fetchPoints(this.mContext, getPublisherID(), getAppVersion());
	}

	/** The coins of the publisher's finished offer-wall tasks. */
	public static double fetchPoints(Context context, String publisherId, String appVersion) {
		// Blocking network call, so callers such as PointsQueryTask run it off the UI thread. Any
		// exception, a false result or no tasks yields 0. For example, tasks worth 10 and 2.5
		// coins give 12.5.
		OfferWallQuery query = new OfferWallQuery();
		query.setAdType(6);
		query.setPublisherId(publisherId);
		query.setAppVersion(appVersion);
		query.setTaskStatus("2");

		String url = query.getUrl();
		url += query.getGetMethodUrl(context);
		try {
			HttpRequester responseManager = HttpRequester
					.getInstance(context);
			String result = responseManager.request(String.class, url,
					"GET", null);
			TaskResponse response = new TaskResponse();
			response.parse(result);

			if (!response.isResult())
				return 0.0D;

			TaskInfo[] tasks = response.getTasks();
			if ((tasks == null) || (tasks.length == 0)) {
				return 0.0D;
			}
			double points = 0.0D;
			for (TaskInfo task : tasks) {
				points += task.getCoins();
			}
			return points;
		} catch (Exception e) {
			e.printStackTrace();
			String errmsg = TextUtils.isEmpty(e.getMessage()) ? "" : e
					.getMessage();
			PBLog.d(TAG, "moregame getmore failed:" + errmsg);
		}

		return 0.0D;
	}

	private void queryPoints(QueryPointsListener listener) {
		new Thread(new PointsQueryTask(this, listener)).start();
	}

	/**
	 * Code 2000 is counted in mNoNetWorkTimes instead of being logged; every other code goes to
	 * the error log.
	 */
	private void handleError(PBException ex) {
		if (ex.getErrorCode() != 2000)
			logError(ex);
		else {
			this.mNoNetWorkTimes += 1;
		}
	}

	private void logError(PBException err) {
		int errCode = err.getErrorCode();
		String errMsg = err.getErrorMsg();

		// Log data carries only the ad type, for example adtype=5 for this class.
		String logData = "adtype=" + getAdType();
		this.mLogUtil.logError(errCode, errMsg, logData);
	}

	private void logAdRequest() {
		this.mLogUtil.logRequest(getAdType());
	}
}
