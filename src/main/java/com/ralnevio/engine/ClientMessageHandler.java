package com.ralnevio.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevio.data.DownloadCompleteInfo;
import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.database.PreDownloadDao;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The service side of the protocol that DownloadClient speaks. Each request of a client gets one
 * reply that frees the client's dispatcher: 1-6 for requests 1-6, 100 with the downloaded apps
 * for 3, 2000 for the others. 0 and -1 add and remove a client; -2 (progress) and 2 (a report)
 * also come from the DownloadManager.
 */
class ClientMessageHandler extends Handler {
	final AdService service;

	ClientMessageHandler(AdService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A request from a client with another serviceVersion finishes the service. Messages
		// without replyTo or without client_version pass this check.
		if (msg.replyTo != null && data.getInt("client_version", EngineConstants.serviceVersion)
				!= EngineConstants.serviceVersion) {
			service.finishService(msg);
			return;
		}
		PBLog.d("CoCoAdSDK-AdService", "request:" + msg.what);
		switch (msg.what) {
		case AdService.MSG_ATTACH_SERVICE:
			// Attaching twice keeps a single entry.
			if (!service.clients.contains(msg.replyTo)) {
				service.clients.add(msg.replyTo);
			}
			break;
		case AdService.MSG_DETACH_SERVICE:
			service.clients.remove(msg.replyTo);
			break;
		case AdService.MSG_UPDATE_PROGRESS:
			relayProgress(msg.arg1, (String) msg.obj);
			break;
		case 1:
			service.adManager.download(data.getString("url"), data.getString("adInfo"), false);
			reply(msg, 1);
			break;
		case 2:
			service.reportManager.enqueueReport(data.getString("url"), data.getString("sub_type"));
			reply(msg, 2);
			break;
		case 3:
			// Sends no separate reply for 3, because the 100 message is the answer.
			sendDownloadedApps(msg.replyTo);
			break;
		case 4:
			installBuiltInApp(data);
			reply(msg, 4);
			break;
		case 5:
			service.adManager.updateAdInfoAsync(data.getString("pid"), data.getString("appv"));
			reply(msg, 5);
			break;
		case 6:
			// Sends the 101 list first and then the 6 reply.
			sendReadyPreDownloads(msg.replyTo);
			reply(msg, 6);
			break;
		case 7:
			service.adManager.sendPendingPackageList(msg.replyTo);
			reply(msg, 2000);
			break;
		case 8:
			// the url that the ads hand on here is a package name
			new DownloadCompleteDao().updateAdInfo(data.getString("url"), data.getString("adInfo"));
			reply(msg, 2000);
			break;
		case 10:
			// Same as 1 but with empty adInfo, and answered with 2000 instead of 1.
			service.adManager.download(data.getString("url"), "", false);
			reply(msg, 2000);
			break;
		default:
			break;
		}
	}

	private void reply(Message msg, int what) {
		if (msg.replyTo != null) {
			service.replyToClient(msg, what);
		}
	}

	private void relayProgress(int progress, String packageName) {
		// A dead client is only logged and stays in the list until it detaches.
		for (Messenger client : new ArrayList<Messenger>(service.clients)) {
			Message m = Message.obtain(null, AdService.MSG_UPDATE_PROGRESS);
			Bundle b = new Bundle();
			b.putInt("progress", progress);
			b.putString("package", packageName);
			m.setData(b);
			send(client, m);
		}
	}

	private void sendDownloadedApps(Messenger replyTo) {
		ArrayList<DownloadedAppInfo> apps = new ArrayList<DownloadedAppInfo>();
		// A null fileName is checked as a file named "null" and so is normally left out.
		for (DownloadCompleteInfo info : new DownloadCompleteDao().queryAll()) {
			if (new File(AppUtils.getDownloadDir(), String.valueOf(info.fileName)).exists()) {
				apps.add(new DownloadedAppInfo(info));
			}
		}
		Message m = Message.obtain(null, 100);
		Bundle b = new Bundle();
		b.putParcelableArrayList("app_list", apps);
		m.setData(b);
		send(replyTo, m);
	}

	private void sendReadyPreDownloads(Messenger replyTo) {
		ArrayList<PreDownloadData> ready = new ArrayList<PreDownloadData>();
		List<PreDownloadData> all = new PreDownloadDao().queryAll();
		if (all != null) {
			for (PreDownloadData data : all) {
				// Only entries that are both loaded and ready are sent. A null list is sent as an
				// empty one.
				if (data.isLoaded() && data.isReady()) {
					ready.add(data);
				}
			}
		}
		Message m = Message.obtain(null, 101);
		Bundle b = new Bundle();
		b.putParcelableArrayList("predown_list", ready);
		m.setData(b);
		send(replyTo, m);
	}

	/** Opens the app when installed, else installs the APK from the download folder or the assets. */
	private void installBuiltInApp(Bundle data) {
		String packageName = data.getString("build_in_app_name");
		if (packageName != null && service.isPackageInstalled(packageName)) {
			AppUtils.openApp(service, packageName);
			return;
		}
		String fileName = data.getString("filename");
		File apk = new File(AppUtils.getDownloadDir(), String.valueOf(fileName));
		// The downloaded APK is used first. The asset with the same name is copied into the
		// download folder only when the APK is missing, and a failed copy ends without installing.
		if (!apk.exists() && !copyAsset(service, fileName, apk)) {
			PBLog.w("CoCoAdSDK-AdService", "no apk for " + packageName);
			return;
		}
		service.adManager.installApk(apk.getAbsolutePath());
	}

	/**
	 * Any failure, including a missing asset, gives false.
	 */
	private static boolean copyAsset(Context context, String name, File target) {
		try {
			InputStream in = context.getAssets().open(name);
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null target is skipped and a dead client is only logged, so one failed send never stops a
	 * loop over the others.
	 */
	private static void send(Messenger to, Message m) {
		if (to == null) {
			return;
		}
		try {
			to.send(m);
		} catch (RemoteException e) {
			PBLog.w("CoCoAdSDK-AdService", "client died");
		}
	}
}
