package com.ralnevio.engine;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.widget.Toast;

import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.messages.DownloadMessages;
import com.ralnevio.v4.params.ApiRequest;
import com.ralnevio.v4.params.ExtraParamsUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Process-wide singleton that queues requests for the shared AdService and sends them one at a
 * time through a dispatcher thread.
 */
public class DownloadClient {
	/** List to keep track of all service connections. */
	private ArrayList<Object> connections = new ArrayList<Object>();
	/** Messenger to send msg to service. */
	static Messenger service = null;
	/** Message to send to Service. */
	BlockingMessageQueue messageQueue;
	/** ActivityManager for finding running services. */
	private ActivityManager activityManager;
	/** The context used for bindService. */
	Context context;
	/** Flag for indicating whether service is binding. */
	boolean binding = false;
	/** Handler from application. */
	private Handler uiHandler;
	/** For synchronizing with service. */
	Semaphore lock = new Semaphore(1);
	/** Used to indicate whether service need to be restarted. */ 
	boolean reStartMyService = false;
	  /** List containing apps downloaded through the service. */
    private ArrayList<DownloadedAppInfo> downloadedApps = null;
    /** The packagename list of the downloaed apps*/
    private ArrayList<String> packageList = null;
    
    /** BroadcastReceiver for receiving service information. */
    private BroadcastReceiver receiver = new ClientBroadcastReceiver(this);
    
    /** Capacity of the message queue. */
    private static int queueCapacity = 5;
    
    /** The thread for dispatching messages. */
    Thread dispatcherThread = null;
    
    /** The task for dispatching messages. */
    Runnable dispatchTask = new MessageDispatchTask(this);
    
    /** The singleton instance. */
    private static DownloadClient instance;
    
    /** The listener listening result of methods requiring service to do some job. */
    private StatusListener statusListener = null;
    
    /** Messenger and handler to handle replies from service. */
    private Handler replyHandler = new ClientReplyHandler(this);
    
    /** The messenger which is set as replyTo of messages sent to the service. */
    private Messenger replyMessenger = new Messenger(replyHandler);
    
    /** The connection used to connect service. */
    ServiceConnection serviceConnection = new ClientServiceConnection(this);
    
	/**
	 * The two list requests are only queued here. They are sent once the service connects and the
	 * dispatcher starts.
	 */
	private DownloadClient(Context context, Handler uiHandler) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Construct PunchBoxClient");
		this.context = context.getApplicationContext();
		this.uiHandler = uiHandler;
		this.messageQueue = new BlockingMessageQueue(queueCapacity, new MessagePriorityComparator());
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		loadPackageList();
		loadDownloadedApps();
	}

	/**
	 * Get the DownloadClient instance.
	 * 
	 * @param context
	 *            Context which can provide application context. Normally use
	 *            the root Activity context.
	 * @param uiHandler
	 *            Handler which will be used for notifying UI.
	 * @return The DownloadClient instance, or null if context is null
	 */
	public static synchronized DownloadClient getInstance(Context context, Handler uiHandler) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "getInstance");
		if (context == null) {
			PBLog.e("CoCoAdSDK-PunchBoxClient", "Invalid parameters, context is null");
			return null;
		}
		// Only the first call's context and handler are kept. Later arguments are ignored until
		// unregister clears the instance.
		if (instance == null) {
			instance = new DownloadClient(context, uiHandler);
		}
		return instance;
	}
	
	/**
	 * Compares PIDs to find the running AdService with the highest pid.
	 * 
	 * @return The package name of the service.
	 */
	private String findServicePackage() {
		// At most 100 running services are examined.
		List<RunningServiceInfo> result = activityManager.getRunningServices(100);
		RunningServiceInfo targetService = null;
		for (RunningServiceInfo info : result) {
			if (info.service.getClassName().equals("com.ralnevio.engine.AdService")) {
				// Several packages may each run an AdService. The one with the highest pid is
				// chosen, and null is returned when there is none.
				if (targetService == null || info.pid > targetService.pid) {
					targetService = info;
				}
			}
		}
		if (targetService != null) {
			PBLog.d("CoCoAdSDK-PunchBoxClient", "Found a running service, bind to:" + targetService.service.getPackageName());
			return targetService.service.getPackageName();
		}
		return null;
	}
	
	private void dumpConnections() {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "============DUMP CONNECTION BEGIN===========");
		for (Object object : connections) {
			PBLog.d("CoCoAdSDK-PunchBoxClient", "connection:" + object);
		}
		PBLog.d("CoCoAdSDK-PunchBoxClient", "============DUMP CONNECTION END============");
	}
	
	final void dumpQueue() {
		Iterator<Message> iterator = messageQueue.iterator();
		Message msg = null;
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Queue Size:" + messageQueue.size());
		PBLog.d("CoCoAdSDK-PunchBoxClient", "=============DUMP QUEUE BEGIN==============");
		while (iterator.hasNext()) {
			msg = iterator.next();
			PBLog.d("CoCoAdSDK-PunchBoxClient", "Msg:" + msg.what);
		}
		PBLog.d("CoCoAdSDK-PunchBoxClient", "=============DUMP QUEUE END================");
	}

	/**
	 * Interrupts the dispatcher thread and waits for it to finish.
	 */
	final void stopDispatcher() {
		// If the caller is interrupted while joining, dispatcherThread stays set.
		if (dispatcherThread != null) {
			dispatcherThread.interrupt();
			try {
				dispatcherThread.join();
			} catch (InterruptedException e) {
				return;
			}
			dispatcherThread = null;
		}
	}

	/**
	 * Register an object that needs the service.
	 * 
	 * @param object
	 */
	public void register(Object object) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "initialize, object:" + object + ", sConnectionMap.size:" + connections.size()
				+ ", sService:" + service);
		dumpConnections();
		// Registering the same object twice has no effect.
		if (connections.contains(object)) return;
		// The receiver is registered and a bind started only for the first registration while no
		// service is bound or binding.
		if (service == null && !binding) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(EngineConstants.actionServiceReadyToStop);
			intentFilter.addAction(EngineConstants.actionServiceRestartComplete);
			context.registerReceiver(receiver, intentFilter);
			doBindService(false);
			binding = true;
		} 
		connections.add(object);
	}
	
	/**
	 * Unregister the bond context
	 * 
	 * @param object
	 */
	public void unregister(Object object) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "unInitialize, object:" + object + ", sConnectionMap.size:" + connections.size()
				+ ", sService:" + service);
		dumpConnections();
		if (!connections.remove(object)) {
			PBLog.w("CoCoAdSDK-PunchBoxClient", "Try to remove an unknown object");
			return;
		}
		// Teardown happens only once the last object leaves while a service is bound. Clearing
		// instance makes the next getInstance build a fresh client.
		if (service != null && connections.isEmpty()) {
			PBLog.d("CoCoAdSDK-PunchBoxClient", "No app need service, unbindService");
			context.unregisterReceiver(receiver);
			stopDispatcher();
			context.unbindService(serviceConnection);
			context = null;
			service = null;
			instance = null;
		}
	}
	
	/**
	 * arg1 carries the priority that the queue's comparator orders by. replyTo routes the
	 * service's reply to ClientReplyHandler.
	 */
	private Message buildMessage(int priority, int action) {
		Message msg = Message.obtain(null, action );
		msg.arg1 = priority;
		msg.replyTo = this.replyMessenger;
		Bundle data = new Bundle();
		data.putInt("client_version", EngineConstants.serviceVersion);
		data.putString("sdk_version", "5.3.4");
		msg.setData(data);
		return msg;
	}
	
	/**
	 * Interface use to notify engine with matching ad
	 * 
	 * @param url
	 *            The url of the app should be download and installed.
	 * @param adInfo
	 *            Additional information of the application.
	 */
	public void updateAdInfo(String url, String adInfo) {
		Message msg = buildMessage(0, 8);
		Bundle data = msg.getData();
		data.putString("url", url);
		data.putString("adInfo", adInfo);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}

	public void handleUrl(String url, boolean showNotification) {
		if (showNotification) {
			// Priority 1 here, while every other request uses 0.
			Message msg = buildMessage(1, 10);
			Bundle data = msg.getData();
			data.putString("url", url);
			msg.setData(data);
			messageQueue.offerMessage(msg);
		} else {
			String appInfo = "key=minishop";
			requestDownload(url, appInfo);
		}
	}
	
	/**
	 * Interface use to notify engine to prepare downloading Application.
	 * 
	 * @param url
	 *            The url of the app should be download and installed.
	 * @param adInfo
	 *            Additional information of the application.
	 */
	public void requestDownload(String url, String adInfo) {
		
		PBLog.d("CoCoAdSDK-PunchBoxClient", "requestDownload, sService:" + service + ", url:" + (url == null ? "null" : url)
				+ ", adInfo:" + (adInfo == null ? "null" : adInfo));
		dumpConnections();
		
		// Status codes reported: 2201 for a missing argument, 2205 for no SD card, 2305 once
		// queued. The dispatcher later adds 2306 after sending, or 2206 when no service is set.
		if (url == null || adInfo == null) {
			reportToUploader(url, adInfo, 2201);
			return;
		}
		
		if (!AppUtils.isSdCardAvailable()) {
			Toast.makeText(context, DownloadMessages.sdcardUnavailableMessage, Toast.LENGTH_SHORT).show();
			reportToUploader(url, adInfo, 2205);
			return;
		}
		
		Message msg = buildMessage(0, 1);
		Bundle data = msg.getData();
		data.putString("url", url);
		data.putString("adInfo", adInfo);
		data.putInt("clientVer", 44);
		if (context != null) {
			data.putString("appPackageName", context.getPackageName());
		}
		msg.setData(data);
		messageQueue.offerMessage(msg);
		
		reportToUploader(url, adInfo, 2305);
	}
	
	final void reportToUploader(String url, String info, int status) {
		ExtraParamsUrl requestUrl = UrlUtils.buildRequest(url, info, ApiRequest.EVENT_TYPE_DOWNLOAD_STATUS, status);
		UrlUtils.submitRequest(requestUrl, context);
	}
	
	/**
	 * Interface to notify engine to prepare installing Built-in App.
	 * 
	 * @param packageName
	 *            The package name of the app that will be installed.
	 * @param filename
	 *            Filename of the application.
	 */
	public void installBuiltInApp(String packageName, String filename, 
			String adInfo, String appInfo, int adType, boolean isinner) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "installBuiltInApp, sService:" + service + ", packageName:" + packageName);
		dumpConnections();
		if (!AppUtils.isSdCardAvailable()) {
			Toast.makeText(context, DownloadMessages.sdcardUnavailableMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		Message msg = buildMessage(0, 4);
		Bundle data = msg.getData();
		
		data.putString("build_in_app_name", packageName);
		data.putBoolean("show_notification", false);
		data.putBoolean("isInner", isinner);
		data.putString("filename", filename);
		data.putString("adinfo", adInfo);
		data.putString("appInfo", appInfo);
		data.putInt("adType", adType);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}
	
	/**
	 * Submit a report through the service.
	 * 
	 * @param subType
	 *           Sub type of the report.
	 */
	public void submitReport(String url, String subType) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "submitReport, sService:" + service + ", url:" + url + ", subType:" + subType);
		dumpConnections();
		if (url == null || subType == null) return;
		Message msg = buildMessage(0, 2);
		Bundle data = msg.getData();
		data.putString("url", url);
		data.putString("sub_type", subType);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}

	/**
	 * Request the list of downloaded apps.
	 * 
	 * @see DownloadedAppInfo.
	 */
	public void loadDownloadedApps() {
		// Without an SD card the UI gets what=1 with no list, which is the same what used for a
		// successful reply.
		if (!AppUtils.isSdCardAvailable()) {
			Message msg = Message.obtain(null, 1);
			if (uiHandler != null) uiHandler.sendMessage(msg);
			return;
		}
		dumpConnections();
		Message msg = buildMessage(0, 3);
		messageQueue.offerMessage(msg);
	}
	
	/**
	 * Load the packagename list of the downloaded apps
	 */
	public void loadPackageList() {
		if (!AppUtils.isSdCardAvailable()) {
			Message msg = Message.obtain(null, 3);
			if (uiHandler != null) uiHandler.sendMessage(msg);
			return;
		}
		dumpConnections();
		Message msg = buildMessage(0, 7);
		messageQueue.offerMessage(msg);
	}
	
	public void getPreDownloadList(String pid, String appv) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "getPreDownloadList");
		if (!AppUtils.isSdCardAvailable()) return;
		dumpConnections();
		Message msg = buildMessage(0, 5);
		Bundle data = msg.getData();
		data.putString("pid", pid);
		data.putString("appv", appv);
		msg.setData(data);
		messageQueue.offerMessage(msg);
	}
	
	public void getPreDownloadReadyAds() {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "getPreDownloadReadyAds");
		if (!AppUtils.isSdCardAvailable()) return;
		dumpConnections();
		Message msg = buildMessage(0, 6);
		messageQueue.offerMessage(msg);
	}
	
	   /**
     * Get the downloadedApps.
     * 
     * @see DownloadedAppInfo.
     * 
     * @return ArrayList containing the downloaded apps.
     */
    public ArrayList<DownloadedAppInfo> getDownloadedApps() {
        return downloadedApps;
    }
    
    /**
     * methods require engine service to do some job may return null,
     * caller can call this method to decide when to call that method
     * 
     * @return the package name list of the downloaded apps
     */
    public ArrayList<String> getPackageList() {
        return packageList;
    }
    
    /**
     * To do binding, hide the detail from outside.
     * 
     * @param reStartMyService
     *      Whether the service is asked to be started again.
     * 
     */
    void doBindService(boolean reStartMyService) {
        // The intent falls back to this app's own package when no AdService is running.
        String packageName = findServicePackage();
        PBLog.d("CoCoAdSDK-PunchBoxClient", "doBindService, packageName:" + packageName);
        Intent intent = new Intent("com.ralnevio.service");
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            intent.setPackage(context.getPackageName());
        }
        if (reStartMyService) {
            intent.putExtra("restart_by_me", true);
        }
        // The service is started as well as bound, so it keeps running when this client unbinds.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }
    
    /**
     * Handle the service's reply with the downloaded app list.
     * 
     * @param msg
     *      Reply message come from Service.
     */
    void handleDownloadedApps(Message msg) {
        Bundle data = msg.getData();
        // After unregister, context is null, so the reply is dropped and the listener gets false.
        if (uiHandler != null && context != null) {
            // The class loader must be set before DownloadedAppInfo parcelables can be read from
            // the bundle.
            data.setClassLoader(context.getClassLoader());
            ArrayList<DownloadedAppInfo> downloadedApps = data.getParcelableArrayList("app_list");
            this.downloadedApps = downloadedApps;
            Message m = Message.obtain(null, 1);
            m.obj = downloadedApps;
            uiHandler.sendMessage(m);
            if (statusListener != null) {
                statusListener.onDownloadedAppsResult(true);
            }
        } else {
            if (statusListener != null) {
                statusListener.onDownloadedAppsResult(false);
            }
            return;
        }
    }
    
    /**
     * Handle the service's reply with the package name list.
     * 
     * @param msg
     *      Reply message come from Service.
     */
    void handlePackageList(Message msg) {
        Bundle data = msg.getData();
        if (uiHandler != null && context != null) {
            data.setClassLoader(context.getClassLoader());
            ArrayList<String> pkgList = data.getStringArrayList("package_list");
            this.packageList = pkgList;
            if (statusListener != null) {
                statusListener.onPackageListResult(true);
            }
        } else {
            if (statusListener != null) {
                statusListener.onPackageListResult(false);
            }
            return;
        }
    }
    
    final void handlePreDownloadList(Message msg) {
        Bundle data = msg.getData();
        if (uiHandler != null && context != null) {
            data.setClassLoader(context.getClassLoader());
            ArrayList<Parcelable> infos = data.getParcelableArrayList("predown_list");
            Message m = Message.obtain(null, 2);
            m.obj = infos;
            uiHandler.sendMessage(m);
        }
    }
}
