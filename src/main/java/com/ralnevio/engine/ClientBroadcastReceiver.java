/*
 * Turns service broadcasts into lifecycle steps on the shared DownloadClient: a ready-to-stop
 * action tears the binding down, and a restart-complete action rebinds.
 */
package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.util.PBLog;

/**
 * BroadcastReceiver which can receive messages from the service.
 */
class ClientBroadcastReceiver extends BroadcastReceiver {
	final DownloadClient client;
	ClientBroadcastReceiver(DownloadClient client) {
		this.client = client;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PBLog.d("CoCoAdSDK-PunchBoxClient", "action:" + action);
		if (action.equals(EngineConstants.actionServiceReadyToStop)) {
			// Stopping and joining the dispatcher first means no send is running while the binding
			// is torn down.
			client.stopDispatcher();
			if (client.service != null) {
				client.context.unbindService(client.serviceConnection);
				client.service = null;
			}
			// The reply handler sets this flag on code 1000; the rebind then runs on a new thread
			// that waits before binding.
			if (client.reStartMyService) {
				PBLog.d("CoCoAdSDK-PunchBoxClient", "Going to restart my service");
				Thread thread = new Thread(new RestartServiceTask(this));
				thread.start();
			}
		} else if (action.equals(EngineConstants.actionServiceRestartComplete)) {
			// A client that asked for the restart leaves rebinding to its own delayed task and
			// only clears the flag here.
			if (!client.reStartMyService) {
				client.doBindService(false);
			} else {
				client.reStartMyService = false;
			}
		}
	}
}
