/*
 * Holds the state and helpers shared by the ad subclasses. The constructor caches the user agent,
 * publisher ID and app version, sets up logging, registers with a shared download client, reads
 * remote config once and starts the market updater. loadAd runs preCheck, marks a load as in
 * progress and sends the request on a background thread with mResponseListener as the callback;
 * subclasses implement the abstract success, error and page hooks. Many fields are static, so the
 * publisher ID, placement ID, config flags and pre-download flag are shared by all instances.
 * destroy reports the no-network count and releases the views, client and context.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralnevio.ads.Ad;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.listener.ResponseCallback;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.LogUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.market.MarketUpdater;
import com.ralnevio.v4.request2.UrlConfig;
import com.ralnevio.v4.messages.DownloadMessages;
import com.ralnevio.v4.sdk.CocoSdk;
import com.ralnevio.v4.sdk.ConfigKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 功能简述:所有广告api的基类,用来定义广告的公共属性
 * <br>
 */
public abstract class AdBase {

	/**
	 * Uses the fully qualified class name; MoreGameRequestTask also logs under this tag.
	 */
	static final String TAG = AdBase.class.getName();
	
	/**广告请求返回成功(或者图片下载完毕)*/
	public static final int AD_RETURN_SUCCESS = 10001;
	/**从服务器返回出错*/
	public static final int AD_RETURN_FAILED = 10002;
	/**更多游戏*/
	public static final int AD_RETURN_MORE = 10003;
	/**广告已收到*/
	public static final int AD_ON_RECEIVED = 10004;
	/**广告已显示*/
	public static final int AD_ON_PRESENT = 10005;
	/**广告已消失*/
	public static final int AD_ON_DISMISSSCREEN = 10006;
	/**广告加载失败*/
	public static final int AD_ON_FAILED_TO_RECEIVE = 10007;
	/**广告安装到市场*/
	public static final int AD_ON_INSTALL_MARKET = 10008;
	/**广告异常消失*/
	public static final int AD_DISMISS = 10009;
	/**安装预下载的广告*/
	public static final int AD_INSTALL_PREDOWN_APP = 10010;
	/**下载某个应用*/
	public static final int AD_DOWNLOAD_APP = 10011;
	/**加载更多按钮*/
	public static final int AD_LOAD_MORE = 10012;
	/**moregame是否可见*/
	public static final int AD_MOREGAME_IS_VISIBLE = 10013;
	/**广告关联本地应用*/
	public static final int AD_ASSCOCIATE_WITH_LOCAL_APPS = 10014;
	/**安装下载的应用*/
	public static final int AD_INSTALL_DOWNLOADED_APP = 10015;
	/**广告点击*/
	public static final int AD_ON_CLICK = 10016;
	/**广告页面加载完成*/
	public static final int AD_ON_PAGE_FINISH = 10017;
	/**关闭InterstitialAd插屏*/
	public static final int AD_DISMISS_INTERSTITAL_AD = 10018;
	/**获取任务信息*/
	public static final int AD_OFFER_WALL_GET_TASK_DETAIL = 10019;
	/**广告页面加载超时*/
	public static final int AD_ON_PAGE_TIMEOUT = 10020;
	/**确认是否是首次点击*/
	public static final int AD_ON_CONFIRM_CLICK_FIRST = 10021;
	/**请求了更多游戏，通知更新调用方的推荐列表*/
	public static final int AD_MOREGAME_UPDATE_ADINFOR = 10022;
	/**加载下一个广告*/
	public static final int AD_LOAD_AD = 10023;
	/**下完成日志*/
	public static final int AD_DOWNLOADED_LOG = 10024;
	/**点击banner的商店时，跳转到更多游戏页面*/
	public static final int AD_GOTO_MINISHOP = 10025;
	/**点击了插屏*/
	public static final int AD_WEBVIEW_CLICK = 10026;

	
	/**手机当前连接不可用，使用缓存广告，广告类型-未安装*/
	public static final int CACHE_AD_TYPE_NOT_INSTALL = 1;
	/**手机当前连接不可用，使用缓存广告，广告类型-内部*/
	public static final int CACHE_AD_TYPE_INNER = 2;
	
	/**当前广告会话不满足触发使用缓存广告的条件*/
	public static final int TRIGGER_CACHE_AD_TYPE_NO = 0;
	/**请求广告返回错误，触发缓存广告*/
	public static final int TRIGGER_CACHE_AD_TYPE_REQUEST_FAILED = 1;
    /**无网络，触发缓存广告*/
	public static final int TRIGGER_CACHE_AD_TYPE_NO_NETWORK = 2;
    /**无广告，触发缓存广告*/
	public static final int TRIGGER_CACHE_AD_TYPE_NO_AD = 3;
	/**第一次应用启动，触发缓存广告*/
	public static final int TRIGGER_CACHE_AD_TYPE_LAUNCH = 4;

	/**获取publisher ID所用的key*/
	public static final String META_DATA_KEY = "chance_publisherid";
	
	private static final String MARKET_NAME = "com.shen.market";
	
	/** 广告监听 */
	AdListener mListener = null;

	/** 广告实例 */
	protected Ad mAd = null;
	
	/** activity的context */
	protected Context mContext = null;
	
	/** 广告是否在刷新 */
	protected boolean mIsRefreshing = false;
	
	/** 广告是否已加载好 */
	protected boolean mIsReady = false;
	
	/** 广告可见 */
	protected boolean mAdVisible = true;

	/** 广告父容器 */
	protected ViewGroup mParent = null;
	
	/** 广告请求 */
	protected AdRequest mAdRequest = null;
	
	/** 广告请求开始时间 */
	protected long mLoadStartTime = 0;
	
	/** 广告展示开始时间 */
	protected long mShowStartTime = 0;
	
	/** 广告日志url */
	protected String mLogUrl = null;
	
	/** 预下载广告数据 */
	protected static ArrayList<PreDownloadData> mPreDownAds = null;
	
	/**
	 * Browser user agent, read from a WebView by the first constructor that finds it empty and
	 * passed to DeviceInfo.init on each load. It is static, so later instances skip creating a
	 * WebView.
	 */
	private static String mUserAgent = null;
	
	/** 下载管理器 */
	protected DownloadClient mClient = null;
	
	/** 应用发布者ID, 从Manifest读取 */
	private static String mPublisherID = null;

	/** 应用版本, 从系统读取 */
	private static String mAppVersion = null;

	/** 广告所属占位符ID */
	protected static String mPlacementID = null;
	
	/** 配置，是否显示内部流量广告 */
	protected static String mbShowInnerAd = "1";
	
	/** 配置，banner的底部是否显示更多游戏的商店按钮 */
	protected static String mbBanner_MoreGameType = "1";
	
	/** 配置，banner的更多游戏或返回按钮的显示模式 */
	protected static String mbButton_MoreGameType = "1";
	
	/** 是否获取过配置 */
	private static boolean mHasGetConfigInfo = false;
	
	/** 记录没有网络的次数 */
	protected int mNoNetWorkTimes = 0;
	
	/** 将当前实例的hashcode保存进来 */
	private static ArrayList<Integer> mRegisterList = new ArrayList<Integer>();
	
	/** 控制作为一次会话，只从服务端获取一次预下载列表 */
	static boolean mHasGetPreDownList = false;
	
	/** 广告日志util */
	protected LogUtil mLogUtil = null;
	
	/** 广告webview */
	protected AdBannerView mView = null;

	/**实时广告与非实时广告区分标记*/
	protected boolean mIsRealTime = false;
	
	/** 事件处理handler */
	protected Handler mHandler = new AdMessageHandler(this);
	
	/** 响应监听回调 */
	private ResponseCallback mResponseListener = new AdListenerRelay(this);
	
	/** 获取预下载列表 */
	private Runnable GetPreDownloadListRunnable = new PreDownloadFetcher(this);
	
	/** 空的构造函数 */
	public AdBase() {
		
	}
	/**
	 * <br>
	 * 功能简述:构造函数，创建一个AdBase对象。
	 */
	public AdBase(Ad ad, Context context, String placementID, ViewGroup parent) {
		mAd = ad;
		mContext = context;
		mParent = parent;
        // The placement ID is static, so each new ad overwrites the placement used by every
        // instance's logging and downloads.
        mPlacementID = placementID;
        
        // 初始化userAgent
        if (TextUtils.isEmpty(mUserAgent)) 
        {
        	// Building a WebView just to read its user agent needs a context that can create
        	// views. WebView must be created on the main thread, so the constructor has to run
        	// there.
        	mUserAgent = new WebView(mContext).getSettings().getUserAgentString();
        }
        
        // 从Manifest中读取publisherID和app版本
        if (TextUtils.isEmpty(mPublisherID)) 
        {
        	// Fills both the static publisher ID and the app version. It reruns while the ID is
        	// empty, because a failed read stores an empty string rather than null.
        	getAppInfo(context);
        }
        
        // Must come after getAppInfo so that setAppInfo sees the publisher ID and version. The
        // logger is given the application context, not the activity.
        mLogUtil = LogUtil.getInstance(mContext.getApplicationContext());
        mLogUtil.setAppInfo(getPublisherID(), getAppVersion(), mPlacementID);
        
        // 初始化下载引擎
        initDownloadClient();
        
        // Runs only once per process. It needs mContext and a readable publisher ID, both of which
        // are set above.
        getConfig();
        
        // Runs last because it receives this instance, which by now has its logger and download
        // client.
        MarketUpdater.getInstance().start(this, mPublisherID);
	}

	/**
	 * Replaces only the context. The download client and logger keep whatever context they were
	 * built with.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * <br>
	 * 功能简述:返回用户指定的广告请求对象。
	 * @return 广告请求对象，如果没有指定，将返回null。
	 */
	public AdRequest getAdRequest() {
		return mAdRequest;
	}
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * 加载广告
	 * @param request
	 */
	public synchronized void loadAd(AdRequest request) {
		// A null request clears the stored request and loads nothing.
		if(request == null)
		{
			mAdRequest = null;
			return;
		}
		mAdRequest = request;
		
		// Sends only when no load is in progress and no ad is ready. Otherwise the request is
		// stored but not sent, and stays unsent until a later call finds both flags clear.
		if(!mIsRefreshing && !isReady())
		{
			if(!preCheck())
			{
				return;
			}
			
			// preCheck invokes listener and subclass callbacks, so the request is checked again
			// before use.
			if(mAdRequest == null)
			{
				return;
			}
			
			mIsReady = false;
			
			// Marks the load as in flight so that overlapping loadAd calls are ignored until
			// something calls setRefresh(false).
			setRefresh(true);
			
			// Device info is reinitialised on every load, using the cached user agent.
			DeviceInfo.init(mContext.getApplicationContext(), mUserAgent);
			
			// destroy nulls the client, so a reused instance rebuilds and re-registers it here.
			if (mClient == null) 
			{
				initDownloadClient();
			}
			PBLog.d(TAG, "loadAd");
			
			// 加载广告
			request(mResponseListener);
			
			// 读取预下载列表
			boolean predown = CocoSdk.getBooleanConfig(EngineConstants.hashKey, EngineConstants.keyPredownload, false);
			// The pre-download list is scheduled at most once per process, through a static flag,
			// and only when remote config enables it. The fetch runs on mHandler after 10000 ms,
			// and the flag is set as soon as the fetch is scheduled.
			if(!mHasGetPreDownList && predown)
			{
				PBLog.d(TAG, "prepare to get predown list.");
				//10s后获取预下载列表
				mHandler.postDelayed(GetPreDownloadListRunnable, 10000);
				mHasGetPreDownList = true;
			}
		}
	}
	
	/**
	 * 初始化引擎管理器
	 */
	protected synchronized void initDownloadClient()
	{
		// Does nothing if a client already exists or there is no context; in the second case
		// mClient stays null. The shared client instance is given this instance's handler.
		if (mClient == null && mContext != null)
		{
			PBLog.d(TAG, "initClient:" + this);
			mClient = DownloadClient.getInstance(mContext, mHandler);
			// Rebuilds the static list if it is ever null.
			if(mRegisterList == null)
			{
				mRegisterList = new ArrayList<Integer>();
			}
			
			// Registration is keyed by hashCode, so repeated calls on the same instance register
			// with the client only once.
			if(mRegisterList.contains(this.hashCode()))
			{
				return;
			}
			
			mRegisterList.add(this.hashCode());
			
			// The hash is recorded before registering so that destroy can find it and unregister.
			mClient.register(this);
		}
	}
	
	/**
	 * <br>
	 * 功能简述:加载广告前的检查，系统版本、context和网络连接检查。
	 * @return 检查无错误则true，否则false。
	 */
	protected boolean preCheck() {
		//判断是否API版本较低
		if (Build.VERSION.SDK_INT < 8) 
		{
			// Below API 8 only the listener hears about the failure. onRequestReturnError is not
			// called here or in the null-context case.
			errorCallBack(PBException.LESS_THAN_SDK_VERSION, "android sdk level below 8");
			return false;
		}
		
        if(mContext == null) 
        {
            errorCallBack(PBException.CONTEXT_HAS_BEEN_DESTROY, "Activity has been destroyed");
            return false;
        }
        
        // 检查设备网络连接
        if (!AppUtils.isNetworkAvailable(mContext)) 
        {
        	// Only the no-network case both notifies the listener and calls the subclass error
        	// hook, which lets the subclass handle a missing connection.
        	PBException e = new PBException(PBException.NO_NETWORK_CONNECT, "There isn't any activate network connection in your mobile");
        	errorCallBack(e.getErrorCode(), e.getErrorMsg());
        	onRequestReturnError(e);
            return false;
        }

		return true;
	}

	/**
	 * 发送异常通知
	 */
	protected void errorCallBack(int errorCode, String msg) 
	{
		// With no listener set, the failure is dropped silently.
		PBException e = new PBException(errorCode, msg);
		if(mListener != null)
		{
			mListener.onFailedToReceiveAd(e);
		}
	}
	
	/**
	 * 广告请求返回错误
	 */
	protected abstract void onRequestReturnError(PBException exception);
	
	/**
	 * 广告请求返回成功
	 */
	protected abstract void onRequestReturnSuccess();
	
	/**
	 * 加载广告
	 */
	protected abstract void loadAdWithWebview(AdResponse adResponse);
	
	/**
	 * 页面加载完成状态
	 */
	protected abstract void onPageFinished(String url);
	
	// 统计广告点击
	protected void onClick(String adName, String adId)
    {
        // The click delay is measured from mShowStartTime. If that is still 0, clickTime equals
        // the current epoch milliseconds.
        long endTime = System.currentTimeMillis();
        
        long clickTime = endTime - mShowStartTime;
        
        mLogUtil.logClick(clickTime, adName, adId);
        
        // The ID and name are joined with no separator: ID "12" and name "game" give "12game".
        String extraInfo = adId + adName;
        mLogUtil.log(extraInfo, 2301);
    }
	
	/**
	 * <br>
	 * 功能简述:获取广告类型
	 */
	protected abstract int getAdType();
	
	/**
     * <br>
     * 功能简述: 判断广告是否已加载好，加载好之后再开始显示
     * @return
     */
    public boolean isReady()
    {
    	return mIsReady;
    }
     
    /**
     * <br>
     * 功能简述: 设置广告是否刷新
     */
    public void setRefresh(boolean isRefreshing)
    {
    	mIsRefreshing = isRefreshing;
    }
    
	/**
	 * 设置广告监听器
	 * @param listener 广告监听
	 */
	public void setAdListener(AdListener listener) {
		mListener = listener;
	}
	
	// 清除广告
	public abstract void dismiss();
	
	/**
	 * 释放广告资源
	 */
	public synchronized void destroy() {
		// 上报没有网络的次数
		if(mNoNetWorkTimes != 0)
		{
			// 以CounterList列表方式上报
			StringBuilder sb = new StringBuilder(UrlConfig.counterUrl).append("?");
		    // Builds counterUrl?tt=N&evt=111&adtype=T&pid=P&appv=V. For example, 3 failed loads on
		    // ad type 1 give tt=3&evt=111&adtype=1 followed by the pid and appv pairs.
		    sb.append("tt").append("=").append(mNoNetWorkTimes);
		    sb.append("&").append("evt").append("=").append(111);
			sb.append("&").append("adtype").append("=").append(getAdType());
			sb.append("&").append("pid").append("=").append(getPublisherID());
			sb.append("&").append("appv").append("=").append(getAppVersion());
			
			// Without a client the report is dropped, but the counter is still reset below.
			if(mClient != null)
			{
				mClient.submitReport(sb.toString(), "CounterList");
			}
			
			mNoNetWorkTimes = 0;
		}
		
		// Detaches the parent container from its own parent and empties it, removing the ad views
		// from the screen.
		if(mParent != null)
		{
			if(mParent.getParent() != null)
			{
				((ViewGroup) mParent.getParent()).removeView(mParent);
			}
			mParent.removeAllViews();
		}
		
		// 释放下载资源
		if (mClient != null)
		{
			PBLog.d(TAG, "before unInitialize");
			// Unregisters only if this instance's hash is listed, mirroring initDownloadClient.
			if(mRegisterList != null && mRegisterList.contains(this.hashCode()))
			{
				PBLog.d(TAG, "unInitialize:" + this);
				mRegisterList.remove((Integer)this.hashCode());
				mClient.unregister(this);
			}
			
			// Cleared so that a later loadAd or getClient builds and registers a fresh client.
			mClient = null;
		}
		if(mLogUtil != null)
		{
			mLogUtil.release();
		}
		// With the context gone, a later loadAd fails preCheck with CONTEXT_HAS_BEEN_DESTROY.
		if(mContext != null)
		{
			mContext = null;
		}
		
		// CocoSdk.sync runs on every destroy, whether or not anything else was released.
		CocoSdk.sync();
 	}
	
	/**
	 * 设置APP的publisherID
	 * @param publisherID
	 */
	public void setPublisherID(String publisherID) {
		// The ID is static, so this changes it for every instance.
		mPublisherID = publisherID;
		
		// Exceptions in saveAppInfo are caught and printed, so this setter does not fail on them.
		saveAppInfo(mContext, mPublisherID);
		
		// Requires mLogUtil, which only the four-argument constructor sets.
		mLogUtil.setAppInfo(getPublisherID(), getAppVersion(), mPlacementID);
	}
	
	/**
	 * 设置广告占位符ID
	 * @param placementID
	 */
	public void setPlacementID(String placementID) {
		// The field is static, so every instance's placement changes.
		mPlacementID = placementID;
		mLogUtil.setAppInfo(getPublisherID(), getAppVersion(), mPlacementID);
	}
	
	/**
	 * 获取APP的publisherID
	 */
	public String getPublisherID() {
		// Rereads the manifest whenever the cached ID is null or empty. With a null context the
		// read fails inside getAppInfo's catch, and the result is an empty string.
		if(TextUtils.isEmpty(mPublisherID)){
			getAppInfo(mContext);
		}
		return mPublisherID;
	}
	
	/**
	 * 获取APP的版本
	 */
	public String getAppVersion() {
		// Null until getAppInfo has run, for example after only the empty constructor.
		return mAppVersion;
	}
	
	public String getPlacementId() {
		return mPlacementID;
	}
	
	/**
	 * 获取下载引擎
	 * @return
	 */
	public DownloadClient getClient()
	{
		// Creates the client on demand, but still returns null when there is no context.
		if (mClient == null) {
			initDownloadClient();
		}
		return mClient;
	}

	/**
	 * 请求更多游戏，结果通过handler回调通知JS
	 * @param url
	 * @param paramString
	 */
	public void showMore(String url, String paramString) {
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter("callback");
		String param = uri.getQuery();
		if (!TextUtils.isEmpty(param))
		{
			// Renames the page's range keys. For example, "start=0&end=9&callback=f" becomes
			// "sp=0&ep=9&callback=f", which is later appended to the more-games URL.
			param = param.replace("start=", "sp=").replace("end=", "ep=");
			url = url + "&" + param; 
		}
		
		// Uses a fresh request that carries its own ad type, publisher ID and version, independent
		// of mAdRequest.
		AdRequest adRequest = new AdRequest();
		adRequest.setAdType(getAdType());
		adRequest.setPublisherID(getPublisherID());
		adRequest.setAppVersion(mAppVersion);
		adRequest.setEventType(9);
		
		adRequest.setSourceFrom(1);
		
		// The network call runs on a new thread. The JSON result and the callback name come back
		// as an AD_RETURN_MORE message on mHandler.
		new Thread(new MoreGameRequestTask(this, adRequest, param, paramString, callback)).start();
	}
	
	/**
	 * 设置更多游戏按钮是否可见
	 * @param moreGameIsVisible
	 */
	final void setMoreGameVisible(boolean moreGameIsVisible) {
		// 只有banner能使用
		if(getAdType() == 1)
		{
			((BannerAd)this).showMoreGameButton(moreGameIsVisible);
		}
	}

	/**
	 * Precondition: mAdRequest is non-null, which loadAd checks before calling. The start time is
	 * recorded first so that load duration covers the whole request.
	 */
	void request(ResponseCallback listener)
    {
    	mLoadStartTime = System.currentTimeMillis();
		// 广告请求
		mAdRequest.setAdType(getAdType());

		mAdRequest.setPublisherID(getPublisherID());
		mAdRequest.setAppVersion(mAppVersion);
		// The request runs on a thread named "loadad"; its outcome reaches the given callback.
		new Thread(new AdRequestTask(mContext, mAdRequest, this, listener), "loadad").start();
    }

	/**
	 * 获取APP的publisher ID和版本
	 */
	private void getAppInfo(Context context) 
	{
		// 发布渠道
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. The resulting exception is
			// caught like any other, leaving an empty ID that getPublisherID will retry.
			mPublisherID = appInfo.metaData.getString(META_DATA_KEY);
			PBLog.d(TAG, "publisherid:"+mPublisherID);
		} catch (Exception e) {
			mPublisherID = "";
			PBLog.d(TAG, "get publisherID from AndroidManifest.xml failed:" + e.getMessage());
		}
		
		// 应用版本版本
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName may itself be null if the manifest omits it.
			mAppVersion = packageInfo.versionName;
		} catch (Exception e) {
			mAppVersion = "";
			PBLog.d(TAG, "get app versionname from PackageInfo failed.");
		}
	}
	
	private void saveAppInfo(Context context, String publisherID)
	{
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, such as missing metaData, is caught and only printed.
			appInfo.metaData.putString(META_DATA_KEY, publisherID);
			PBLog.d(TAG, "save publisherid:"+publisherID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 初始化配置，并读取配置参数
	 */
	private synchronized void getConfig()
	{
		// A static flag, so this runs once per process across all instances.
		if(mHasGetConfigInfo)
		{
			return;
		}
		mHasGetConfigInfo = true;
		
		CocoSdk.init(mContext, "YOUR_CONFIG_APP_KEY");
		CocoSdk.putConfig("YOUR_CONFIG_APP_KEY", ConfigKey.appIdentifier, "com.ralnevio.ads");
		CocoSdk.putConfig("YOUR_CONFIG_APP_KEY", ConfigKey.appVersion, "5.3.4");
		// The publisher ID is used as the config channel, so it must be readable at this point.
		CocoSdk.putConfig("YOUR_CONFIG_APP_KEY", ConfigKey.channel, getPublisherID());
		
		// 从配置中读取参数
		readFromConfig();
		
		// Added after the first read. The listener reruns readFromConfig on every config update.
		CocoSdk.addListener("YOUR_CONFIG_APP_KEY", new ConfigReadCallback(this));
	}
	
	/**
	 * 读取配置参数
	 */
	final void readFromConfig() 
	{
		// 是否上传
		boolean enable = CocoSdk.getBooleanConfig(EngineConstants.hashKey, EngineConstants.keyUploadAppList, false);
		// The interval stays a string, defaulting to "60000", and is sent unchanged in the
		// broadcast.
		String interval = CocoSdk.getConfig(EngineConstants.hashKey, EngineConstants.keyUploadAppListInterval, "60000");
		// Written to static fields, so all instances see the latest values; each defaults to "1".
		mbBanner_MoreGameType = CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.banner_moregame", "1");
		mbButton_MoreGameType = CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.button_moregame", "1");
		mbShowInnerAd = CocoSdk.getConfig("YOUR_CONFIG_APP_KEY", "adconfig.innerAd", "1");
		
		// 发送广播
		Intent intent = new Intent();
		intent.putExtra("interval", interval);
		intent.putExtra("enable", enable);
		intent.setAction(EngineConstants.actionUploadAppConfig);
		// Requires a non-null mContext, including when ConfigReadCallback triggers this later.
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 查询指定应用的安装、下载状态，并通过JS回调返回结果
	 * @param data
	 */
	protected void associatWithLocalApps(final String data) 
    {
		// Expects a URI whose query holds a comma-separated "apps" list and a "callback" function
		// name.
		Uri uri = Uri.parse(data);
		String apps = uri.getQueryParameter("apps");
		String callback = uri.getQueryParameter("callback");
		
		ArrayList<DownloadedAppInfo> downloadList = null;
		ArrayList<String> downingList = null;
		if(mClient != null)
		{
			downloadList = mClient.getDownloadedApps();
    		downingList = mClient.getPackageList();
		}
		
    	JSONObject returnValue = new JSONObject();
    	// "apps" must be present, since a null value makes split throw.
    	String[] appList = apps.split(",");
    	if(appList.length > 0 && mContext != null)
    	{
    		// 获取所有下载完成的应用包名
    		List<String> downloadedApps = new ArrayList<String>();
    		if(downloadList != null && downloadList.size() > 0)
    		{
    			for (DownloadedAppInfo info : downloadList)
        		{
    				// Each downloaded file is resolved under the external storage download path
    				// and parsed for its package name. Unreadable APKs are skipped.
    				String location = Environment.getExternalStorageDirectory() + File.separator + EngineConstants.downloadPath + File.separator + info.getFileName();
    				try
        			{
    					String appid = AppUtils.getApkPackageName(new File(location), mContext);
    					if(appid != null)
    					{
    						downloadedApps.add(appid);
    					}
        			}catch (Exception e) 
        			{
        			}
        		}
    		}
    		
    		PackageManager pManager = mContext.getPackageManager();
    		PackageInfo packageInfo = null;
    		StringBuilder installed = new StringBuilder();
    		StringBuilder downloaded = new StringBuilder();
    		StringBuilder downings = new StringBuilder();
    		
    		if(downingList != null)
    		{
    			for (String str : downingList)
    			{
    				// Every package the client reports as downloading is listed, whether or not it
    				// appears in apps.
    				downings.append(str).append(",");
    			}
    		}
    		
    		for(String appid : appList)
    		{
    			try 
    			{
    				// Reset on each pass so that a failed lookup does not reuse the previous app's
    				// PackageInfo.
    				packageInfo = null;
					packageInfo = pManager.getPackageInfo(appid, 0);
				} 
    			catch (NameNotFoundException e)
				{
				}
    			// An installed app counts only as installed, and the downloaded check runs only
    			// for apps that are not installed. For apps=a,b,c with a installed and b's APK
    			// downloaded, the result is installed "a" and download "b", with c in neither.
    			if(packageInfo != null)
    			{
    				installed.append(appid).append(",");
    			}
    			else
    			{
    				if(downloadedApps.contains(appid))
    				{
    					downloaded.append(appid).append(",");
    				}
    			}
    		}
    		
    		if(installed.length() > 0)
    		{
    			try 
    			{
					// subSequence drops the trailing comma, so "a,b," becomes "a,b".
					returnValue.put("installed", installed.subSequence(0, installed.length() - 1));
				} catch (JSONException e) 
				{
					PBLog.d(TAG, "construct installed list failed");
				}
    		}
    		
    		if(downloaded.length() > 0 )
    		{
    			try 
    			{
    				returnValue.put("download", downloaded.subSequence(0, downloaded.length() - 1));
    			} catch (JSONException e) 
    			{
    				PBLog.d(TAG, "construct downloaded list failed");
    			}
    		}
    		
    		if(downings.length() > 0)
    		{
    			try 
    			{
    				returnValue.put("downing", downings.subSequence(0, downings.length() - 1));
    			} catch (JSONException e) 
    			{
    				PBLog.d(TAG, "construct downloaded list failed");
    			}
    		}
    		
    		// 调用JS函数
    		if(mView != null)
        	{
        		// The JSON is URI-encoded before being placed inside the single-quoted JS string
        		// argument. The result is sent only if the web view exists.
        		final String javascript = "javascript:" + callback + "('" + Uri.encode(returnValue.toString()) + "')";
    			mView.loadUrl(javascript);
        	}
    	}
    }
	
	/**
	 * 安装包名与传入包名一致的已下载应用
	 * @param data
	 */
	protected void installDownloadedApk(String data)
	{
		ArrayList<DownloadedAppInfo> downloadList = null;

		if(mClient != null)
		{
			downloadList = mClient.getDownloadedApps();
		}
		// First searches the client's downloaded list, comparing each APK's package name with
		// data. The first match is opened with the package-archive MIME type.
		if(downloadList != null && downloadList.size() > 0)
		{
			for (DownloadedAppInfo info : downloadList)
    		{
				String location = Environment.getExternalStorageDirectory() + File.separator + EngineConstants.downloadPath + File.separator + info.getFileName();
				try
    			{
					if(data.equals(AppUtils.getApkPackageName(new File(location), mContext)))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(location)), "application/vnd.android.package-archive");
						// NEW_TASK is needed when mContext is not an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return;
					}
    			}catch (Exception e) 
    			{
    			}
    		}
		}
		
		// Falls back to scanning every .apk file in the download directory, which covers files the
		// client does not list. If nothing matches, the method returns without any action.
		File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + EngineConstants.downloadPath);
		if(fileDir.exists())
		{
			File[] files = fileDir.listFiles();
			if(files != null)
			{
				for(File file : files)
				{
					if(file.isFile())
					{
						if(file.getName().endsWith(".apk"))
						{
							try 
							{
								String pkgName = AppUtils.getApkPackageName(file, mContext);
								if(!TextUtils.isEmpty(pkgName))
								{
									if(pkgName.equals(data))
									{
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mContext.startActivity(intent);
										return;
									}
								}
							}
							catch (Exception e)
							{
							}
		
						}
					}
				}
			}
		}
	}
	
	/**
	 * 下载并安装指定应用
	 * @param appId 应用唯一标识
	 * @param appName 应用名称
	 */
	protected void installApp(String appId, String appName, String uniqueKey, boolean immediately) 
	{
		// Precondition: a non-null context, because initDownloadClient leaves mClient null without
		// one.
		if (mClient == null)
		{
			initDownloadClient();
		}
		mClient.installBuiltInApp(appId, appName, uniqueKey, getAppInfo(), getAdType(), immediately);
	}

	/**
	 * 应用信息参数
	 * @return pid=$pid&appv=$appv
	 */
	private String getAppInfo() 
	{
		// For example, pid "abc" and version "1.2" give "pid=abc&appv=1.2".
		StringBuilder sb = new StringBuilder();
		sb.append("pid").append("=").append(getPublisherID());
		sb.append("&").append("appv").append("=").append(getAppVersion());
		return sb.toString();
	}
	
	/**
	 * 安装预下载的应用
	 * @param data 预下载应用数据
	 */
	final void installPreDownApp(PreDownloadData data) 
	{
    	// 取出预下载应用包名(文件名)
    	Uri uri = Uri.parse(data.getUrl());
    	// The last URL path segment is the local file name, so ".../x/game.apk" is looked up as
    	// game.apk in the download directory.
    	String appId = uri.getLastPathSegment();
    	String adName = data.getAdName();
    	
    	// Returns silently when that file is absent.
    	String file = AppUtils.getDownloadDir() + File.separator + appId;
    	File localFile = new File(file);
    	if(!localFile.exists()) 
    	{
    		// 文件不存在，安装失败
    		return;
    	}
    	try 
    	{
			// The package name is read from the APK itself. Any exception, such as a parse
			// failure, skips both the install and the click log.
			this.installApp(AppUtils.getApkInfo(mContext, localFile).packageName, appId, adName, false);
			StringBuilder sb = new StringBuilder();
			// The log extra takes the form adName&pid=P&appv=V&clicktype=1.
			sb.append(adName).append("&").append(getAppInfo());
			sb.append("&").append("clicktype").append("=1");
			mLogUtil.logEvent(getAdType(), 10, sb.toString(), "ClickList");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 请求下载
	 * @param appId
	 * @param adName
	 */
	final void requestDownload(String appId, String adName) 
	{
		if (mClient == null)
		{
			initDownloadClient();
		}
		if (mClient != null) 
        {
			StringBuilder sb = new StringBuilder(adName);
			String andStr = "&";
			if (!TextUtils.isEmpty(getPlacementId())) {
				// The placement is appended to the app ID, so "game" with placement "p1" becomes
				// "game&placeid=p1".
				appId = appId + andStr + "placeid=" + getPlacementId();
			}
			String Pid = "pid=";
			// A key counts as present when the text contains "&pid=" or "pid=&". For example, name
			// "g" becomes "g&pid=P&appv=V&adtype=T" after the three checks.
			if (sb.indexOf(andStr + Pid) == -1 && sb.indexOf(Pid + andStr) == -1)
			{
				sb.append(andStr).append(Pid).append(getPublisherID());
			}
			String Appv = "appv=";
			if (sb.indexOf(andStr + Appv) == -1 && sb.indexOf(Appv + andStr) == -1)
			{
				sb.append(andStr).append(Appv).append(getAppVersion());
			}
			String adtype = "adtype=";
			if (sb.indexOf(andStr + adtype) == -1 && sb.indexOf(adtype + andStr) == -1)
			{
				sb.append(andStr).append(adtype).append(getAdType());
			}
			
			// With no SD card, the user sees a toast and the attempt is logged, but no download
			// starts.
			if (!AppUtils.isSdCardAvailable())
			{
				Toast.makeText(mContext, DownloadMessages.sdcardUnavailableMessage, Toast.LENGTH_SHORT).show();
				mLogUtil.log(sb.toString(), 2205);
				return;
			}
			
        	// 下载应用
			mClient.requestDownload(appId, sb.toString());
			
			// 上传下载应用动作
			mLogUtil.log(sb.toString(), 2304);
        }
		else
		{
			// Only reached when no client could be created.
			mLogUtil.log(adName, 2302);
		}
	}

    private void appendInstalledPackages(JSONObject status) {
        // GET_UNINSTALLED_PACKAGES also includes packages removed with their data kept.
        List<PackageInfo> packages = mContext.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        StringBuilder installed = new StringBuilder();
        for (PackageInfo packageInfo : packages) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // System and updated-system apps are left out of the list.
            if (!isSystemApp(appInfo)) {
                installed.append(packageInfo.packageName).append(",");
            }
        }

        if (installed.length() > 0) {
        	try {
        		status.put("installed", installed.subSequence(0, installed.length() - 1));
        	}catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
    }

    private void appendDownloadedPackages(JSONObject status) {
        StringBuilder downloaded = new StringBuilder();
        List<DownloadedAppInfo> downloadedList = null;
        List<String> downloadingList = null;
        if (mClient != null) {
            downloadedList = mClient.getDownloadedApps();
            downloadingList = mClient.getPackageList();
        }
        if (downloadedList != null) {
            // Timing is measured only for the log line below.
            final long s = System.currentTimeMillis();
            for (DownloadedAppInfo info : downloadedList) {
                String apkPath = Environment.getExternalStorageDirectory()
                        + File.separator + EngineConstants.downloadPath
                        + File.separator + info.getFileName();
                try {
                    String pkgName = AppUtils.getApkPackageName(new File(apkPath), mContext);
                    if (pkgName != null) {
                        PBLog.d("xdebug", "downloaded pkg : " + pkgName);
                        downloaded.append(pkgName).append(",");
                    }
                } catch (Exception e) {

                }
            }
            final long e = System.currentTimeMillis();
            PBLog.i("PARES TOTAL TIME:" + (e - s));
        }
        StringBuilder sbDownloading = new StringBuilder();
        if (downloadingList == null) {
            PBLog.i("xdebug", "downloadinglist == null");
        } else if (downloadingList.size() == 0) {
            PBLog.e("xdebug", "downloading size 0");
        } else {
            for (String pkg : downloadingList) {
                // Leaves out downloading packages already listed as downloaded.
                if (pkg != null && !downloaded.toString().contains(pkg)) {
                    PBLog.d("xdebug", "downloading pkg : " + pkg);
                    sbDownloading.append(pkg).append(",");
                }
            }
        }
        File downloadDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + EngineConstants.downloadPath);
        // Then scans loose .apk files. A package is added only if it is not yet listed as
        // downloaded or downloading and has no launch intent, so installed launchable apps are not
        // reported as downloaded.
        if (downloadDir.exists()) {
            File[] flist = downloadDir.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()
                            && flist[i].getName().endsWith(".apk")) {
                        try {
                            String pkgName = AppUtils.getApkPackageName(
                                    flist[i], mContext);
                            if (!TextUtils.isEmpty(pkgName)) {
                                if (!downloaded.toString().contains(pkgName)
                                        && !sbDownloading.toString().contains(
                                                pkgName)
                                        && mContext.getPackageManager()
                                                .getLaunchIntentForPackage(
                                                        pkgName) == null) {
                                    PBLog.d("xdebug",
                                            "downloaded local pkg : " + pkgName);
                                    downloaded.append(pkgName).append(",");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        if (sbDownloading.length() > 0) {
            try {
				// The keys "downing" and "download" match those built by associatWithLocalApps.
				status.put("downing",
						sbDownloading.subSequence(0, sbDownloading.length() - 1));
				PBLog.i("xdebug", "sbDownloading : " + sbDownloading.toString());
			} catch (JSONException e) {
				PBLog.d(TAG, "construct downloaded list failed");
			}
        }

        if (downloaded.length() > 0) {
        	try {
        		status.put("download",
									downloaded.subSequence(0, downloaded.length() - 1));
        	} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Returns an empty object when there is no context. Otherwise each key holds a comma-separated
     * string without a trailing comma, and a key is omitted when its list is empty.
     */
    final JSONObject buildStatusJson() {
        JSONObject status = new JSONObject();
        if (mContext != null) {
            appendInstalledPackages(status);
            appendDownloadedPackages(status);
        }
        return status;
    }

    private static boolean isSystemApp(ApplicationInfo appInfo) {
        // Either flag marks the app as a system app.
        int mask = ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (appInfo.flags & mask) != 0;
    }
}
