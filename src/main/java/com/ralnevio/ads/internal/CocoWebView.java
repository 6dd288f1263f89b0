package com.ralnevio.ads.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevio.ads.MoreGameAd;
import com.ralnevio.listener.StringCallback;
import com.ralnevio.exception.PBException;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("SetJavaScriptEnabled")
public class CocoWebView extends WebView{
	
	/**
	 * Set by loadAdData; sent with or appended to most outgoing messages.
	 */
	private String adInfo = null;
	/**
	 * Filled by CallbackHolder with whatever result handleTask's handler hands back;
	 * handleTaskClick sends it as the click info and appends it to download info.
	 */
	String trackParams = null;
	/**
	 * Set by LoadTimeoutTask; while true, onPageLoaded does nothing until loadAdData clears it.
	 */
	boolean timedOut = false;
	
	private boolean pageLoaded = false;
	
	int adType = 0;
	private int orientation = 0;
	private int width = LayoutParams.MATCH_PARENT;
	private int height = LayoutParams.MATCH_PARENT;
	private long lastInstallClickTime = 0;
	
	/**
	 * Receives every message this view and its listeners send; it is dereferenced without checks.
	 */
	Handler handler = null;
	private Context context = null;
	/**
	 * One shared instance, so removeCallbacks in onPageLoaded cancels exactly the task loadAdData
	 * posted.
	 */
	private Runnable timeoutTask = new LoadTimeoutTask(this);
	
	@SuppressWarnings("deprecation")
	@SuppressLint("deprecation")
	public CocoWebView(Context context,Handler handler, int adType) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.adType = adType;
		
		this.setBackgroundColor(0x00000000);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
		WebSettings s = this.getSettings();
		s.setSupportMultipleWindows(false);
		s.setJavaScriptEnabled(true);
		this.setWebViewClient(new CocoWebViewClient(this));
		
		// MI 2S renders this view with a software layer.
		String model = android.os.Build.MODEL;
		if(android.os.Build.VERSION.SDK_INT>=11 && "MI 2S".equals(model)){
			// setLayerType is looked up by reflection so the call links on API levels below 11,
			// where the method is absent; any failure is only printed.
			Class<? extends View> cls = this.getClass();
			try {
				Method setLayerType = cls.getMethod("setLayerType", int.class,Paint.class);
				setLayerType.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void loadAdData(String baseUrl, String data, String adInfo, int width, int height) {
		super.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
		this.adInfo = adInfo;
		this.width = width;
		this.height = height;
		this.timedOut = false;
		this.pageLoaded = false;
		
		if(adType == 5){
			this.handler.postDelayed(timeoutTask, 15000);
		}
	}
	
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}
	
	/**
	 * Packs url and info under the Bundle keys url and adInfo, with the given what code.
	 */
	private Message buildMessage(String url, String info, int msgType){
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("adInfo", info);
		msg.setData(b);
		msg.what = msgType;
		return msg;
	}
	
	/**
	 * dispatchMessage runs the handler synchronously on the calling thread, so the download is
	 * handled before this returns; the info passed in is used instead of adInfo.
	 */
	private void dispatchAdMessage(String url, String info){
		Message msg = buildMessage(url, info, AdBase.AD_DOWNLOAD_APP);
		handler.dispatchMessage(msg);
	}
	
	private void dispatchShowMore(String url){
		Message msg = buildMessage(url, this.adInfo, AdBase.AD_LOAD_MORE);
		handler.dispatchMessage(msg);
	}
	
	private void dispatchClickEvent(String url){
		Message msg = buildMessage(url, this.adInfo, AdBase.AD_GOTO_MINISHOP);
		handler.dispatchMessage(msg);
	}
	
	/**
	 * Tries the stock browser activity, then a second named browser activity, then a plain
	 * ACTION_VIEW that lets the system pick; only an exception from the last attempt escapes.
	 * NEW_TASK is set because context need not be an Activity.
	 */
	private void openInBrowser(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try{
			context.startActivity(intent);
		}catch(Exception e1){
			try{
				intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
				context.startActivity(intent);
			}catch(Exception e){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Calls the page's enableConfirm function; onPageLoaded uses it when the device is not on
	 * Wi-Fi.
	 */
	private void showNetworkConfirm(){
		String js = "javascript:enableConfirm('2G/3G');";
		loadUrl(js);
	}
	
	/**
	 * The ad is only shown when context is an Activity; otherwise it is created with its listener
	 * and nothing appears.
	 */
	private void openMoreGame(){
		MoreGameAd ad = new MoreGameAd(context);
		ad.setPlacementID("webview");
		ad.setAdListener(new MoreGameAdListener(this, ad));
		try {
			if(context instanceof Activity){
				ad.moregameFromBanner((Activity) context);
			}
		} catch (PBException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the URL-decoded redirect query value in an AdBrowserView; without that parameter
	 * nothing happens.
	 */
	private void openRedirectAd(String url){
		Uri uri = Uri.parse(url);
		String redirectUrl = uri.getQueryParameter("redirect");
		if(redirectUrl != null){
			AdBrowserView ad = new AdBrowserView(context, Uri.decode(redirectUrl));
			ad.setAdListener(new RedirectAdListener(this));
			ad.show();
		}
	}
	
	/**
	 * Unlike the dispatch helpers, this queues the message with the raw URL as obj, so the
	 * handler's looper processes it later.
	 */
	private void sendAppsList(String url){
		Message msg = handler.obtainMessage(AdBase.AD_ASSCOCIATE_WITH_LOCAL_APPS, url);
		msg.sendToTarget();
	}
	
	/**
	 * The packagename query value is queued as obj as is, even when absent.
	 */
	private void sendPackageName(String url){
		Uri uri = Uri.parse(url);
		String packagename = uri.getQueryParameter("packagename");
		Message msg = handler.obtainMessage(AdBase.AD_INSTALL_DOWNLOADED_APP, packagename);
		msg.sendToTarget();
	}
	
	/**
	 * Starts the package's launch activity only if the package manager returns one.
	 */
	private void launchApp(String url){
		Uri uri = Uri.parse(url);
		String packagename = uri.getQueryParameter("packagename");
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
		if(intent != null){
			context.startActivity(intent);
		}
	}
	
	private void handleTaskClick(String url){
		Uri uri = Uri.parse(url);
		String params = uri.getQuery();
		String downUrl = uri.getQueryParameter("durl");
		String er = uri.getQueryParameter("evt");
		if(!TextUtils.isEmpty(params)){
			params = params.replace("&durl=" + downUrl, "");
		}
		Message msg = buildMessage(params, this.trackParams, AdBase.AD_ON_CLICK);
		
		handler.dispatchMessage(msg);
		if(!TextUtils.isEmpty(downUrl)){
			String suffix = Uri.parse(downUrl).getLastPathSegment();
			if(!TextUtils.isEmpty(suffix) && suffix.endsWith("apk")){
				if(params.indexOf("&evt=") > -1){
					params = params.replace("&evt=" + er, ""); 
				}
				dispatchAdMessage(downUrl, params + "&" + trackParams);
			} else{
				openInBrowser(downUrl);
			}
		}
	}
	
	/**
	 * Sends the raw query plus adInfo and the callback name, with a CallbackHolder as obj,
	 * straight into the handler's handleMessage; the string it passes to the holder becomes
	 * trackParams.
	 */
	private void handleTask(String url){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter("callback");
		String params = uri.getQuery();
		params = params + "&" + adInfo;
		StringCallback stringCallback = new CallbackHolder(this);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("adInfo", params);
		b.putString("callback", callback);
		msg.setData(b);
		msg.obj = stringCallback;
		msg.what = AdBase.AD_OFFER_WALL_GET_TASK_DETAIL;
		
		handler.handleMessage(msg);
	}
	
	final boolean handleCocoUrl(String url){
		System.out.println("dealCocoUrl: " + url);
		if(url.startsWith("coco://click")){
			handler.sendEmptyMessage(AdBase.AD_WEBVIEW_CLICK);
			Uri uri = Uri.parse(url);
			String params = uri.getQuery();
			String downUrl = uri.getQueryParameter("durl");
			if(!TextUtils.isEmpty(downUrl)){
				params = params.replace("&durl=" + downUrl, "");
			}
			Message msg = buildMessage(params, this.adInfo, AdBase.AD_ON_CLICK);
			handler.dispatchMessage(msg);
			
			if(params.indexOf("clicktype=8") > -1){
				dispatchClickEvent(url);
			} else if(!TextUtils.isEmpty(downUrl)){
				if(downUrl.startsWith("coco://")){
					handleCocoUrl(downUrl);
				} else{
					handleDownloadUrl(downUrl);
				}
				handler.sendEmptyMessageDelayed(AdBase.AD_DISMISS_INTERSTITAL_AD, 2000);
			} else if(params.indexOf("clicktype=2") > -1 && params.indexOf("evt=10") > -1){
				handler.sendEmptyMessage(AdBase.AD_ON_CONFIRM_CLICK_FIRST);
			}
			return true;
		} else if(url.startsWith("coco://close")){
			handler.sendEmptyMessage(AdBase.AD_DISMISS);
			return true;
		} else if(url.startsWith("coco://openmoregame")){
			openMoreGame();
			return true;
		} else if(url.startsWith("coco://openh5")){
			openRedirectAd(url);
			return true;
		} else if(url.startsWith("coco://showmore")){
			dispatchShowMore(url);
			return true;
		} else if(url.startsWith("coco://apps")){
			sendAppsList(url);
			return true;
		} else if(url.startsWith("coco://install")){
			// ignore a repeated install request within 500 ms
			if(lastInstallClickTime == 0){
				lastInstallClickTime = System.currentTimeMillis();
			}else{
				// Every request, dropped or not, refreshes the timestamp, so a steady stream of
				// taps less than 500 ms apart keeps being dropped.
				if(System.currentTimeMillis() - lastInstallClickTime < 500){
					lastInstallClickTime = System.currentTimeMillis();
					return true;
				} else{
					lastInstallClickTime = System.currentTimeMillis();
				}
			}
			// The click report gets the query minus packagename=value; the update and
			// downloaded-log messages also drop evt and append the rest to adInfo with no
			// separator. Example: adInfo a and query packagename=p&x=1&evt=2 report &x=1&evt=2 and
			// send info a&x=1.
			Uri uri = Uri.parse(url);
			String qs = uri.getQuery();
			String packagename = uri.getQueryParameter("packagename");
			if(qs != null && !TextUtils.isEmpty(packagename) ){
				qs = qs.replace("packagename=" + packagename, "");
			}
			if(qs != null){
				Message msg = buildMessage(qs, this.adInfo, AdBase.AD_ON_CLICK);
				handler.dispatchMessage(msg);
				
				String evt = uri.getQueryParameter("evt");
				if(evt != null){
					qs = qs.replace("&evt=" + evt, "");
				}
				msg = buildMessage(packagename, this.adInfo + qs, AdBase.AD_MOREGAME_UPDATE_ADINFOR);
				handler.dispatchMessage(msg);
				msg = buildMessage(packagename, this.adInfo + qs, AdBase.AD_DOWNLOADED_LOG);
				handler.dispatchMessage(msg);
			}
			// Queues the package name even when the query was null.
			this.sendPackageName(url);
			return true;
		} else if(url.startsWith("coco://start")){
			this.launchApp(url);
			return true;
		} else if(url.startsWith("coco://taskclick")){
			this.handleTaskClick(url);
			return true;
		} else if(url.startsWith("coco://task")){
			this.handleTask(url);
			return true;
		} else if(url.startsWith("coco://onload")){
			PBLog.d("View", "page onload.");
			this.onPageLoaded();
			return true;
		}
		
		return false;
	}

	private void handleEgretUrl(String url){
		// Egret URLs are left unhandled.
	}
	
	private void handleDownloadUrl(String url) {
		String adinfo = ( this.adInfo == null ) ? "" : this.adInfo;
		Uri uri = Uri.parse(url);
		String suffix = uri.getLastPathSegment();
		if(!TextUtils.isEmpty(suffix) && suffix.endsWith("apk")){
			String fragment = Uri.parse(url).getFragment();
			String params = null;
			if(fragment != null && fragment.indexOf("adinfo=") > -1){
				params = fragment.split("adinfo=")[1];
				url = url.replace("&adinfo=" + params, "");
			}
			if(!TextUtils.isEmpty(params)){
				adinfo = adinfo + "&" + params;
			}
			this.dispatchAdMessage(url, adinfo);
		} else {
			if(url.contains("cp=egret")){
				handleEgretUrl(url);
			} else {
				openInBrowser(url);
			}
		}
	}	
	
	/**
	 * Runs at most once per load and never after a timeout: sends AD_ON_PAGE_FINISH with
	 * isrefreshing false, asks for network confirmation off Wi-Fi, and cancels the pending
	 * timeout.
	 */
	final void onPageLoaded() {
		if(this.timedOut || this.pageLoaded){
			return;
		}
		
		pageLoaded = true;
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("adInfo", adInfo);
		b.putBoolean("isrefreshing", false);
		msg.setData(b);
		msg.what = AdBase.AD_ON_PAGE_FINISH;
		handler.sendMessage(msg);
		
		if(!AppUtils.isWifi(context)){
			showNetworkConfirm();
		}
		
		handler.removeCallbacks(timeoutTask);
	}
	
	/**
	 * Sends AD_ON_PAGE_TIMEOUT; LoadTimeoutTask calls it after setting timedOut.
	 */
	final void notifyAdReady() {
		handler.sendEmptyMessage(AdBase.AD_ON_PAGE_TIMEOUT);
	}
}
