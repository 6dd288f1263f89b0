/*
 * Shows a more-games ad in a centered, non-cancelable system-alert dialog sized from
 * DisplayMetricsConfig. showDialog builds the dialog once, requests an ad and sets mIsRealTime.
 * When the page finishes, onPageFinished marks the ad ready, starts the countdown timer, and
 * presents the ad if mIsRealTime is still set, which also registers the download receiver. The
 * receiver and the client's list callbacks refresh the page buttons through SetButtonRunnable on
 * mHandler. dismiss hides the view and unregisters the receiver; destroy also clears state and
 * drops the view.
 */
package com.ralnevio.ads.internal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.StatusListener;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdItem;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.PBLog;

import java.util.Timer;

public final class MoreGameDialogAd extends AdBase implements StatusListener {

	static final String logTag = MoreGameDialogAd.class.getName();
	/**
	 * URL of the last finished page; showMoreGame appends sf=showFrom to it for the show log.
	 */
	private String pageUrl = null;

	private boolean pending = false;
	private PBException lastError = null;
	/**
	 * Sent as sf in the show log; stays 4 unless setShowFrom changes it.
	 */
	private int showFrom = 4;
	
	/**
	 * Keeps the receiver registered at most once and stops unregister from running without a
	 * registration.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Decremented by DialogCountdownTask each second; loadAdWithWebview replaces the default 10
	 * with the first ad item's countdown.
	 */
	int countdownSeconds = 10;
	
	private AlertDialog dialog = null;
	private String adInfo = null;
	
	private BroadcastReceiver downloadReceiver = new DialogDownloadReceiver(this);
	
	public MoreGameDialogAd(Ad ad, Context context){
		super(ad, context, null, null);
	}
	
	@Override
	public void onRequestReturnSuccess() {
		lastError = null;
	}

	/**
	 * Marks the ad ready with the error kept and clears mIsRealTime, so a later page finish does
	 * not present it; the view still shows its web page.
	 */
	@Override
	public void onRequestReturnError(PBException error) {
		mIsReady = true;
		lastError = error;
		mIsRealTime = false;
		
		if(mView != null){
			mView.showWebPage();
		}
	}
	
	/**
	 * dismiss runs while mView is still set, so the view is hidden and the receiver unregistered
	 * before mView is cleared.
	 */
	@Override
	public void destroy(){
		this.dismiss();
		lastError = null;
		mIsReady = false;
		mIsRefreshing = false;
		mView = null;
		super.destroy();
	}
	
	public void showDialog(){
		LinearLayout container = new LinearLayout(mContext);
		container.setBackgroundColor(0x00000000);
		
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		int orientation = mContext.getResources().getConfiguration().orientation;
		int dialogWidth;
		int dialogHeight;
		
		// Shared sizes are recomputed for the current screen before they are read.
		DisplayMetricsConfig.setScreenSize(screenWidth, screenHeight);
		
		// Portrait uses scaledScreenSize as width by height; landscape swaps them. Example: a 1920
		// by 1080 landscape screen gives factor 0.667, scaledScreenSize 648 by 530, and a dialog
		// 530 wide and 648 tall.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			dialogWidth = DisplayMetricsConfig.scaledScreenSize.width;
			dialogHeight = DisplayMetricsConfig.scaledScreenSize.height;
		} else {
			dialogWidth = DisplayMetricsConfig.scaledScreenSize.height;
			dialogHeight = DisplayMetricsConfig.scaledScreenSize.width;
		}

		
		Window dialogWin = null;
		
		// The dialog and its window settings are made once and reused by later calls.
		if(this.dialog == null){
			this.dialog = new AlertDialog.Builder(mContext).create();
			dialogWin = this.dialog.getWindow();
			WindowManager.LayoutParams params = dialogWin.getAttributes();
			params.gravity = Gravity.CENTER;
			params.windowAnimations = android.R.style.Animation_Toast;
			dialogWin.setAttributes(params);
			// A system-alert window needs the SYSTEM_ALERT_WINDOW permission to be shown.
			dialogWin.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialogWin.setBackgroundDrawable(new ColorDrawable(0x00000000));
		} else{
			dialogWin = this.dialog.getWindow();
		}
		
		// Readiness is cleared for the new request; onPageFinished or onRequestReturnError sets it
		// again.
		mIsReady = false;
		mIsRefreshing = false;
		if(mView == null){
			mView = new AdBannerView(mContext, 9, mHandler);
		}
		
		AdRequest adRequest = new AdRequest();
		adRequest.setSourceFrom(4);
		this.loadAd(adRequest);
		// With mIsRealTime set, the next onPageFinished presents the ad.
		mIsRealTime = true;
		mView.showInDialog(container, dialog);
		this.dialog.setCancelable(false);
		this.dialog.show();
		// Size and content are set after show(), once the AlertDialog has installed its own
		// layout, so these calls replace it.
		dialogWin.setLayout(dialogWidth, dialogHeight);
		dialogWin.setContentView(container);
		WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
		this.dialog.getWindow().setAttributes(params);
	}
	
	@Override
	protected void loadAdWithWebview(AdResponse response) {
		if (mContext == null) {
			return;
		}

		if (mView == null) {
			mView = new AdBannerView(mContext, 9, mHandler);
		}
		
		mView.showAd(response);
		
		AdItem[] adItems = response.getAds();
		if(adItems != null && adItems.length > 0){
			this.countdownSeconds = adItems[0].getCountdown();
		}
	}
	
	@Override
	protected void onPageFinished(String url){
		mHandler.sendEmptyMessage(AD_ON_RECEIVED);
		this.pageUrl = url;
		mIsReady = true;
		if(mIsRealTime){
			mIsRealTime = false;
			showMoreGame(this.adInfo);
		}
		mLogUtil.logLoadTime(url, System.currentTimeMillis() - mLoadStartTime, this.getAdType());
		
		if(mView != null){
			mView.hideProgress();
		}
		
		if(mView != null){
			Timer timer = new Timer();
			timer.schedule(new DialogCountdownTask(this, timer), 0, 1000);
		}
	}
	
	@Override
	protected int getAdType() {
		return 3;
	}
	
	@Override
	public void dismiss(){
		if(mView != null){
			mView.hide();
		}
		this.unregisterDownloadReceiver();
		mHandler.sendEmptyMessage(AD_ON_DISMISSSCREEN);
	}
	
	public void setShowFrom(int sourceFrom){
		this.showFrom = sourceFrom;
	}
	
	/**
	 * Sends AD_ON_PRESENT, starts listening for download broadcasts and records the show start. It
	 * logs the show with pageUrl plus sf, so page?id=1 with showFrom 4 logs page?id=1&sf=4, then
	 * asks the client to reload its lists.
	 */
	private void showMoreGame(String adInfo){
		int showingEvent = AD_ON_PRESENT;
		mHandler.sendEmptyMessage(showingEvent);
		this.registerDownloadReceiver();
		this.mShowStartTime = System.currentTimeMillis();
		
		String adURL = pageUrl + "&" + "sf" + "=" + this.showFrom;
		mLogUtil.logShow(this.getAdType(), adURL, adInfo);
		
		if(mClient != null){
			mClient.setStatusListener(this);
			mClient.loadPackageList();
			mClient.loadDownloadedApps();
		}
	}

	/**
	 * Results of this reload arrive through onPackageListResult and onDownloadedAppsResult.
	 */
	public void refreshClient(){
		if(mClient != null){
			mClient.setStatusListener(this);
			mClient.loadPackageList();
			mClient.loadDownloadedApps();
		}
	}
	
	private void registerDownloadReceiver(){
		if(mContext != null && receiverRegistered == false){
			PBLog.d(logTag, "register moregame receiver.");
			IntentFilter intentFilter = new IntentFilter("com.ralnevio.action.download_finish");
			intentFilter.addAction("com.ralnevio.action.start_download");
			intentFilter.addAction("com.ralnevio.action.installed");
			// Registered on the application context, which unregisterDownloadReceiver also uses to
			// unregister.
			mContext.getApplicationContext().registerReceiver(downloadReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	private void unregisterDownloadReceiver(){
		if(mContext != null && receiverRegistered == true){
			PBLog.d(logTag, "unregister moregame receiver.");
			mContext.getApplicationContext().unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onPackageListResult(boolean isRefresh) {
		if(mContext == null){
			return;
		}
		
		mHandler.post(new SetButtonRunnable(this));
	}

	@Override
	public void onDownloadedAppsResult(boolean isRefresh) {
		if(mContext == null){
			return;
		}
		
		mHandler.post(new SetButtonRunnable(this));
	}
	
	public void markNotReady(){
		this.mIsReady = false;
	}
}
