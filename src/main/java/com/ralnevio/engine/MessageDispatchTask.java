/*
 * Drains the client's priority queue one message at a time. Each message goes to the bound
 * service, then the loop blocks on the client's semaphore until the reply handler releases it, so
 * only one request is in flight at a time. The loop ends on interrupt, when no service is bound,
 * or on a remote failure, which also starts a rebind.
 */
package com.ralnevio.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.ralnevio.util.PBLog;

/**
 * Runnable getting message from client's blocking message queue and dispatch it
 * to the service. 
 */
class MessageDispatchTask implements Runnable {
	final DownloadClient client;
	MessageDispatchTask(DownloadClient client) {
		this.client = client;
	}
	@Override
	public void run() {
		while (true) {
			if (Thread.interrupted ()) {
				break;
			}
			try {
				Message msg = client.messageQueue.takeMessage();
				client.dumpQueue();
				if (msg == null) {
					PBLog.d("CoCoAdSDK-PunchBoxClient", "msg is null");
					continue;
				}
				if (client.service != null) {
						PBLog.d("CoCoAdSDK-PunchBoxClient", "Send msg:" + msg.what);
						client.service.send(msg);
						// 1: download request
						if (msg.what == 1) {
							Bundle data = msg.getData();
							String url = data.getString("url");
							String adInfo = data.getString("adInfo");
							client.reportToUploader(url, adInfo, 2306);
						}
						PBLog.d("CoCoAdSDK-PunchBoxClient", "mLock.acquire()");
						// The reply handler releases this permit for reply codes 1 to 6, 2000 and
						// 100. The message is removed from the queue only after that reply.
						client.lock.acquire();
						PBLog.d("CoCoAdSDK-PunchBoxClient", "Service respond received.");
						client.messageQueue.remove(msg);
				} else {
					if (msg.what == 1) {
						Bundle data = msg.getData();
						String url = data.getString("url");
						String adInfo = data.getString("adInfo");
						client.reportToUploader(url, adInfo, 2206);
					}
					// Without a service the dispatcher exits instead of waiting. A download
					// request taken here is reported with status 2206 rather than the 2306 sent
					// after a successful send.
					break;
				}
			} catch (RemoteException e) {
				client.doBindService(false);
				break;
			} catch (InterruptedException e) {
				PBLog.d("CoCoAdSDK-PunchBoxClient", "Interrupt exception received");
				break;
			}
		}
	}
}
