/*
 * Single shared coordinator that queues report work onto one background HandlerThread, where
 * ManagerHandler turns each ManagerMessage into a task. enqueueReport and enqueueBatch post new
 * uploads. resendFailedReports loads the rows with failed status, marks them in progress, cuts
 * them into batches of up to 20 and posts one history_failed_data message per batch. It also
 * resends failures whenever Wi-Fi becomes connected. release quits the looper and clears the
 * singleton, so the next getInstance call builds a new manager and thread.
 */
package com.ralnevio.report;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ralnevio.data.ReportBatch;
import com.ralnevio.engine.SyncMode;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.database.ReportDao;
import com.ralnevio.v4.network.ConnectivityListener;
import com.ralnevio.v4.network.ConnectivityMonitor;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据上器管理器
 * 
 */
public class ReportManager implements ConnectivityListener {

	static final String TAG = ReportManager.class.getSimpleName();

	Context context;

	private static ReportManager instance;

	/**
	 * Double-checked locking on the class. The context from the first call is kept for the life of
	 * the instance, and later contexts are ignored.
	 */
	public static ReportManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ReportManager.class) {
				if (instance == null) {
					instance = new ReportManager(context);
				}
			}
		}
		return instance;
	}

	private Looper looper;

	private ManagerHandler handler;

	private ReportDao dao = new ReportDao();

	private ReportManager(Context context) {
		this.context = context;
		final ConnectivityMonitor connMonitor = ConnectivityMonitor
				.getInstance(this.context);
		HandlerThread th = new HandlerThread("TriggerHandlerThread");
		th.start();
		looper = th.getLooper();
		handler = new ManagerHandler(this, looper, this);
		connMonitor.addListener(this);
		// When enabled, every stored row is set to failed at startup, so reports left in progress
		// are later picked up by resendFailedReports.
		if (AppUtils.isEnabled()) {
			new ReportDao().updateAllStatus(ReportData.REPORT_STATUS_FAILED);
		}
	}

	public void enqueueReport(String url, String type) {
		// Invalid urls and empty types are dropped without notice. CounterList reports take the
		// post_ad_req_count path, which stores them without sending; every other type is saved and
		// uploaded.
		if (!URLUtil.isValidUrl(url) || TextUtils.isEmpty(type)) {
			return;
		}
		ManagerMessage message = new ManagerMessage(this);
		message.type = type;
		if (type.equals(ReportData.REPORT_TYPE_COUNTER_LIST)) {
			message.action = "post_ad_req_count";
		} else {
			message.action = "get_request";
		}
		message.url = url;
		Message m = handler.obtainMessage();
		m.obj = message;
		m.sendToTarget();
	}

	/**
	 * 发送批量上报数据
	 * 
	 * @param type
	 *            上报的类型
	 * @param data
	 *            批量数据
	 */
	public void enqueueBatch(String type, Object[] data) {
		ManagerMessage message = new ManagerMessage(this);
		message.action = "batch";
		message.params = data;
		message.type = type;
		Message m = handler.obtainMessage();
		m.obj = message;
		m.sendToTarget();
	}

	/**
	 * synchronized so that a resend from a get_request on the handler thread and one from a
	 * connectivity callback cannot both read the same failed rows before those rows are marked in
	 * progress.
	 */
	public synchronized void resendFailedReports() {
		List<ReportData> failedDatas = loadFailedReports();
		if (failedDatas == null) {
			return;
		}

		List<ReportBatch> fragments = splitIntoBatches(failedDatas);

		if (fragments == null) {
			return;
		}
		// 通过循环,将历史失败数据提交后台.
		for (ReportBatch batch : fragments) {
			enqueueFailed(batch.getReports());
		}
	}

	/**
	 * Quitting the looper ends the HandlerThread, and clearing instance lets getInstance create a
	 * fresh manager.
	 */
	public void release() {
		synchronized (ReportManager.class) {
			if (looper != null) {
				looper.quit();
				looper = null;
			}
			instance = null;
		}
	}

	/**
	 * 提交历史上报失败数据请求
	 * 
	 * @param reports
	 *            失败数据
	 */
	private void enqueueFailed(List<ReportData> reports) {
		Message m = handler.obtainMessage();
		ManagerMessage manMessage = new ManagerMessage(this);
		manMessage.action = "history_failed_data";
		manMessage.reports = reports;
		m.obj = manMessage;
		m.sendToTarget();
	}

	@Override
	public void onConnectivityChanged(int networkType, int networkStatus) {
		// 网络状态变化,检测当前网络类型和网络状态,如果是WIFI并且是连接状态,开始上传历史失败数据
		if (SyncMode.TYPE_WIFI == networkType
				&& SyncMode.STATE_CONNECTED == networkStatus) {
			PBLog.d(TAG, "connect wifi network upload  ....");
			resendFailedReports();
		}

	}

	/**
	 * 查询已经失败的数据
	 * 
	 * @return 失败的上报数据
	 */
	private List<ReportData> loadFailedReports() {
		List<ReportData> failedReports = dao
				.queryByStatus(ReportData.REPORT_STATUS_FAILED);
		// Marked in progress at once, so a resend that follows before their upload does not take
		// them again.
		for (ReportData report : failedReports) {
			dao.updateStatusByIds(ReportData.REPORT_STATUS_PROGRESS, report.id);
		}
		PBLog.d(TAG, " failed data count :" + failedReports.size());
		return failedReports;
	}

	/**
	 * 切割上报数据信息
	 * 
	 * @param datas
	 *            上报数据
	 * @return reportBatch 批量上报的数据对象
	 */
	private List<ReportBatch> splitIntoBatches(List<ReportData> datas) {
		// The first batch is added before the loop, and a new one is opened only when the current
		// batch isFull, so no empty batch is appended. If isFull means 20 reports are held, 45
		// rows give batches of 20, 20 and 5. An empty list returns null, which the caller treats
		// as nothing to send.
		if (datas.isEmpty()) {
			return null;
		}
		// 分段
		List<ReportBatch> batches = new LinkedList<ReportBatch>();
		ReportBatch fragment = new ReportBatch(20);
		batches.add(fragment);
		for (int i = 0; i < datas.size(); i++) {
			if (fragment.isFull()) {
				fragment = new ReportBatch(20);
				batches.add(fragment);
			}
			fragment.addReport(datas.get(i));
		}
		return batches;
	}

}
