/*
 * Holds one stored report row: its id, url, JSON payload, type, creation time and status, each
 * marked with DbColumn for the database layer. The status constants track a row from pending or in
 * progress to success or failed. The type constants name the kinds of report, and ReportManager
 * and ReportSaveTask give CounterList special treatment.
 */
package com.ralnevio.report;

import com.ralnevio.database.DbColumn;

/**
 * 上报数据的封装
 */

public class ReportData {

	/**
	 * 未上报状态
	 */
	public static final int REPORT_STATUS_PENDING = 0x00000000;
	/**
	 * 正在上报状态
	 */
	public static final int REPORT_STATUS_PROGRESS = 0x00000001;

	/**
	 * 上报成功
	 */
	public static final int REPORT_STATUS_SUCCESS = 0x00000002;

	/**
	 * 上报失败
	 */
	public static final int REPORT_STATUS_FAILED = 0x00000004;

	/**
	 * 请求
	 */
	public static final String REPORT_TYPE_AD_REQUEST = "RequestList";

	/**
	 * 广告展现
	 */
	public static final String REPORT_TYPE_AD_SHOW = "DisplayList";

	/**
	 * 广告点击
	 */
	public static final String REPORT_TYPE_AD_CLICK = "ClickList";

	/**
	 * 广告下载
	 */
	public static final String REPORT_TYPE_DOWNLOAD = "DownloadList";

	/**
	 * appinfo
	 */
	public static final String REPORT_TYPE_APP_INFO = "AppList";

	/**
	 * 安装消息
	 */
	public static final String REPORT_TYPE_INSALL_APP = "InstallationList";

	/**
	 * 本地缓存
	 */
	public static final String REPORT_TYPE_LOCAL_CACHE = "LocalCachedList";

	/**
	 * counter List
	 */
	public static final String REPORT_TYPE_COUNTER_LIST = "CounterList";

	/**
	 * sdk 崩溃日志
	 */
	public static final String REPORT_TYPE_CRASH = "report_type_crash";

	/**
	 * ReportSaveTask attaches this id to its request only when it is above zero.
	 */
	@DbColumn(enabled = true)
	public long id;

	@DbColumn
	public String url;

	@DbColumn
	public String reportJsonData;

	@DbColumn
	public String type;

	@DbColumn
	public long createTime;

	@DbColumn
	public int status;

	@Override
	public String toString() {
		return "ReportData [id=" + id + ", url=" + url + ", reportJsonData="
				+ reportJsonData + ", type=" + type + ", createTime="
				+ createTime + ", status=" + status + "]";
	}

}
