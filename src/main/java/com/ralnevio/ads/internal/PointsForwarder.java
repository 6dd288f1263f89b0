/*
 * Passes a points total from a background query to the owner's PointsChangeListener. The listener
 * is read at call time and skipped when unset, and the call runs on the querying thread.
 */
package com.ralnevio.ads.internal;

import com.ralnevio.listener.QueryPointsListener;

class PointsForwarder implements QueryPointsListener {
	final OfferWallAd owner;

	PointsForwarder(OfferWallAd offerWallAd) {
		owner = offerWallAd;
	}

	public void onGetPoints(double points) {
		if (owner.pointsListener != null)
			owner.pointsListener.onPointsChanged(points);
	}
}
