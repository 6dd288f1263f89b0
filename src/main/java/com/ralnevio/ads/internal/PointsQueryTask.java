/*
 * Runnable that fetches the owner's points with a blocking network call and hands the total, which
 * is 0 on any failure, to the listener if one was given.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.listener.QueryPointsListener;

class PointsQueryTask implements Runnable {
	final OfferWallAd owner;
	final QueryPointsListener listener;

	PointsQueryTask(OfferWallAd offerWallAd,
			QueryPointsListener queryPointsListener) {
		owner = offerWallAd;
		listener = queryPointsListener;
	}

	public void run() {
		double points = owner.fetchPoints();
		if (listener != null)
			listener.onGetPoints(points);
	}
}
