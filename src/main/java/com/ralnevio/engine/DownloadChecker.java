package com.ralnevio.engine;

import com.ralnevio.util.AppUtils;

class DownloadChecker implements Runnable {
	final DownloadManager manager;

	DownloadChecker(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (!AppUtils.isSdCardAvailable()) {
			return;
		}

		manager.queryPendingRequestsFromDb();
	}

}
