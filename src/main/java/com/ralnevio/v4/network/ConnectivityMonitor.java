package com.ralnevio.v4.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.engine.AdComponent;
import com.ralnevio.engine.SyncMode;
import com.ralnevio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network for the download service and keeps Wi-Fi awake while a download runs.
 */
public class ConnectivityMonitor extends BroadcastReceiver implements AdComponent {
	private static ConnectivityMonitor instance;
	private final Context context;
	private final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();
	private final WifiManager.WifiLock wifiLock;
	private boolean started;

	private ConnectivityMonitor(Context context) {
		this.context = context.getApplicationContext();
		WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifi.createWifiLock("ralnevio-download");
		wifiLock.setReferenceCounted(false);
	}

	public static synchronized ConnectivityMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectivityMonitor(context);
		}
		return instance;
	}

	/**
	 * Adds a listener; once started, it is told the current state from the main looper, as the
	 * sticky connectivity broadcast tells a receiver registered late.
	 */
	public void addListener(final ConnectivityListener listener) {
		synchronized (this) {
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
		if (started) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyListener(listener);
				}
			});
		}
	}

	/** Whether Wi-Fi is connected. */
	public boolean isConnected() {
		return AppUtils.isWifi(context);
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** Starts watching and tells the listeners the current state. */
	@Override
	public void start() {
		if (!started) {
			started = true;
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		notifyListeners();
	}

	@Override
	public void pause() {
		wifiLock.release();
	}

	@Override
	public void stop() {
		if (started) {
			started = false;
			context.unregisterReceiver(this);
		}
		wifiLock.release();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notifyListeners();
	}

	private void notifyListeners() {
		List<ConnectivityListener> copy;
		synchronized (this) {
			copy = new ArrayList<ConnectivityListener>(listeners);
		}
		for (ConnectivityListener listener : copy) {
			notifyListener(listener);
		}
	}

	private void notifyListener(ConnectivityListener listener) {
		NetworkInfo info = activeNetwork();
		int type = info == null ? -1 : info.getType();
		listener.onConnectivityChanged(type, info != null && info.isConnected() ? SyncMode.STATE_CONNECTED : 0);
	}

	@Override
	public void onDownloadStarted() {
		wifiLock.acquire();
	}

	@Override
	public void onDownloadError() {
		wifiLock.release();
	}

	@Override
	public void onDownloadFinished() {
		wifiLock.release();
	}
}
