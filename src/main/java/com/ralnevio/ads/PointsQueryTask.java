/*
 * Runnable that asks OfferWallData for the current offer-wall points and passes the value to the
 * listener.
 */
package com.ralnevio.ads;

import com.ralnevio.listener.QueryPointsListener;

/**
 * 
 * 
 * 查询当前游戏的积分(积分墙)
 *
 */
class PointsQueryTask implements Runnable {
	
	final OfferWallData offerWallData ;
	final QueryPointsListener pointsListener ;
	
	PointsQueryTask( OfferWallData offerWallData,QueryPointsListener pointsListener){
		this.offerWallData = offerWallData ;
        this.pointsListener = pointsListener ;
	}

	@Override
	public void run() {
		double points = offerWallData.queryOfferWallPoints( );
        // A null listener is allowed; the query still runs.
        if( null != pointsListener ){
        	pointsListener.onGetPoints( points );
        }
	}
	
}
