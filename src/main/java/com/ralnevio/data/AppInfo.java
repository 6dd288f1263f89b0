/*
 * Plain record of one installed app: package, apk, version name and code, display name and a
 * timestamp, each marked as a report column. Each key constant's value equals the name of the
 * field it refers to.
 */
package com.ralnevio.data;

import com.ralnevio.report.ReportColumn;

public class AppInfo {

	/**
	 * These strings match the field names exactly, so anything keyed by them lines up with the
	 * annotated fields.
	 */
	public final static String PACKAGE_NAME = "pkg";
	public final static String APK = "apk";
	public final static String VERSION = "vern";
	public final static String VERCODE = "verc";
	public final static String APPNAME = "appname";
	public final static String TIMESTAMP = "tms";
	@ReportColumn
	public String pkg;
	@ReportColumn
	public String apk;
	@ReportColumn
	public String vern;
	@ReportColumn
	public int verc;
	@ReportColumn
	public String appname;
	@ReportColumn
	public long tms;

	@Override
	public String toString() {
		return "AppInfo [pkg=" + pkg + ", apk=" + apk + ", vern=" + vern
				+ ", verc=" + verc + ", appname=" + appname + ", tms=" + tms
				+ "]";
	}
}
