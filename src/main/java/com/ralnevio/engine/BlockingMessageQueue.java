package com.ralnevio.engine;

import android.os.Message;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The client's queue of requests for the service. takeMessage waits for the head but leaves it in
 * the queue until the service has answered it.
 */
class BlockingMessageQueue extends PriorityBlockingQueue<Message> {

	BlockingMessageQueue(int capacity, Comparator<Message> comparator) {
		super(capacity, comparator);
	}

	/**
	 * Only this method wakes takeMessage. A plain offer adds a message without notifying anyone
	 * waiting.
	 */
	synchronized void offerMessage(Message msg) {
		offer(msg);
		notifyAll();
	}

	/**
	 * Leaves the head in place, so a caller that never removes it gets the same message again.
	 */
	synchronized Message takeMessage() throws InterruptedException {
		while (peek() == null) {
			wait();
		}
		return peek();
	}
}
