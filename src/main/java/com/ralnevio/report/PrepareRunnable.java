/*
 * Runs a task's prepare and, if that returns true, buildRequest; nothing is sent, and the built
 * request is discarded.
 */
package com.ralnevio.report;

class PrepareRunnable implements Runnable {

	final ReportTask task;

	private Object[] params;

	public PrepareRunnable(ReportTask task, Object... params) {
		this.task = task;
		this.params = params;
	}

	@Override
	public void run() {
		boolean prepare = task.prepare(params);
		if (prepare) {
			task.buildRequest(params);
		}
	}
}
