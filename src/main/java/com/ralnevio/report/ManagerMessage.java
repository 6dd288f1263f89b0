/*
 * Carries one request from ReportManager to ManagerHandler; the action decides which of the other
 * fields are read.
 */
package com.ralnevio.report;

import java.util.List;

class ManagerMessage {

	final ReportManager manager;

	ManagerMessage(ReportManager reportManager) {
		this.manager = reportManager;
	}

	String url;

	String action;

	String type;

	Object params;

	List<ReportData> reports;

}
