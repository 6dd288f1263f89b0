/*
 * Runs one full task cycle on the executor thread: prepare, then, only if it returns true,
 * buildRequest, sendRequest, createHandler and deliverResult, so the request built in prepare is
 * the one sent.
 */
package com.ralnevio.report;

import com.ralnevio.v4.request.BaseRequest;
import com.ralnevio.v4.response.ResponseHandler;

class UploadRunnable implements Runnable {

	final ReportTask task;

	private Object[] params;

	public UploadRunnable(ReportTask task, Object... params) {
		this.task = task;
		this.params = params;
	}

	@Override
	public void run() {
		boolean prepare = task.prepare(params);
		if (prepare) {
			BaseRequest preparedRequest = task.buildRequest(params);
			String body = task.sendRequest(preparedRequest);
			ResponseHandler handler = task.createHandler(body);
			task.deliverResult(preparedRequest, handler);
		}
	}

}
