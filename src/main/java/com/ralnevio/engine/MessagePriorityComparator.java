package com.ralnevio.engine;

import android.os.Message;

import java.util.Comparator;

/**
 * Higher arg1 first.
 */
class MessagePriorityComparator implements Comparator<Message> {
	@Override
	public int compare(Message lhs, Message rhs) {
		// Equal arg1 values compare as 0, and the priority queue does not keep their arrival
		// order.
		return rhs.arg1 - lhs.arg1;
	}
}
