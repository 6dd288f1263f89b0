/*
 * Priority queue of download requests that rejects a request whose URI is already queued, and
 * makes sure each queued request has a database record id. It can delete the record of a completed
 * request when polled. add and poll are overridden so every path goes through these checks.
 */
package com.ralnevio.engine;

import android.database.sqlite.SQLiteConstraintException;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class RequestQueue extends PriorityQueue {

	RequestQueue(int initialCapacity, Comparator comparator) {
		super(initialCapacity, comparator);
	}

	public boolean enqueueRequest(DownloadRequest downloadRequest) {
		// URIs are compared as strings in a linear scan. On a match, the queued request is marked
		// paused and the new one is refused.
		for (Iterator iterator = super.iterator(); iterator.hasNext();) {
			DownloadRequest temp = (DownloadRequest) iterator.next();
			if (temp.getUri().toString()
					.equals(downloadRequest.getUri().toString())) {
				PBLog.d("CoCoAdSDK-RequestQueue", "Found dup request");
				temp.setPaused(true);
				return false;
			}
		}

		PBLog.d("CoCoAdSDK-RequestQueue", "Queue new request");
		// A positive table id means a record already exists. Otherwise a record is inserted: a
		// constraint violation or an id of -1 refuses the request, and any other id is stored
		// before queuing. super.add goes to PriorityQueue's offer, which is not overridden, so
		// enqueueRequest is not re-entered.
		if (downloadRequest.getDownloadTableId() > 0) {
			PBLog.d("CoCoAdSDK-RequestQueue",
					"downloadRequest.getDownloadTableId():"
							+ downloadRequest.getDownloadTableId());
			return super.add(downloadRequest);
		} else {
			long uid = -1;
			try {
				uid = downloadRequest.insertDownloadRecord();
				PBLog.d("CoCoAdSDK-RequestQueue", "New ID:" + uid);
			} catch (SQLiteConstraintException e) {
				PBLog.w("CoCoAdSDK-RequestQueue", "The request already exist in DB.");
				return false;
			}
			/*添加下载ID*/
			if (uid == -1) {
				return false;
			} else {
				downloadRequest.setDownloadTableId(uid);
			}
			return super.add(downloadRequest);
		}
	}

	public DownloadRequest pollRequest() {

		PBLog.d("CoCoAdSDK-RequestQueue", "poll");
		// super.poll is used because poll itself is overridden to call this method.
		DownloadRequest downloadRequest = (DownloadRequest) super.poll();

		// The record is deleted only when AppUtils allows removal and the status is COMPLETED; the
		// request is returned either way.
		if ((downloadRequest != null)
				&& AppUtils.shouldRemoveRecord()
				&& (downloadRequest.getDownloadStatus() == DownloadState.COMPLETED)) {
			/*下载已完成时，删除数据库下载记录*/
			downloadRequest.deleteDownloadRecord();
		}

		return downloadRequest;
	}

	/**
	 * Only a request that is not LOW can take over; with two priorities that means HIGH. It
	 * removes and returns the first queued LOW request with the same URI, or returns null.
	 */
	public DownloadRequest takeLowPriorityDuplicate(DownloadRequest downloadRequest) {
		if (downloadRequest.getPriority() == Priority.LOW) {
			return null;
		}

		for (Iterator iterator = super.iterator(); iterator.hasNext();) {
			DownloadRequest temp = (DownloadRequest) iterator.next();
			if (temp.getUri().toString().equals(downloadRequest.getUri().toString())
					&& (temp.getPriority() == Priority.LOW)) {
				// Returning right after remove means the iterator is never advanced past the
				// change.
				super.remove(temp);
				return temp;
			}
		}
		return null;
	}

	@Override
	public boolean add(Object object) {
		return enqueueRequest((DownloadRequest) object);
	}

	@Override
	public Object poll() {
		return pollRequest();
	}
}
