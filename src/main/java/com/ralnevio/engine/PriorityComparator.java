/*
 * Orders download requests by Priority ordinal so that higher priority sorts first, logging each
 * comparison.
 */
package com.ralnevio.engine;

import com.ralnevio.util.PBLog;

import java.util.Comparator;

public class PriorityComparator implements Comparator {

	public int comparePriority(DownloadRequest lhs, DownloadRequest rhs) {
		PBLog.d("CoCoAdSDK-Comparable", "lhs.name:"
				+ lhs.getFileName() + ", lhs.PRI:"
				+ lhs.getPriority() + ", rhs.name:"
				+ rhs.getFileName() + ", rhs.PRI:"
				+ rhs.getPriority());
		// Higher ordinal gives -1. Example: HIGH (ordinal 1) against LOW (0) returns -1, so HIGH
		// reaches the head of a PriorityQueue first. Equal priorities return 0, leaving their
		// order unspecified.
		if (lhs.getPriority().ordinal() > rhs.getPriority().ordinal()) {
			PBLog.d("CoCoAdSDK-Comparable", "lhs has high PRI");
			return -1;
		} else if (lhs.getPriority().ordinal() < rhs.getPriority().ordinal()) {
			PBLog.d("CoCoAdSDK-Comparable", "rhs has high PRI");
			return 1;
		} else {
			PBLog.d("CoCoAdSDK-Comparable", "lhs and rhs has same PRI");
			return 0;
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// A raw Comparator: anything that is not a DownloadRequest throws ClassCastException.
		return comparePriority((DownloadRequest) lhs, (DownloadRequest) rhs);
	}
}
