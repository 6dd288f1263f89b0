/*
 * Handles a single url report. prepare builds a GET request for the url, turns the url's query
 * parameters into a JSON string and stores a ReportData row with it, then attaches the row id to
 * the request when one came back. The ReportTask runnables then send the request and pass the
 * reply to a ResponseHandler built over this task's ReportDao with the builder's listener.
 */
package com.ralnevio.report;

import android.text.TextUtils;
import android.util.Pair;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.QueryParser;
import com.ralnevio.database.ReportDao;
import com.ralnevio.v4.request.BaseRequest;
import com.ralnevio.v4.request.GetUrlRequest;
import com.ralnevio.v4.response.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要保存到数据库的上报task
 * 
 */
public class ReportSaveTask extends ReportTask<ResponseHandler, Object> {

	private static final String TAG = ReportSaveTask.class.getSimpleName();

	ReportDao dao = new ReportDao();

	private GetUrlRequest uploadRequest;

	private ReportRequestBuilder builder;

	/**
	 * The builder's context is copied here, so the task can run without a separate setContext
	 * call.
	 */
	ReportSaveTask(ReportRequestBuilder builder) {
		this.builder = builder;
		this.setContext(this.builder.context);
	}

	@Override
	protected BaseRequest buildRequest(Object... params) {
		return uploadRequest;
	}

	protected ResponseHandler newHandler(String body) {
		ResponseHandler handler = new ResponseHandler(body, dao);
		handler.setListener(builder.listener);
		return handler;
	}

	private ReportData saveReport(String url, String json) {
		ReportData data = createReportData(url, json, builder.type);
		insertReport(data);
		return data;
	}

	/**
	 * url非空时构建请求,并将上报数据入库
	 * 
	 * @param url
	 *            上报链接
	 * @return 提交不成功,返回false,否则true
	 */
	private boolean submitReport(String url) {
		if (TextUtils.isEmpty(url)) {
			PBLog.e(TAG, "url can't be null");
			return false;
		}
		// The request is built first because its getUrl, not the raw url, is what gets parsed and
		// stored.
		uploadRequest = new GetUrlRequest(url, context);
		String reportData = buildJsonFromQuery(uploadRequest.getUrl());
		ReportData saved = saveReport(uploadRequest.getUrl(), reportData);
		PBLog.d(TAG, "save report to DB : " + saved.toString());
		// No row id when insertReport was skipped (0) or failed (-1).
		if (saved.id > 0) {
			uploadRequest.addReportIds(saved.id);
		}
		// true is returned even when nothing was stored, so the request is still sent.
		return true;
	}

	@Override
	protected boolean prepare(Object... params) {
		return submitReport(builder.url);
	}

	private long insertReport(ReportData reportData) {
		// 开关未打开时不入库
		if (!AppUtils.isEnabled()) {
			// The -1 is not written into the report; its id stays 0, so submitReport does not
			// attach it.
			return -1;
		}
		reportData.id = dao.insert(reportData);
		return reportData.id;
	}

	private ReportData createReportData(String url, String reportJsonData,
			String type) {
		ReportData data = new ReportData();
		data.url = url;
		data.createTime = System.currentTimeMillis();
		data.reportJsonData = reportJsonData;
		// CounterList rows start as failed so the next resend picks them up, because enqueueReport
		// sends them only through prepare.
		if (type.equals(ReportData.REPORT_TYPE_COUNTER_LIST)) {
			data.status = ReportData.REPORT_STATUS_FAILED;
		} else {
			data.status = ReportData.REPORT_STATUS_PROGRESS;
		}
		data.type = type;
		return data;
	}

	/**
	 * 从url的查询参数中提取上报数据
	 * 
	 * @param urlString
	 *            上报数据的url
	 * @return 查询参数组成的json字符串
	 */
	private String buildJsonFromQuery(String urlString) {
		JSONObject json = new JSONObject();
		try {
			URL url = new URL(urlString);
			String query = url.getQuery();
			// getQuery returns null for a url without a query, which gives no pairs.
			String[] params = query == null ? new String[0] : query.split("&");
			for (String p : params) {
				// Each value is URL-decoded and put under its key. A repeated key keeps only its
				// last value because JSONObject.put overwrites, and any ofl value is replaced by
				// 1.
				Pair<String, String> pair = QueryParser.parsePair(p);
				String value = URLDecoder.decode(pair.second, "UTF-8");
				// ofl的值固定为1.
				if ("ofl".equals(pair.first)) {
					value = "1";
				}
				json.put(pair.first, value);
			}
		} catch (JSONException e) {
			PBLog.e(TAG, "gen json error ", e);
		} catch (MalformedURLException e) {
			PBLog.e(TAG, "gen url query error", e);
		} catch (UnsupportedEncodingException e) {
			PBLog.e(TAG, "Decode time string fail");
		}
		PBLog.d(TAG, "json.toString():" + json.toString());
		return json.toString();
	}

	@Override
	protected ResponseHandler createHandler(String body) {
		return newHandler(body);
	}
}
