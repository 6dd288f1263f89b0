/*
 * Base for every report upload. Subclasses build a request in prepare, return it from buildRequest
 * and wrap the reply in a ResponseHandler through createHandler. executeUpload and executePrepare
 * queue an UploadRunnable or PrepareRunnable on one static single-thread executor that every task
 * shares, so tasks run one at a time in the order they were submitted. sendRequest makes the HTTP
 * call and puts a JSON error body in place of an exception or an empty reply. deliverResult passes
 * the parsed response and the request's report ids to the handler.
 */
package com.ralnevio.report;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevio.util.PBLog;
import com.ralnevio.http.HttpRequester;
import com.ralnevio.v4.request.BaseRequest;

import com.ralnevio.v4.response.ReportResponse;
import com.ralnevio.v4.response.ResponseHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上报任务基类
 * 
 */
public abstract class ReportTask<T extends ResponseHandler, Params> {

	private final static String tag = ReportTask.class.getSimpleName();

	/**
	 * 线程池,ReportTask没有优先级，且执行顺序不定,使用单线程池对上报个任务一个一个执行
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	/**
	 * Must be set before a task runs, because prepare and sendRequest both use it.
	 */
	protected Context context;

	/**
	 * returns the request prepared by {@link #prepare(Object...)}.
	 * 
	 * @param params
	 *            the task parameters
	 * @return the prepared request
	 */
	protected abstract BaseRequest buildRequest(Params... params);

	protected abstract T createHandler(String body);

	/**
	 * 准备上报请求
	 * 
	 * @return true执行
	 */
	protected abstract boolean prepare(Params... params);

	public void executeUpload(final Params... params) {
		executor.execute(new UploadRunnable(this, params));
	}

	public void executePrepare(final Params... params) {
		executor.execute(new PrepareRunnable(this, params));
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 发送http 请求
	 * 
	 * @param request
	 *            要发送的请求
	 * @return 返回的字符串
	 */
	String sendRequest(BaseRequest request) {
		PBLog.d(tag, "submit to server url " + request.getUrl());
		HttpRequester requester = HttpRequester.getInstance(context);
		final HashMap<String, String> headers = request.getHeaders();

		String method = request.getMethod();
		String result = "";
		try {
			result = requester.request(String.class, request.getUrl(), method,
					request.getEntity(), headers);
		} catch (Exception e) {
			result = buildErrorResponse(-1);
		}

		if (TextUtils.isEmpty(result)) {
			result = buildErrorResponse(-1);
		}
		return result;
	}

	/**
	 * Builds {"err":-1,"result":false,"ver":-1} so the handler always gets a failure reply to
	 * parse rather than an empty string.
	 */
	private String buildErrorResponse(int code) {
		JSONObject response = new JSONObject();
		try {
			response.put("err", -1);
			response.put("result", false);
			response.put("ver", -1);
		} catch (Exception ex) {
			// ignore
		}
		return response.toString();
	}

	void deliverResult(BaseRequest originalRequest, T handler) {
		ReportResponse parseResponse = handler.parseResponse();
		// A null parse result ends the task without calling onResponse.
		if (parseResponse == null) {
			return;
		}
		handler.onResponse(parseResponse, originalRequest.getReportIds());
	}
}
