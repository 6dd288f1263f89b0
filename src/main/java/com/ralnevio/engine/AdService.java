/*
 * Background service that builds and owns the engine's managers: database, connectivity monitor,
 * download manager, report manager, config manager and checker manager. Clients bind to it through
 * a Messenger whose handler is ClientMessageHandler, and replies go back on each message's
 * replyTo. Snapshot checking is turned on or off by applyConfig, first from the CocoSdk config
 * read in onCreate and later from upload-app-config broadcasts forwarded by ConfigReceiver.
 * onDestroy releases the managers, unregisters the receiver, stops the worker thread and syncs the
 * SDK config.
 */
package com.ralnevio.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevio.report.ReportManager;
import com.ralnevio.util.DeviceInfo;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.checker.Checker;
import com.ralnevio.v4.checker.CheckerManager;
import com.ralnevio.v4.checker.SnapshotDataChecker;
import com.ralnevio.database.DatabaseManager;
import com.ralnevio.v4.install.ConfigManager;
import com.ralnevio.v4.network.ConnectivityMonitor;
import com.ralnevio.v4.sdk.CocoSdk;
import com.ralnevio.v4.sdk.ConfigKey;

import java.util.ArrayList;

public class AdService extends Service {

	/**
	 * Message codes are zero and negative, while finishService replies with 1000.
	 */
	public final static int MSG_ATTACH_SERVICE = 0;
	public final static int MSG_DETACH_SERVICE = -1;
	public final static int MSG_UPDATE_PROGRESS = -2;
	public final static int MSG_SHOW_POP_DIALOG = -3;

	Handler workerHandler = null;
	HandlerThread workerThread = null;
	ReportManager reportManager;

	PackageManager packageManager;
	private DatabaseManager downloadController;
	DownloadManager adManager;
	private ConnectivityMonitor preDownloadManager;

	private ConfigManager configManager;
	/**
	 * Records the snapshot flag read in initConfig so onDestroy stops the checker only if it was
	 * enabled at startup; applyConfig calls from broadcasts do not change it.
	 */
	private boolean sdkEnabled = false;
    private CheckerManager networkManager;
	private Checker adRequester;

	Handler handler = new ClientMessageHandler(this);
	/**
	 * onBind hands out this Messenger's binder, so every client message lands on the handler
	 * above.
	 */
	private final Messenger messenger = new Messenger(handler);
	private BroadcastReceiver receiver = new ConfigReceiver(this);
	ArrayList<Messenger> clients = new ArrayList<>();

	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which is read as not
	 * installed. packageManager is only assigned in onCreate.
	 */
	boolean isPackageInstalled(String packageName) {
		try {
			packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public void onCreate() {
		PBLog.d("CoCoAdSDK-AdService", "onCreate, service package name:" + getPackageName());
		super.onCreate();
		//创建数据库连接
		downloadController = DatabaseManager.getInstance();
		// The database is set up first, ahead of the managers created after it.
		downloadController.init(this);
		//创建一个异步简易连接获取
		preDownloadManager = ConnectivityMonitor.getInstance(this);
		// The connectivity monitor is started before the download manager is built because it is
		// registered as that manager's status listener just below.
		preDownloadManager.start();
		//创建异步下载管理器
        adManager = DownloadManager.getInstance(this, handler);
		adManager.initialize();
		adManager.setStatusListener(preDownloadManager);
        //创建上传数据管理器
		reportManager = ReportManager.getInstance(this);
		//初始化设备信息类
		DeviceInfo.init(this, null);
		//创建启动配置管理器
		configManager = ConfigManager.getInstance(this);
		configManager.start();
		//创建检测管理器和快照数据检测对象
		networkManager = CheckerManager.getInstance(this);
		// The checker manager and a first checker must exist before initConfig runs, because
		// applyConfig uses both.
		adRequester = new SnapshotDataChecker(this);
		packageManager = getPackageManager();
		
		//设置过滤
		IntentFilter intentFilter = new IntentFilter();
		// Only the upload-app-config action is listened for; ConfigReceiver turns it into an
		// applyConfig call.
		intentFilter.addAction(EngineConstants.actionUploadAppConfig);
		//注册广播
		registerReceiver(receiver, intentFilter);
		//初始化配置
		initConfig();
	}

	/**
	 * Initializes CocoSdk, stores this service's identifier and version, then reads the snapshot
	 * interval (default "60000") and enabled flag (default false) and applies them.
	 */
	private void initConfig() {
		PBLog.i("initConfigSDK");
		CocoSdk.init(this, "YOUR_APP_KEY");
		CocoSdk.putConfig(EngineConstants.hashKey, ConfigKey.appIdentifier, "com.ralnevio.AdService");
		CocoSdk.putConfig(EngineConstants.hashKey, ConfigKey.appVersion, String.valueOf("5.3.4"));

        // The interval stays a string and is passed unchanged to the checker's setInterval.
        String snapshotInterval  = CocoSdk.getConfig(EngineConstants.hashKey, EngineConstants.keyUploadAppListInterval, "60000");
		boolean snapshotEnabled = CocoSdk.getBooleanConfig(EngineConstants.hashKey, EngineConstants.keyUploadAppList, false);
		sdkEnabled = snapshotEnabled;
        applyConfig(snapshotInterval, snapshotEnabled);
	}

	/**
	 * The running checker is always stopped first. When enabled, a new SnapshotDataChecker
	 * replaces it so the stopped one is not restarted. Example: interval "30000" with enable true
	 * stops the old checker, builds a new one, sets "30000" and starts it. A broadcast without an
	 * interval extra passes null here.
	 */
	void applyConfig(String interval, boolean isEnabled) {
		if (!isEnabled) {
			networkManager.stopChecker(adRequester);
			return;
		}

		networkManager.stopChecker(adRequester);
		adRequester = new SnapshotDataChecker(this);
        adRequester.setInterval(interval);
		networkManager.startChecker(adRequester);
	}

	@Override
	public void onDestroy() {
		PBLog.d("CoCoAdSDK-AdService", "onDestroy");
		super.onDestroy();
		// Managers are released before the receiver is unregistered and the worker is stopped;
		// CocoSdk.sync runs last.
		reportManager.release();
		adManager.uninitialize();
		preDownloadManager.stop();
		downloadController.close();
		configManager.stop();
		if (sdkEnabled) {
			networkManager.stopChecker(adRequester);
		}
		unregisterReceiver(receiver);
		releaseWorker();
		CocoSdk.sync();
	}

	/**
	 * Pending callbacks are dropped before the thread quits, and both fields are nulled so a
	 * second call does nothing.
	 */
	final void releaseWorker() {
		if (workerHandler != null) {
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PBLog.d("CoCoAdSDK-AdService", "onStartCommand, service package name:"
				+ getPackageName());
		// The system delivers a null intent when it restarts a sticky service; START_STICKY asks
		// it to restart the service again after a kill.
		if (intent == null) {
			return START_STICKY;
		}
		// Only a start carrying restart_by_me set to true broadcasts the restart-complete action.
		if (intent.getBooleanExtra("restart_by_me", false)) {
			Intent finishedIntent = new Intent(EngineConstants.actionServiceRestartComplete);;
			sendBroadcast(finishedIntent);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		PBLog.d("CoCoAdSDK-AdService", "onBind");
		return messenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PBLog.d("CoCoAdSDK-AdService", "onUnbind");
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	/**
	 * Sends a bare message whose what is messageId to the client's reply Messenger; a
	 * RemoteException, such as when the client process has died, is only logged.
	 */
	void replyToClient(Message clientMessage, int messageId) {
		Message message = Message.obtain(null, messageId);
		try {
			Messenger replyMessenger = clientMessage.replyTo;
			replyMessenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 1000 reply and the ready-to-stop broadcast go out before stopSelf, so clients hear of
	 * the stop first.
	 */
	void finishService(Message clientMessage) {
		replyToClient(clientMessage, 1000);
		Intent finishedintent = new Intent(
				EngineConstants.actionServiceReadyToStop);
		sendBroadcast(finishedintent);
		stopSelf();
	}
}
