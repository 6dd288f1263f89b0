package com.ralnevio.engine;

import android.os.Handler;
import android.os.Message;

import com.ralnevio.util.PBLog;

/**
 * Handle messages returned by the service. 
 */
class ClientReplyHandler extends Handler {
	final DownloadClient client;
	ClientReplyHandler(DownloadClient client) {
		this.client = client;
	}
	
	/**
	 * Runs on the looper of the thread that built the DownloadClient.
	 */
	@Override
	public void handleMessage(Message msg) {
		PBLog.d("CoCoAdSDK-PunchBoxClient", "Respond from Service:" + msg.what);
		// Replies 1-6, 2000 and 100 each release the one permit the dispatcher waits on after a
		// send. Replies 101 and 102 release nothing.
		switch (msg.what) {
		// Replies to requests; unblock the dispatcher.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 2000:
			PBLog.d("CoCoAdSDK-PunchBoxClient", "mLock.release()");
			client.lock.release();
			break;
		// Downloaded app list
		case 100:
			PBLog.d("CoCoAdSDK-PunchBoxClient", "mLock.release()");
			client.lock.release();
			client.handleDownloadedApps(msg);
			break;
		// Pre-download list
		case 101:
			client.handlePreDownloadList(msg);
			break;
		// Package name list
		case 102:
			client.handlePackageList(msg);
			break;
		// Service asks to be restarted
		case 1000:
			// This only marks the request. The restart itself happens when the ready-to-stop
			// broadcast arrives.
			client.reStartMyService = true;
			break;
		default:
			break;
		}
	}
}
