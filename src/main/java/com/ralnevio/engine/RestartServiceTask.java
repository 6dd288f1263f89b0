package com.ralnevio.engine;

/**
 * Binds the service again after a delay, asking it to restart.
 */
class RestartServiceTask implements Runnable {
	final ClientBroadcastReceiver receiver;
	RestartServiceTask(ClientBroadcastReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public void run() {
		try {
			// A 3 s pause before binding with restart_by_me set. If interrupted, no rebind
			// happens.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		receiver.client.doBindService(true);
	}
}
