package com.ralnevio.engine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.app.Notification;
import android.widget.Toast;

import com.ralnevio.util.PBLog;
import com.ralnevio.data.DownloadCompleteInfo;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.database.DownloadDao;
import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.v4.messages.DownloadMessages;

import java.util.List;

class DownloadHandler extends Handler {
	final DownloadManager manager;

	DownloadHandler(DownloadManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 0: { // download started
			manager.notificationBuilder = (Notification.Builder) msg.obj;

			// Report that the download has started.
			manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_STARTED, -1);

			// Notify User
			if (manager.currentRequest.getDownloadStatus() == DownloadState.IDLE
					&& !manager.currentRequest.isSilent()) {
				manager.notificationManager.notify(
						manager.currentRequest.getRequestId(),
						manager.notificationBuilder.build());
			}
			if (!manager.currentRequest.isPaused()
					&& manager.currentRequest.getPriority() == Priority.HIGH) {
				sendEmptyMessage(11);
				String mAdInfo = manager.currentRequest.getAdInfo();
				if (mAdInfo != null) {
					if (mAdInfo.indexOf("adtype=1") > -1) {
						manager.uiHandler
								.obtainMessage(-3, 0, 0,
										manager.currentRequest.getPkgName())
								.sendToTarget();
					}
				}
				manager.currentRequest.setPaused(true);
			}

			break;
		}
		case 1: { // downloading
			manager.notificationBuilder = (Notification.Builder) msg.obj;
			if (manager.currentRequest.getDownloadStatus() == DownloadState.IDLE
					|| manager.currentRequest.getDownloadStatus() == DownloadState.DOWNLOADING) {
				manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_CONTINUE, -1);
			} else {
				manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_RESUME, -1);
			}

			if (manager.statusListener != null) {
				manager.statusListener.onDownloadStarted();
			}
			if (manager.currentRequest.getPriority() == Priority.HIGH) {
				manager.notificationManager.notify(
						manager.currentRequest.getRequestId(),
						manager.notificationBuilder.build());
			}
			Intent intent = new Intent("com.ralnevio.action.start_download");
			intent.putExtra("packagename",
					manager.currentRequest.getPkgName());
			manager.context.sendBroadcast(intent);
			break;
		}
		case 4: { // download error
			PBLog.w("AdSdk-DownloadManager",
					"Error happens while downloading, errorCode:" + msg.arg1);

			if (manager.currentRequest != null) {
				manager.notificationManager
						.cancel(manager.currentRequest.getRequestId());

				// Notify AdSDK
				manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_ERROR, msg.arg1);
			}

			if (manager.statusListener != null) {
				manager.statusListener.onDownloadError();
			}

			manager.handleErrorCode(msg.arg1);
			break;
		}
		case 11:

			Toast.makeText(manager.context, DownloadMessages.beginDownloadMessage, Toast.LENGTH_SHORT).show();

			break;

		case 2: { // progress update
			manager.uiHandler
					.obtainMessage(-2, msg.arg1, 0,
							manager.currentRequest.getPkgName()).sendToTarget();
			manager.notificationBuilder = (Notification.Builder) msg.obj;
			if (manager.currentRequest.getPriority() == Priority.HIGH) {
				manager.notificationManager.notify(
						manager.currentRequest.getRequestId(),
						manager.notificationBuilder.build());
			}
			break;
		}
		case 22:
			Toast.makeText(manager.context, DownloadMessages.startingMessage, Toast.LENGTH_SHORT).show();
			break;
		case 23:
			Toast.makeText(manager.context, DownloadMessages.startingMessage, Toast.LENGTH_SHORT).show();
			break;
		case 8: // cancel complete
			PBLog.d("AdSdk-DownloadManager", "Cancel complete.");
			manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_CANCEL, -1);

			manager.currentRequest.stop();
			manager.currentRequest = null;

			sendEmptyMessage(6);

			break;
		case 21:
			Toast.makeText(manager.context, DownloadMessages.sdcardFullMessage, Toast.LENGTH_SHORT).show();
			break;
		case 24:
			Toast.makeText(manager.context, DownloadMessages.fileNotFoundMessage, Toast.LENGTH_SHORT).show();
			break;
		case 25:
			Toast.makeText(manager.context, DownloadMessages.networkUnavailableMessage, Toast.LENGTH_SHORT).show();
			break;
		case 26:
			Toast.makeText(manager.context, DownloadMessages.ioErrorMessage, Toast.LENGTH_SHORT).show();
			break;
		case 5: // pending requests loaded from DB
			manager.dbQueryThread = null;

			synchronized (manager.pendingRequests) {
				if (!manager.pendingRequests.isEmpty()) {
					PBLog.d("AdSdk-DownloadManager", "There are "
							+ manager.pendingRequests.size()
							+ " pending download job found in DB.");

					manager.requestQueue.addAll(manager.pendingRequests);
					manager.dumpQueue();
					manager.pendingRequests.clear();

					sendEmptyMessage(6);
				} else {
					PBLog.d("AdSdk-DownloadManager",
							"No pending download request in DB.");
				}
			}
			break;
		case 6: { // new download request
			PBLog.d("AdSdk-DownloadManager", "New download request.");

			if (manager.currentRequest == null && manager.networkAvailable) {
				manager.dumpQueue();
                DownloadRequest request;
                while ((request = (DownloadRequest) manager.requestQueue.peek()) != null) {
                	if (request.getPriority() == Priority.LOW) {
                		if (manager.networkMonitor.isConnected()) {
                			manager.currentRequest = request;
                            break;
                		} else {
                			manager.requestQueue.remove(request);
                			continue;
                		}
                	}

                	if (request.getPriority() == Priority.HIGH && !request.isWifiOnly() && request.getDownloadStatus() == DownloadState.IDLE) {
                		manager.currentRequest = request;
                		break;
                	}
                	
                	if (request.getPriority() == Priority.HIGH && !request.isWifiOnly() && !manager.networkMonitor.isConnected()) {
                		manager.requestQueue.remove(request);
                		continue;
                	}
                	
                	if (request.getPriority() == Priority.HIGH && request.isWifiOnly() && !manager.networkMonitor.isConnected()) {
                		manager.requestQueue.remove(request);
                		continue;
                	}
                	
                	manager.currentRequest = request;
                	break;
                }
				if (manager.currentRequest != null) {
					manager.currentRequest.start();
				}
			} else {
				PBLog.w(
						"AdSdk-DownloadManager",
						"mCurrentRequest:" + manager.currentRequest
								+ ", mIsNetworkAvailable:" + manager.networkAvailable);
			}

			break;
		}
		case 7: // cancel the on-going request
			PBLog.d(
					"AdSdk-DownloadManager",
					"We receive a high PRI request, cancel the on-going one.");
			manager.currentRequest.markStarted();

			break;
		case 3: // download complete
			manager.notificationBuilder = (Notification.Builder) msg.obj;

			manager.notificationManager.notify(
					manager.currentRequest.getRequestId(),
					manager.notificationBuilder.build());
			if (!manager.currentRequest.isSilent()
					&& manager.currentRequest.getPriority() == Priority.HIGH) {
				manager.installApk(manager.currentRequest.getFilePath());
			}

			String targetApkPackageName = manager
					.getApkPackageName(manager.currentRequest.getFilePath());

			DownloadDao downloadDao = new DownloadDao();
			downloadDao
					.updatePackageName(manager.currentRequest.getDownloadTableId(),
							targetApkPackageName);
			if (manager.currentRequest.isSilent()) {
				PreDownloadDao predownDao = new PreDownloadDao();
				predownDao
						.markApkDownloaded(manager.currentRequest.getAdInfo());
			}
			manager.currentRequest.setPkgName(targetApkPackageName);
			DownloadCompleteInfo complete = new DownloadCompleteInfo();
			complete.packageName = targetApkPackageName;
			complete.url = manager.currentRequest.getUri().toString();
			complete.adInfo = manager.currentRequest.getAdInfo();
			complete.fileName = manager.currentRequest.getFileName();
			new DownloadCompleteDao().insert(complete);
			manager.reportCurrentRequest(StatType.STAT_TYPE_DOWNLOAD_COMPLETE, -1);

			if (manager.statusListener != null) {
				manager.statusListener.onDownloadFinished();
			}
			manager.notificationBuilder = null;

			// Remove current download task and handle next one.
			manager.requestQueue.pollRequest();
			manager.currentRequest.stop();
			manager.currentRequest = null;

			if (manager.requestQueue.peek() != null) {
				sendEmptyMessage(6);
			}

			{
				Intent intent = new Intent("com.ralnevio.action.download_finish");
				intent.putExtra("packagename",
						targetApkPackageName);
				manager.context.sendBroadcast(intent);
			}
			break;
		case 9: { // report download list
			Bundle data = new Bundle();

			data.putString("url", (String) msg.obj);
			data.putString("sub_type",
					"DownloadList");
			data.putInt("client_version",
					EngineConstants.serviceVersion);
			data.putString("sdk_version",
					"5.3.4");

			Message msgUI = Message.obtain(manager.uiHandler,
					2);
			msgUI.setData(data);
			msgUI.sendToTarget();
			break;
		}
		case 10: // pre-download task list
			if(msg.obj!=null&&msg.obj instanceof List<?>){
				if(manager.networkAvailable&&manager.networkType==SyncMode.TYPE_WIFI){					
					@SuppressWarnings("unchecked")
					List<PreDownloadData> datas = (List<PreDownloadData>) msg.obj;
					for (PreDownloadData data : datas) {
						if(!data.isLoaded()){ //download apk
							PBLog.d("AdSdk-DownloadManager", "download predown apk.");
							manager.download(data.getUrl(), data.getAdName()+"&"+data.getTitle(), true);
						}
						if(!data.isReady()){ //download img
							PBLog.d("AdSdk-DownloadManager", "download predown res.");
							ResourceDownloader.getInstance().download(data.getLoadCount(), data.getImagesJson());
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
