/*
 * Manages APK downloads started by ad clicks and by pre-downloads. getInstance creates the single
 * instance, and it owns a bounded priority queue, a thread pool and a message handler. initialize
 * must run first; until then download only reports status 2200. download reads the package name
 * and version from the URL fragment and opens the installed app, or installs the already
 * downloaded file, when either is new enough. Otherwise it builds a request and either queues it
 * or merges it with the running one. Scheduling, progress and status reports all travel as
 * numbered messages to messageHandler, while a background thread reloads saved download rows from
 * the database.
 */
package com.ralnevio.engine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.app.Notification;
import android.webkit.WebView;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.QueryParser;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.database.DownloadDao;
import com.ralnevio.database.DownloadDetailDao;
import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.v4.network.ConnectivityListener;
import com.ralnevio.v4.network.ConnectivityMonitor;
import com.ralnevio.v4.params.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements ConnectivityListener so onConnectivityChanged can keep networkAvailable and
 * networkType current.
 */
public class DownloadManager implements ConnectivityListener {

	private static final String TAG = "CoCoAdSDK-DownloadManager";

	/**
	 * Capacity given to RequestQueue; once enqueueRequest refuses, download tries to reuse a
	 * low-priority duplicate and otherwise reports 2207 or 2208.
	 */
	private static int queueCapacity = 5;
	
	/**
	 * Milliseconds handleErrorCode waits before sending message 6 to schedule the next request.
	 */
	private static int retryDelay = 5000;
	
	/**
	 * Fixed size of the pool built in initialize and handed to every DownloadRequest.
	 */
	private static int threadPoolSize = 4;
	
	private static int maxRetryCount = 10;

	private static DownloadManager instance;

	RequestQueue requestQueue;
	
	/**
	 * Filled by queryPendingRequestsFromDb on the query thread; writers synchronize on the list
	 * itself.
	 */
	ArrayList<DownloadRequest> pendingRequests = new ArrayList<DownloadRequest>();

	/**
	 * Null while idle; download uses this to choose between a plain enqueue and the busy path, and
	 * handleErrorCode resets it to null.
	 */
	DownloadRequest currentRequest;

	NotificationManager notificationManager;

	private ExecutorService threadPool;

	Context context;
	
	Handler uiHandler;
	
	AdComponent statusListener;
	
	Notification.Builder notificationBuilder;
	
	PackageManager packageManager;
	
	Thread dbQueryThread;
	
	ConnectivityMonitor networkMonitor;
	
	/**
	 * Written only by onConnectivityChanged and false until the first callback, so download sends
	 * message 25 until then.
	 */
	boolean networkAvailable;
	
	int networkType;
	
	private boolean initialized;
	
	/**
	 * Static, so the value from the first WebView created by the constructor is reused by every
	 * later instance.
	 */
	public static String userAgent;

	private Handler messageHandler = new DownloadHandler(this);

	private BroadcastReceiver receiver = new DownloadReceiver(this);
	
	private Runnable dbQueryTask = new DownloadChecker(this);
	
	/**
	 * Synchronized lazy creation; later calls ignore their arguments and return the first
	 * instance.
	 */
	public static synchronized DownloadManager getInstance(
			Context context, Handler uiHandler) {
		if (instance == null)
			instance = new DownloadManager(context, uiHandler);
		return instance;
	}
	
	private DownloadManager(Context context, Handler handler) {
		PBLog.d(TAG, "Construct DownloadManager");
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		packageManager = context.getPackageManager();
		requestQueue = new RequestQueue(queueCapacity, new PriorityComparator());
		requestQueue.clear();
		pendingRequests.clear();
		uiHandler = handler;
		networkMonitor = ConnectivityMonitor.getInstance(context);
		// Registration happens at construction, so connectivity callbacks can arrive before
		// initialize has run.
		networkMonitor.addListener(this);
		if(userAgent == null) {
			userAgent = new WebView(context).getSettings().getUserAgentString();
		}
	}
	
	/**
	 * Does nothing while initialized is true; initialized is set only after the receiver, query
	 * thread and cleanup are in place.
	 */
	public void initialize() {
		PBLog.d(TAG, "initialize");
		if (initialized) {
			return;
		}
		threadPool = Executors.newFixedThreadPool(threadPoolSize);
		IntentFilter filter = new IntentFilter();
		filter.addAction(EngineConstants.actionDownloadFinishPending);
		filter.addAction(EngineConstants.actionDownloadProgressDismiss);
		context.registerReceiver(receiver, filter);
		if (AppUtils.isSdCardAvailable()) {
			DownloadDao dao = new DownloadDao();
			ContentValues values = new ContentValues();
			values.put("download_status", Integer.valueOf(DownloadState.DOWNLOADING));
			// A null selection updates every row of the download table, and this runs only when
			// the SD card is available.
			dao.update(values, null, null);
		}
		startQueryThread();
		deleteExpiredPreDownloadData();
		initialized = true;
	}
	
	private void startQueryThread() {
		if (dbQueryThread == null) {
			dbQueryThread = new Thread(dbQueryTask, "AsyncDBQuery");
			dbQueryThread.start();
		}
	}

	private void deleteExpiredPreDownloadData() {
		PBLog.d(TAG, "delete expire predown data.");
		PreDownloadDao dao = new PreDownloadDao();
		dao.deleteExpired();
	}
	
	/**
	 * Shuts down the pool and unregisters the receiver; dbQueryThread stays set, so
	 * startQueryThread will not start a second thread after a later initialize.
	 */
	public void uninitialize() {
		PBLog.d(TAG, "unInitialize");
		if (!initialized) {
			return;
		}
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
		context.unregisterReceiver(receiver);
		initialized = false;
	}
	
	public void download(String originUrl, String adInfo, boolean isPreDownload) {
		if (!initialized) {
			reportStatus(originUrl, adInfo, 2200);
			return;
		}
		String url = null;
		String paramStr = null;
		if (originUrl.indexOf("#") == -1) {
			url = originUrl;
		}else {
			url = originUrl.substring(0, originUrl.indexOf("#"));
			paramStr = Uri.parse(originUrl).getFragment();
		}
		if (!isPreDownload) {
			PBLog.d(TAG, "downloaUrl:" + originUrl + ", adInfo:" + adInfo + ", fragment:" + (paramStr == null ? "null" : paramStr) + ", url:" + (url == null ? "null" : url));
		}
		String packageName = null;
		String versionCode = null;
		if (url == null || paramStr == null) {
			PBLog.e(TAG, "Invalid parameters");
			reportStatus(originUrl, adInfo, 2201);
			return ;
		}
		Map<String,String> paraMap = QueryParser.parse(paramStr);
		packageName = paraMap.get("pkg");
		versionCode = paraMap.get("dlappv");
		PBLog.d(TAG, "packageName:" + packageName + ", appVerCode:" + versionCode);
		// Stays Integer.MIN_VALUE when dlappv is missing (parseInt(null) also throws
		// NumberFormatException) or not numeric, so any installed or downloaded copy counts as new
		// enough.
		int version = Integer.MIN_VALUE;
		try {
			version = Integer.parseInt(versionCode);
		}catch (NumberFormatException e) {}
		// tryOpenInstalledApp always returns false for pre-downloads, so a pre-download never
		// stops here.
		if(tryOpenInstalledApp(packageName, version, isPreDownload)) {
			reportStatus(originUrl, adInfo, 2202);
			return;
		}

		//If an app has been downloaded and is up to date, try to install it
		if (isDownloadedAppUpToDate(packageName, originUrl, version)) {
			PBLog.d(TAG, "App downloaded, try to install it");
			// Status 2203 and the stored adInfo update happen for pre-downloads too; only the
			// install step is skipped for them, and it is also skipped when the path escapes the
			// download directory.
			reportStatus(originUrl, adInfo, 2203);
			new DownloadCompleteDao().updateAdInfo(packageName, adInfo);
			if(!isPreDownload) {
				String fileName = Uri.decode(Uri.parse(originUrl).getLastPathSegment());
				String fullPath = resolveDownloadPath(fileName);
				if (fullPath != null) {
					installApk(fullPath);
				}
			}
			return ;
		}
		
		// Pre-downloads get LOW priority and user clicks get HIGH, which onCurrentRequestBusy
		// later compares against the running request.
		DownloadRequest request = new DownloadRequest(context, Uri.parse(url),
				messageHandler, threadPool, isPreDownload ? Priority.LOW : Priority.HIGH, adInfo, packageName, versionCode, 0, 
				networkMonitor.isConnected(), isPreDownload );
		
		if (!networkAvailable) {
			// Only signals the missing network; the request still goes on to be queued below.
			messageHandler.sendEmptyMessage(25);
		}

		if (currentRequest == null) {
			if (requestQueue.enqueueRequest(request)) {
				// arg1 carries the user-click type ordinal along with message 6, which schedules
				// the queued request.
				messageHandler.obtainMessage(6, ClickType.TYPE_USERCLICK.ordinal(), 0).sendToTarget();
			}
			else {
				reportStatus(originUrl, adInfo, 2207);
			}
		}
		else {
			// URIs are compared without the fragment, so the same file with different ad info
			// counts as a duplicate, and only the stored adInfo is updated.
			if (currentRequest.getUri().equals(request.getUri())) {
				PBLog.d(TAG, "Found dup request");
				updateAdInfo(originUrl, adInfo);
				if(!isPreDownload) {
					//make notification begin display
					messageHandler.sendEmptyMessage(22);
					currentRequest.setPaused(true);
					if (notificationBuilder != null) {
						notificationManager.notify(currentRequest.getRequestId(),
								notificationBuilder.build());
						currentRequest.setPriority(Priority.HIGH);
					}
					reportStatus(originUrl, adInfo, 2204);
				}
			}else {
				// For a new URL the queue accepted, the start broadcast goes out. When the running
				// request is HIGH, onCurrentRequestBusy returns false and the new request is
				// marked paused.
				if (requestQueue.enqueueRequest(request)) {
					Intent countIntent = new Intent("com.ralnevio.action.start_download");
					countIntent.putExtra("packagename", packageName);
					context.sendBroadcast(countIntent);
					if (!onCurrentRequestBusy(originUrl, adInfo, isPreDownload)) {
						request.setPaused(true);
					}
				}else {
					// With the queue full, a matching low-priority request taken from the queue is
					// raised to HIGH and enqueued again.
					DownloadRequest dupRequest = requestQueue.takeLowPriorityDuplicate(request);
					if (dupRequest != null) {
						dupRequest.setPriority(Priority.HIGH);
						if (requestQueue.enqueueRequest(dupRequest)) {
							onCurrentRequestBusy(originUrl, adInfo, isPreDownload);
						}
					}
					else {
						// With no duplicate to reuse, 2208 is reported; user clicks also get the
						// start broadcast and message 23.
						if (!isPreDownload) {
							Intent countIntent = new Intent("com.ralnevio.action.start_download");
							countIntent.putExtra("packagename", packageName);
							context.sendBroadcast(countIntent);
							messageHandler.sendEmptyMessage(23);
						}
						reportStatus(originUrl, adInfo, 2208);
					}
				}
			}
		}
	}
	
	/**
	 * Matches rows by the decoded last path segment, so it needs the same name derivation as
	 * download. Example: the name a'b.apk becomes file_name='a''b.apk'. A URL with no path segment
	 * matches the literal "null".
	 */
	private void updateAdInfo(String url, String adInfo) {
		String fileName = Uri.decode(Uri.parse(url).getLastPathSegment());
		DownloadDao dao = new DownloadDao();
		ContentValues values = new ContentValues();
		values.put("adInfo", adInfo);
		// quotes in the file name are doubled so they stay inside the SQL literal
		dao.update(values, "file_name='" + String.valueOf(fileName).replace("'", "''") + "'", null);
	}
	
	/**
	 * Starts one new thread per call and keeps no reference to it.
	 */
	public void updateAdInfoAsync(String url, String adInfo) {
		Thread thread = new Thread(new PreDownloadTask(this, url, adInfo));
		thread.start();
	}
	
	/**
	 * Synchronized on this. Sends message 102 with the package names of all queued requests in
	 * iterator order; if the remote side has died, the RemoteException is only logged.
	 */
	public synchronized void sendPendingPackageList(Messenger replyTo) {
		if (requestQueue == null) {
			return ;
		}
		DownloadRequest request;
		Message msg;
		ArrayList<String> list = new ArrayList<String>();
		Bundle data;
		for (Iterator<DownloadRequest> iterator = requestQueue.iterator(); iterator.hasNext(); ) {
			request = iterator.next();
			list.add(request.getPkgName());
		}
		msg = Message.obtain(null, 102);
		data = new Bundle();
		data.putStringArrayList("package_list", list);
		msg.setData(data);
		try {
			replyTo.send(msg);
		}catch (RemoteException e) {
			PBLog.e(TAG, "Remote app died, we can do nothing.");
		}
	}
	
	/**
	 * A LOW current request yields to the new one through message 7 and returns true. A HIGH one
	 * keeps running: user clicks get message 11 plus a -3 UI message naming the busy package, 2208
	 * is reported and false is returned.
	 */
	private boolean onCurrentRequestBusy(String originUrl, String adInfo, boolean isPreDownload) {
		PBLog.d(TAG, "CurrentRequest PRI:" + currentRequest.getPriority());
		if (currentRequest.getPriority() == Priority.LOW) {
			messageHandler.sendEmptyMessage(7);
			return true;
		}else {
			if (!isPreDownload) {
				messageHandler.sendEmptyMessage(11);
				uiHandler.obtainMessage(-3, 0, 0, currentRequest.getPkgName()).sendToTarget();
			}
			reportStatus(originUrl, adInfo, 2208);
			return false;
		}
	}
	
	public void setStatusListener(AdComponent listener) {
		// Calls made before initialize are dropped silently.
		if(!initialized)
			return;
		statusListener = listener;
	}
	
	void reportCurrentRequest(int retryStatusCode, int percentage) {
		// Requires currentRequest to be non-null.
		String reportData = UrlUtils.buildDownloadUrl(currentRequest, retryStatusCode, percentage);
		PBLog.w(TAG, "reportData:" + reportData);
		messageHandler.obtainMessage(9, reportData).sendToTarget();
	}
	
	public void reportStatus(String originUrl, String adInfo, int statusCode) {
		// The report URL travels as message 9, so the actual send happens on the handler's thread
		// rather than the caller's.
		String reportData = UrlUtils.buildPreDownloadUrl(originUrl, adInfo, ApiRequest.EVENT_TYPE_DOWNLOAD_STATUS, statusCode);
		PBLog.w(TAG, "reportData:" + reportData);
		messageHandler.obtainMessage(9, reportData).sendToTarget();
	}
	
	// Drops the failed request where needed, then schedules the next download.
	void handleErrorCode(int errorCode) {
		PBLog.d(TAG, "errorCode:" + errorCode);
		switch (errorCode) {
		case 2102:
			// Codes 2102 and 2107 drop a request with the argument-less remove and then send the
			// network message 25 or message 26.
			requestQueue.remove();
			messageHandler.sendEmptyMessage(25);
			break;

		case 2107:
			requestQueue.remove();
			messageHandler.sendEmptyMessage(26);
			break;

		case 2109:
			// Detail rows are deleted before the download row, and the request is then removed by
			// reference rather than from the head.
			DownloadDetailDao detailDao = new DownloadDetailDao();
			detailDao.deleteByDownloadId(currentRequest.getDownloadTableId());
			DownloadDao downloadDao = new DownloadDao();
			downloadDao.deleteById(currentRequest.getDownloadTableId());
			requestQueue.remove(currentRequest);
			break;

		case 2110:
			requestQueue.remove();
			if (currentRequest != null && currentRequest.getPriority() == Priority.HIGH) {
				messageHandler.sendEmptyMessage(21);
			}
			break;

		case 2205:
			requestQueue.remove();
			break;

		default:
			break;
		}
		// Runs for every code, including unknown ones, so currentRequest must be set here. The
		// manager then goes idle and asks for the next request after retryDelay, 5000 ms.
		currentRequest.stop();
		currentRequest = null;
		dumpQueue();
		messageHandler.sendEmptyMessageDelayed(6, retryDelay);
	}
	
	final void dumpQueue() {
		Iterator<DownloadRequest> iterator = requestQueue.iterator();
		DownloadRequest dumpRequest;
		PBLog.d(TAG, "Queue Size:" + requestQueue.size());
		PBLog.d(TAG, "=============DUMP QUEUE BEGIN==============");
		while (iterator.hasNext()) {
			dumpRequest = iterator.next();
			PBLog.d(TAG, dumpRequest.toString());
		}
		PBLog.d(TAG, "=============DUMP QUEUE END================");
	}

	void installApk(String fullPath) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(fullPath);
		installIntent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent may be started from a non-Activity
		// context.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(installIntent);
	}
	
	/**
	 * Opens the app only when its installed versionCode is at least the requested one and this is
	 * a user click. For example, installed 5 against requested 3 opens it. An unknown package
	 * gives false.
	 */
	private boolean tryOpenInstalledApp(String packageName, int versionCode, boolean isPreDownload) {
		PackageInfo installedAppPkgInfo;
		try {
			PBLog.d(TAG, "Before query packageName:" + packageName);
			installedAppPkgInfo = packageManager.getPackageInfo(packageName, 0);
			PBLog.d(TAG, "installedAppPkgInfo:" + (installedAppPkgInfo == null ? "" : installedAppPkgInfo));
			if(installedAppPkgInfo != null && installedAppPkgInfo.versionCode >= versionCode && !isPreDownload) {
				AppUtils.openApp(context, installedAppPkgInfo.packageName);
				return true;
			}
		}catch (NameNotFoundException e) {
			PBLog.d(TAG, "Package:" + packageName +  " not found.");
		}
		return false;
	}

	final PackageInfo getInstalledPackageInfo(String packageName) {
		try {
			PBLog.d(TAG, "Before query packageName:" + packageName);
			return packageManager.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			PBLog.d(TAG, "Package:" + packageName +  " not found.");
		}
		// A package that is not installed gives null.
		return null;
	}
	
	/**
	 * Requires a completed-download row for the package and an existing file. The archive's
	 * versionCode is compared the same way as the installed one, so archive 3 against requested 3
	 * is up to date.
	 */
	private boolean isDownloadedAppUpToDate(String packageName, String url, int versionCode) {
		PackageInfo downloadedAppPkgInfo = null;
		String fileName = Uri.decode(Uri.parse(url).getLastPathSegment());
		String fullPath = resolveDownloadPath(fileName);
		if (fullPath == null) {
			return false;
		}
		DownloadCompleteDao dao = new DownloadCompleteDao();
		if (dao.findByPackageName(packageName) != null && new File(fullPath).exists()) {
			downloadedAppPkgInfo = packageManager.getPackageArchiveInfo(fullPath, 0);
		}
		PBLog.d(TAG, "downloadedAppPkgInfo:" + (downloadedAppPkgInfo == null ? "" : downloadedAppPkgInfo));
		if(downloadedAppPkgInfo != null && downloadedAppPkgInfo.versionCode >= versionCode) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Rejects names whose canonical path leaves the download directory, such as "../x.apk", by
	 * returning null; an IOException also gives null. The trailing separator stops "/dl2/a" from
	 * matching the base "/dl". The path returned is the uncanonicalized one.
	 */
	private static String resolveDownloadPath(String fileName) {
		String dir = String.valueOf(AppUtils.getDownloadDir());
		String fullPath = AppUtils.getDownloadDir() + File.separator + fileName;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(fullPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.startsWith(prefix)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return fullPath;
	}

	final String getApkPackageName(String path) {
		PackageInfo pi = packageManager.getPackageArchiveInfo(path, 0);
		// Null when the file cannot be parsed as a package archive.
		if(pi == null)
			return null;
		return pi.packageName;
	}
	
	/**
	 * Runs on the query thread and always ends with message 5, even when queryAll returns null.
	 */
	final void queryPendingRequestsFromDb() {
		PBLog.d(TAG, "queryPendingRequestFromDB.");
		DownloadDao dao = new DownloadDao();
		List<DownloadData> downloadList = dao.queryAll();
		if(downloadList == null) {
			messageHandler.sendEmptyMessage(5);
			return;
		}
		
		DownloadData downloadData;
		DownloadRequest request;
		boolean isPreDownload = false;
		String adInfo;
		synchronized (pendingRequests) {
			for (Iterator<DownloadData> iterator = downloadList.iterator(); iterator.hasNext();) {
				downloadData = iterator.next();
				// IDLE rows become HIGH requests and every other status LOW; an adInfo containing
				// "&pred=1" marks the row as a pre-download.
				int status = downloadData.download_status == DownloadState.IDLE ? 1 : 0;
				adInfo = downloadData.adInfo;
				isPreDownload = false;
				if(adInfo != null ) {
					if(adInfo.contains("&pred=1")) {
						isPreDownload = true;
					}
				}
				
				request = new DownloadRequest(context, Uri.parse(downloadData.url),
						messageHandler, threadPool, status != 0 ? Priority.HIGH : Priority.LOW, downloadData.id, (int)downloadData.total_size, 
						downloadData.adInfo, (int)downloadData.download_status,
						downloadData.pkg_name, downloadData.version, true, isPreDownload);
				pendingRequests.add(request);
			}
		}
		messageHandler.sendEmptyMessage(5);
	}
	
	final void loadPreDownloadList() {
		PreDownloadDao preDao = new PreDownloadDao();
		// The raw list is passed as the obj of message 10, so the handler's thread consumes it.
		List predownloadList = preDao.queryAll();
		messageHandler.obtainMessage(10, predownloadList).sendToTarget();
	}
	
	/**
	 * Reads the whole file as a decimal millisecond count written by writeDateStamp and compares
	 * year, month and day in the default time zone. A missing, empty or unparsable file gives
	 * false.
	 */
	final boolean isDateStampToday(String path) {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(path);
			int len = fis.available();
			if(len == 0)
				return false;
			byte[] buf = new byte[len];
			fis.read(buf);
			Long times = Long.parseLong(new String(buf));
			Date fDate = new Date(times.longValue());
			Date tDate = new Date(System.currentTimeMillis());
			
			if(fDate.getYear() == tDate.getYear() && fDate.getMonth() == tDate.getMonth() && fDate.getDate() == tDate.getDate())
				return true;
			else
				return false;
		}catch(FileNotFoundException e) {
			PBLog.d(TAG, "file not found.");
			return false;
		}catch(Exception e) {
			e.printStackTrace();
			PBLog.d(TAG, "read file exception.");
			return false;
		}finally {
			if(fis != null)
				try{
				fis.close();
				}catch(Exception e) {}
		}
	}
	
	/**
	 * Overwrites the file with the current millisecond count as decimal text; failures are only
	 * logged.
	 */
	final void writeDateStamp(String path) {
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(path);
			String sData = System.currentTimeMillis() + "";
			fos.write(sData.getBytes());
			fos.flush();
			fos.close();
		}catch(FileNotFoundException e) {
			PBLog.d(TAG, "File not found");
		}catch(IOException e) {
			PBLog.d(TAG, "IOException");
		}finally {
			if(fos != null)
				try{
				fos.close();
				}catch(Exception e) {}
		}
	}

	@Override
	public void onConnectivityChanged(int networkType, int networkState) {
		PBLog.d(TAG, "onConnectivityChanged, networkType:" + networkType
				+ ", status:" + networkState);
		networkAvailable = networkState == SyncMode.STATE_CONNECTED ? true : false;
		this.networkType = networkType;
		PBLog.d(TAG, "mIsNetworkAvailable:" + this.networkAvailable + ", mCurrentRequest:" + currentRequest);
		if (networkAvailable && currentRequest == null) {
			synchronized (pendingRequests) {
				if(networkType == SyncMode.TYPE_WIFI) {
					startQueryThread();
				}
			}
		}
	}
}
