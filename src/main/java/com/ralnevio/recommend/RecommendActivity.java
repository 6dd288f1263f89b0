/*
 * Shows the app-recommendation home page. On creation it reads the publisher, placement and app
 * version from the starting intent, falling back to manifest meta-data. It then binds to
 * AdService, registers for package install and remove broadcasts, and sends a Volley request for
 * the home page. A parsed RecommendHomePage is handed to MainRecommendView; a failure shows a
 * refresh view whose callback sends the same request again. Download progress comes back from the
 * service through mMessenger to mHandler, and install changes arrive through mReceiver; both push
 * updates into every CustomFragment of the view. The activity registers itself as its AdListener,
 * so by default those callbacks reach the empty methods here.
 */
package com.ralnevio.recommend;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.AdService;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.recommend.gsonobjects.RecommendAppItem;
import com.ralnevio.recommend.gsonobjects.RecommendHomePage;
import com.ralnevio.recommend.request.PageRequest;
import com.ralnevio.recommend.request.RecommendHomePageRequest;
import com.ralnevio.recommend.util.RecommendDownloadViewUtil;
import com.ralnevio.recommend.util.RecommendLogic;
import com.ralnevio.recommend.util.RecommendUtils;
import com.ralnevio.recommend.util.VolleyRequestQueue;
import com.ralnevio.recommend.view.MainRecommendView;
import com.ralnevio.recommend.view.RefreshView;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.LogUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.request2.UrlConfig;
import com.ralnevio.database.DatabaseManager;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class RecommendActivity extends FragmentActivity implements
		AdListener, RefreshView.RefreshDataListener, ErrorListener,
		Listener<JSONObject> {
	private ProgressDialog mDialog = null;
	MainRecommendView mRecommendView;
	/**
	 * Static so getSID can be read without an instance; it is overwritten by every successful
	 * home-page response.
	 */
	private static String sSID = "";
	private LogUtil mLogUtil;
	private AdListener mListener;
	/**
	 * Set in onDestroy so Volley callbacks that still arrive only close the dialog and skip view
	 * and listener work.
	 */
	private boolean mIsClose = false;
	private String mPublisherID = null;
	private String mPlacementID = null;
	private String mAppVersion = null;
	/**
	 * 接收下载进度的Handler
	 */
	private Handler mHandler = new Handler() {
		// Only what == -2 is handled: a progress update whose bundle carries "progress" and
		// "package". Every fragment in the view is walked, and the one matching app entry is
		// updated in each.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -2:
				Bundle bundle = msg.getData();
				int progress = bundle.getInt("progress");
				String packageName = bundle.getString("package");
				if (mRecommendView != null
						&& mRecommendView.getFragmentList() != null) {
					for (int i = 0; i < mRecommendView.getFragmentList().size(); i++) {
						CustomFragment fragment = (CustomFragment) mRecommendView
								.getFragmentList().get(i);
						// Board-template fragments use a different layout, so they get the
						// board-specific notifier; all others get the generic one.
						if (fragment.getTempleteID() != RecommendUtils.TEMPLETE_BOARD) {
							RecommendDownloadViewUtil.notifyStatusChanged(
									getApplicationContext(),
									fragment.getView(), progress, packageName);
						} else {
							RecommendDownloadViewUtil
									.notifyBoardStatusChanged(
											getApplicationContext(),
											fragment.getView(), progress,
											packageName);
						}
						// Besides the visible views, the fragment's app list and the matching
						// RecommendAppItem keep the progress, so views rebuilt later show the
						// current value; the loop stops at the first item with the same package
						// name.
						fragment.updataProgressToAppList(packageName, progress);
						if (fragment.getList() != null
								&& fragment.getList().size() > 0) {
							for (RecommendAppItem item : fragment.getList()) {
								if (item.getPackname().equals(packageName)) {
									item.setProgress(progress);
									break;
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				String packageName = null;
				boolean isInstalled = false;
				// For package broadcasts the package name is the scheme-specific part of the data
				// URI, and only ACTION_PACKAGE_ADDED marks it installed. A removal is passed on
				// with isInstalled false.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
						|| intent.getAction().equals(
								Intent.ACTION_PACKAGE_REMOVED)) {
					if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
						isInstalled = true;
					}
					Uri data = intent.getData();
					if (data != null) {
						packageName = data.getSchemeSpecificPart();
					}
				}
				if (mRecommendView != null) {
					for (int i = 0; i < mRecommendView.getFragmentList().size(); i++) {
						CustomFragment fragment = (CustomFragment) mRecommendView
								.getFragmentList().get(i);
						// Same board versus generic split as in mHandler, here reporting install
						// state instead of progress.
						if (fragment.getTempleteID() != RecommendUtils.TEMPLETE_BOARD) {
							RecommendDownloadViewUtil.notifyStatusChanged(
									context, fragment.getView(), packageName,
									isInstalled);
						} else {
							RecommendDownloadViewUtil
									.notifyBoardStatusChanged(context,
											fragment.getView(), packageName,
											isInstalled);
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LinearLayout(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_NoTitleBar);
		// The database, device info and download client are set up before the view is built, with
		// this activity registered on the download client.
		DatabaseManager.getInstance().init(this);

		DeviceInfo.init(this, "");
		DownloadClient pbClient = DownloadClient.getInstance(this, new RecommendLogic()
				.getMainHandler());
		pbClient.register(this);
		Intent starter = getIntent();
		// Missing extras become empty strings, so the isEmpty checks below and the values passed
		// to RecommendUtils and LogUtil are never null.
		mPublisherID = starter.getStringExtra("publisherID");
		if (mPublisherID == null) {
			mPublisherID = "";
		}
		mPlacementID = starter.getStringExtra("placementID");
		if (mPlacementID == null) {
			mPlacementID = "";
		}
		mAppVersion = starter.getStringExtra("appversion");
		if (mAppVersion == null) {
			mAppVersion = "";

		}
		// Falls back to the manifest only when no publisher ID was passed. getAppInfo also
		// replaces mAppVersion with the package versionName, even if the intent supplied one.
		if (TextUtils.isEmpty(mPublisherID)) {
			getAppInfo(this);
		}
		// When the ID is still empty the exception is only built and its stack trace printed;
		// creation goes on with an empty publisher ID.
		if (TextUtils.isEmpty(mPublisherID)) {
			try {
				throw new PBException(PBException.CONTEXT_OR_PUBLISHERID_IS_NULL,
						"Context or publisherID is null.");
			} catch (PBException e) {
				e.printStackTrace();
			}
		}
		mRecommendView = new MainRecommendView(this);
		setContentView(mRecommendView);
		setAdListener(this);
		// RecommendUtils and LogUtil receive the same three values, so requests and logs carry
		// identical app info.
		RecommendUtils.init(mPublisherID, mAppVersion, mPlacementID);
		mLogUtil = LogUtil.getInstance(getApplicationContext());
		mLogUtil.setAppInfo(mPublisherID, mAppVersion, mPlacementID);
		Intent mIntent = new Intent(this, AdService.class);
		bindService(mIntent, mConnection, Service.BIND_AUTO_CREATE);
		registerPackageReceiver();
		// The loading dialog stays open until onResponse or onErrorResponse closes it.
		mDialog = RecommendUtils.showLoadingDialog(mDialog, this);
		getHomePageRequest();
	}

	/**
	 * 与服务端通信的Messenger对象
	 */
	Messenger mService = null;

	@Override
	public void onResume() {
		super.onResume();
		// 获取一个Messenger对象
		Intent mIntent = new Intent(this, AdService.class);
		// Binds again on every resume because onPause unbinds. The bind result is only logged.
		boolean isBind = bindService(mIntent, mConnection,
				Service.BIND_AUTO_CREATE);
		PBLog.i("isBind:" + isBind);
		// Asks each fragment to refresh its data, so changes made while the activity was paused,
		// for example on the detail screen, show up.
		if (mRecommendView != null && mRecommendView.getFragmentList() != null) {
			for (int i = 0; i < mRecommendView.getFragmentList().size(); i++) {
				CustomFragment fragment = (CustomFragment) mRecommendView.getFragmentList()
						.get(i);
				fragment.NotifyDataChange();
			}
		}
	}

	private void getAppInfo(Context mContext) {
		try {
			ApplicationInfo mAppInfo = mContext
					.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data bundle, the resulting exception is caught and the
			// ID becomes "". Either lookup failing leaves an empty string, not null.
			mPublisherID = mAppInfo.metaData.getString("chance_publisherid");
		} catch (Exception e) {
			mPublisherID = "";
		}
		try {
			PackageInfo mPackage = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			mAppVersion = mPackage.versionName;
		} catch (Exception e) {
			mAppVersion = "";
		}
	}

	@Override
	public void onPause() {
		PBLog.i("onPause");
		super.onPause();
		// 解除与服务器端的联系
		if (mService != null) {
			// 创建一个Message对象
			Message msg = Message.obtain(null, -1);
			// A what == -1 message carrying this activity's messenger and the client and SDK
			// versions is sent before unbinding, and only while a service connection exists.
			msg.replyTo = mMessenger;
			
			Bundle bundle = new Bundle();
			bundle.putInt("client_version", EngineConstants.serviceVersion);
			bundle.putString("sdk_version", "5.3.4");
			msg.setData(bundle);
			
			try {
				// 发送信息到服务端
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// 解绑定
		unbindService(mConnection);
	}

	/**
	 * 创建一个Messenger对象
	 */
	Messenger mMessenger = new Messenger(mHandler);
	/**
	 * 绑定到远程服务
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		// Wraps the binder and sends what == 0 with mMessenger as replyTo, registering this
		// activity's handler as the target for replies such as the what == -2 progress messages.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 返回一个Messenger对象
			mService = new Messenger(service);
			// 创建一个Message对象
			Message msg = Message.obtain(null, 0);
			msg.replyTo = mMessenger;
			try {
				// 发送信息到服务端
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes onPause skip the -1 message when the service is gone.
			mService = null;
		}
	};

	protected void onDestroy() {
		PBLog.i("onDestroy");
		super.onDestroy();
		mIsClose = true;
		// Tells the listener the screen is going away before the receiver, log utility and views
		// are released.
		if (mListener != null)
			mListener.onDismissScreen();
		// The field is nulled after unregistering, so the receiver is unregistered at most once.
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mLogUtil != null) {
			mLogUtil.release();
		}
		RecommendUtils.closeDialog(mDialog);
		if (mRecommendView != null) {
			mRecommendView.removeFragmentList();
			mRecommendView.removeAllViews();
		}
		// Cancels pending home-page requests by the same tag set in getHomePageRequest, so no
		// response is delivered to a destroyed activity.
		VolleyRequestQueue.getInstance(getApplicationContext()).cancelAll(
				"http://m.recommend.example/api/index/");
	}

	/**
	 * Volley框架接口失败后的回调
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// The dialog is closed even after onDestroy so it cannot outlive the window.
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (mIsClose) {
			return;
		}
		error.printStackTrace();
		// Shows the refresh view with this activity as its listener, so a tap calls refreshData
		// and repeats the request.
		if (mRecommendView != null) {
			mRecommendView.showRefreshView();
			mRecommendView.getRefreshView().updateVisibility(true);
			mRecommendView.getRefreshView().setRefreshDataListener(this);
		}
		// Every Volley error, whatever its cause, is reported as ERROR_NETWORK_TIMEOUT to both the
		// log and the listener.
		if (mLogUtil != null)
			mLogUtil.sendErrorLog(RecommendUtils.ERROR_NETWORK_TIMEOUT, error.getMessage(),
					RecommendUtils.genRecommendDetailAdInfor(null));
		if (mListener != null)
			mListener.onFailedToReceiveAd(new PBException(
					RecommendUtils.ERROR_NETWORK_TIMEOUT, "data error"));
	}

	/**
	 * Volley框架接口成功后的回调方法
	 */
	@Override
	public void onResponse(JSONObject response) {
		PBLog.i("onResponse");
		mDialog = RecommendUtils.closeDialog(mDialog);
		if (mIsClose) {
			return;
		}
		try {
			// Any exception while parsing or initialising the view goes to the catch below. That
			// path shows the same refresh view and reports ERROR_DATAERROR.
			RecommendHomePage mBaseModel = new RecommendHomePage(response);
			// onReceiveAd fires once the response parses, before the view is filled;
			// onPresentScreen follows only after init succeeds.
			if (mListener != null)
				mListener.onReceiveAd();
			if (mBaseModel != null) {
				sSID = mBaseModel.getSID();
				if (mRecommendView != null) {
					mRecommendView.init(mBaseModel);
					if (mListener != null)
						mListener.onPresentScreen();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecommendView != null) {
				mRecommendView.showRefreshView();
				mRecommendView.getRefreshView().updateVisibility(true);
				mRecommendView.getRefreshView().setRefreshDataListener(this);

			}
			if (mListener != null)
				mListener.onFailedToReceiveAd(new PBException(
						RecommendUtils.ERROR_DATAERROR, "data error"));
			if (mLogUtil != null)
				mLogUtil.sendErrorLog(RecommendUtils.ERROR_DATAERROR, "data error",
						RecommendUtils.genRecommendDetailAdInfor(null));
		}
	}

	/**
	 * 设置交互广告监听回调
	 * 
	 * @param listener
	 *            交互广告监听接口
	 */
	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * 获取sid
	 */
	public static String getSID() {
		// An empty or unset SID, before any successful response, yields a fixed default ID.
		return TextUtils.isEmpty(sSID) ? "a6e53d36-a620-4aae-a1c0-644a843af12a"
				: sSID;
	}

	/**
	 * 初始化获取推荐位页面信息的接口
	 */
	private void getHomePageRequest() {
		RecommendHomePageRequest mHomePagerequest = new RecommendHomePageRequest(
				this);
		AdRequest request = new AdRequest();
		request.setSourceFrom(7);
		request.setAdType(3);
		request.setPublisherID(mPublisherID);
		request.setAppVersion(mAppVersion);
		request.getGetMethodUrl(this);

		// The request URL adds sf=7 to the configured home URL, and this activity serves as both
		// success and error listener.
		PageRequest mRequest = mHomePagerequest
				.genGetRequest(
						UrlConfig.RECOMMEND_HOME_URL + "?sf=7", this, this);
		// The tag must match the one cancelled in onDestroy.
		mRequest.setTag("http://m.recommend.example/api/index/");
		mRequest.setContext(getApplicationContext());
		VolleyRequestQueue
				.getInstance(getApplicationContext()).add(mRequest);
	}

	/**
	 * 注册程序安装/卸载广播
	 */
	private void registerPackageReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, so without this data scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");
		this.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onReceiveAd() {
	}

	@Override
	public void onFailedToReceiveAd(PBException e) {
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void refreshData() {
		// Shows the loading dialog again before repeating the home-page request, mirroring
		// onCreate.
		mDialog = RecommendUtils.showLoadingDialog(mDialog, this);
		getHomePageRequest();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mRecommendView != null) {
			// Lets the view rebuild its layout itself, which assumes the activity is not recreated
			// on rotation.
			mRecommendView.resetByChangeOrientation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RecommendAppDetailActivity returns result 1001 with "packageName" and "progress" extras.
		// The progress defaults to 0 if absent and is pushed into every fragment's app list.
		if (requestCode == 1000
				&& resultCode == 1001&&data!=null) {
			for (int i = 0; i < mRecommendView.getFragmentList().size(); i++) {
				((CustomFragment) mRecommendView.getFragmentList().get(i))
						.updataProgressToAppList(data.getStringExtra("packageName"), data.getIntExtra("progress", 0));
			}
		}
		
	}

}
