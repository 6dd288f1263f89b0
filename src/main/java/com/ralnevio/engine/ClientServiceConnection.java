/*
 * Bridges Android's bind callbacks to DownloadClient. A connection stores the service Messenger,
 * clears the binding flag and starts a new dispatcher thread that drains the message queue. A
 * disconnection drops the Messenger and stops the dispatcher.
 */
package com.ralnevio.engine;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.ralnevio.util.PBLog;

/**
 * Connection to the AdService.
 */
class ClientServiceConnection implements ServiceConnection {
	final DownloadClient client;
	ClientServiceConnection(DownloadClient client) {
		this.client = client;
	}
	public void onServiceConnected(ComponentName className, IBinder iService) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "onServiceConnected, mReStartMyService:" + client.reStartMyService);
		client.binding = false;
		client.service = new Messenger(iService);
		client.dispatcherThread = new Thread(client.dispatchTask, "ClientMsgDispatcher");
		client.dispatcherThread.start();
	}

	public void onServiceDisconnected(ComponentName className) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "onServiceDisconnected, mReStartMyService:" + client.reStartMyService);
		client.service = null;
		client.stopDispatcher();
		// Only a restart requested through code 1000 rebinds automatically; otherwise the client
		// stays unbound until register is called again.
		if (client.reStartMyService) {
			client.doBindService(false);
		}
	}
}
