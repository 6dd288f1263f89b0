/*
 * Uploads a batch of records of one report type. prepare checks the arguments and builds an
 * AppListRequest from the first parameter, and buildRequest returns that stored request. Each
 * server reply is handled by a ResponseHandler over a new ReportDao.
 */
package com.ralnevio.report;

import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.database.ReportDao;
import com.ralnevio.v4.request.AppListRequest;
import com.ralnevio.v4.request.BaseRequest;
import com.ralnevio.v4.response.ResponseHandler;

/**
 * 批量上传的Task
 * 
 */
public class BatchUploadTask extends ReportTask<ResponseHandler, Object> {

	private static final String TAG = BatchUploadTask.class.getSimpleName();

	/**
	 * 上传请求
	 */
	private AppListRequest uploadRequest;

	/**
	 * 上报数据的类型
	 */
	private String type;

	public BatchUploadTask(String type) {
		this.type = type;
	}

	@Override
	protected BaseRequest buildRequest(Object... params) {
		return uploadRequest;
	}

	protected ResponseHandler newHandler(String body) {
		return new ResponseHandler(body, new ReportDao());
	}

	@Override
	protected boolean prepare(Object... params) {
		if (params == null || params.length == 0) {
			PBLog.w(TAG, "update datas can't be empty ");
			return false;
		}
		if (TextUtils.isEmpty(type)) {
			PBLog.w(TAG, "type can't be null ");
			return false;
		}

		// params[0] must itself be an Object[] that holds the batch; any further entries are
		// ignored.
		Object[] datas = (Object[]) params[0];
		PBLog.d(TAG, "execute post upload  datas");
		return prepareUpload(type, datas);
	}

	private boolean prepareUpload(String type, Object... data) {
		// The request is kept in a field so that buildRequest, which runs after prepare on the
		// same task, can return it.
		uploadRequest = new AppListRequest(type, context, data);
		PBLog.d(TAG, "prepare upload  list  count : " + data.length);
		return true;
	}

	@Override
	protected ResponseHandler createHandler(String body) {
		return newHandler(body);
	}

}
