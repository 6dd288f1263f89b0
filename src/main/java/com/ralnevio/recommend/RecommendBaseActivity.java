package com.ralnevio.recommend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralnevio.engine.AdService;
import com.ralnevio.engine.EngineConstants;
import com.ralnevio.recommend.view.RefreshView;
import com.ralnevio.util.LogUtil;

/**
 * Base of the store's column and detail screens: a content view under a refresh view, the
 * display logs, and the download progress and package installs that the service and the system
 * tell, handed to the screen's listeners.
 */
public class RecommendBaseActivity extends FragmentActivity {

	public interface DownloadProgressUpdateListener {
		void updateProgress(String packageName, int progress);
	}

	public interface InstallStatusUpdateListener {
		void updateAppStatus(String packageName, boolean isInstalled);
	}

	private DownloadProgressUpdateListener progressListener;
	private InstallStatusUpdateListener installListener;
	private RefreshView refreshView;
	private Messenger service;

	/**
	 * This handler is built on the thread that creates the activity. Only progress messages are
	 * acted on, and only while a listener is set.
	 */
	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AdService.MSG_UPDATE_PROGRESS && progressListener != null) {
				Bundle bundle = msg.getData();
				progressListener.updateProgress(bundle.getString("package"), bundle.getInt("progress"));
			}
		}
	});

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = new Messenger(binder);
			// The activity announces itself as soon as it is bound, so the service knows where to
			// send progress.
			send(AdService.MSG_ATTACH_SERVICE);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The package name is the scheme-specific part of the "package:" URI. An add reports
			// the app as installed; a remove reports it as not installed.
			if (installListener != null && intent.getData() != null) {
				installListener.updateAppStatus(intent.getData().getSchemeSpecificPart(),
						Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service is bound on every resume and unbound on every pause, so progress arrives
		// only while the screen is in front.
		bindService(new Intent(this, AdService.class), connection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The detach is sent before unbinding, while the link still works. service is null when
		// the bind never connected or an earlier send failed.
		if (service != null) {
			send(AdService.MSG_DETACH_SERVICE);
			service = null;
		}
		unbindService(connection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(packageReceiver);
	}

	/**
	 * Every message carries the reply messenger and client_version. Callers check that service is
	 * non-null first.
	 */
	private void send(int what) {
		Message msg = Message.obtain(null, what);
		msg.replyTo = messenger;
		Bundle bundle = new Bundle();
		bundle.putInt("client_version", EngineConstants.serviceVersion);
		msg.setData(bundle);
		try {
			service.send(msg);
		} catch (RemoteException e) {
			// After a failed send the link is dropped, so onPause skips the detach.
			service = null;
		}
	}

	public void setProgressUpdateListener(DownloadProgressUpdateListener listener) {
		progressListener = listener;
	}

	public void setInstallStatusUpdateListener(InstallStatusUpdateListener listener) {
		installListener = listener;
	}

	/** The content view with the refresh view over it, shown when a load fails. */
	protected View initFrameView(Context context, View content) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		refreshView = new RefreshView(context);
		refreshView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// It is added after the content, so it draws on top of it.
		frame.addView(refreshView);
		return frame;
	}

	protected RefreshView getRefreshView() {
		return refreshView;
	}

	protected void sendPresentLog(int type, String info) {
		LogUtil.getInstance(this).sendLog(type, info, "");
	}

	protected void sendDisplayError(int errorCode, String errMsg) {
		LogUtil.getInstance(this).sendErrorLog(errorCode, errMsg, "");
	}
}
