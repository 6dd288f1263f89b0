/*
 * Runs on the looper it is given and turns each ManagerMessage into upload work according to its
 * action string. get_request saves and uploads one report, then asks the manager to resend stored
 * failures. batch starts a BatchUploadTask. history_failed_data starts a FailedReportUploadTask
 * only when AppUtils.isEnabled is true and reports are present. post_ad_req_count only prepares
 * the save task, so a report may be stored but nothing is sent. Any other action does nothing.
 */
package com.ralnevio.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.lang.ref.WeakReference;

/**
 * 这个handler会在handler sthread中运行,只需要递交ReportTask即可.
 * 
 */
class ManagerHandler extends Handler {

	final ReportManager manager;

	private final WeakReference<ReportManager> managerRef;

	public ManagerHandler(ReportManager manager, Looper looper,
			ReportManager reportManager) {
		super(looper);
		this.manager = manager;
		this.managerRef = new WeakReference<ReportManager>(reportManager);
	}

	@Override
	public void handleMessage(Message msg) {
		dispatch((ManagerMessage) msg.obj);
	}

	public void dispatch(ManagerMessage message) {
		// The manager is held weakly; once it has been collected, each message is dropped.
		if (managerRef.get() == null)
			return;
		if ("get_request".equals(message.action)) {
			PBLog.d(ReportManager.TAG, "receive [get] request ....!!!");
			ReportSaveTask task = new ReportRequestBuilder(message.type,
					manager.context).withUrl(message.url).build();
			task.executeUpload();
			// 先提交当前数据,然后再提交历史上报数据.
			managerRef.get().resendFailedReports();
		} else if ("batch".equals(message.action)) {
			PBLog.d(ReportManager.TAG, "receive [batch] request ....");
			BatchUploadTask finalQueueTask = new BatchUploadTask(message.type);
			finalQueueTask.setContext(manager.context);
			finalQueueTask.executeUpload(message.params);
		} else if ("history_failed_data".equals(message.action)) {
			if (!AppUtils.isEnabled() || message.reports == null) {
				return;
			}
			PBLog.d(ReportManager.TAG,
					"receive [upload history failded data] request ....");
			FailedReportUploadTask failedTask = new FailedReportUploadTask(
					message.reports);
			failedTask.setContext(manager.context);
			// An empty Void array is passed because prepare reads the report list held by the
			// task, not its parameters.
			failedTask.executeUpload(new Void[] {});
		} else if ("post_ad_req_count".equals(message.action)) {// 网络不通时,需要提交ad请求次数.
			PBLog.d(ReportManager.TAG,
					"Postpone ad_request_count when network not available");
			ReportSaveTask task = new ReportRequestBuilder(message.type,
					manager.context).withUrl(message.url).build();
			task.executePrepare();
		}

	}
}
