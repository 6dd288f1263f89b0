/*
 * Re-uploads stored reports in a single request. prepare refuses a null or empty list, then builds
 * a HistoryFailedDataRequest over the reports and tags it with their row ids. The ResponseHandler
 * shares this task's ReportDao and receives those ids together with the reply.
 */
package com.ralnevio.report;

import com.ralnevio.util.PBLog;
import com.ralnevio.database.ReportDao;
import com.ralnevio.v4.request.BaseRequest;
import com.ralnevio.v4.request.HistoryFailedDataRequest;
import com.ralnevio.v4.response.ResponseHandler;

import java.util.List;

public class FailedReportUploadTask extends
		ReportTask<ResponseHandler, Void> {

	private static final String TAG = FailedReportUploadTask.class
			.getSimpleName();

	/**
	 * 上传历史失败数据的请求
	 */
	private HistoryFailedDataRequest uploadRequest;

	private ReportDao dao = new ReportDao();

	private List<ReportData> reports;

	public FailedReportUploadTask(List<ReportData> reports) {
		this.reports = reports;
	}

	@Override
	protected BaseRequest buildRequest(Void... params) {
		return uploadRequest;
	}

	protected ResponseHandler newHandler(String body) {
		return new ResponseHandler(body, dao);
	}

	@Override
	protected boolean prepare(Void... params) {
		// Returning false stops the runnable before any request is built or sent.
		if (reports == null || reports.size() == 0) {
			PBLog.d(TAG, "No failure datas ");
			return false;
		}
		return startUpload(reports);
	}

	private boolean startUpload(List<ReportData> reports) {
		if (reports == null || reports.size() == 0) {
			PBLog.d(TAG, "No failure datas ");
			return false;
		}
		// The ids are boxed into a Long array in list order, one per report, for addReportIds.
		Long[] ids = new Long[reports.size()];
		for (int i = 0; i < reports.size(); i++) {
			ids[i] = reports.get(i).id;
		}
		uploadRequest = new HistoryFailedDataRequest(reports, context);
		uploadRequest.addReportIds(ids);
		return true;
	}

	@Override
	protected ResponseHandler createHandler(String body) {
		return newHandler(body);
	}
}
