/*
 * Collects report data in insertion order up to a fixed capacity, which callers check with isFull
 * before adding more.
 */
package com.ralnevio.data;

import com.ralnevio.report.ReportData;

import java.util.LinkedList;

public class ReportBatch {

	private LinkedList<ReportData> reports = new LinkedList<ReportData>();
	private int capacity = 1;

	public ReportBatch(int capacity) {
		this.capacity = capacity;
	}
	
	public LinkedList<ReportData> getReports() {
		return reports;
	}
	
	/**
	 * No capacity check happens here, so callers must test isFull before each add to keep the
	 * batch at its size.
	 */
	public void addReport(ReportData report) {
		reports.add(report);
	}
	
	public boolean isFull() {
		// Full means exactly capacity entries: with capacity 3, sizes 0 to 2 give false and size 3
		// gives true.
		if(reports.size() == capacity) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return reports.toString();
	}
}
