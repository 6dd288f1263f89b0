/*
 * Runnable that fetches one offer-wall ad's details over an HTTP GET and reports the result to a
 * GetAdDetailListener. run() builds the URL from the provider plus the caller's params, hands the
 * response to OfferWallData.parseAdDetail, and calls either the success or the failure callback.
 */
package com.ralnevio.ads;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.GetAdDetailListener;
import com.ralnevio.http.HttpRequester;

/**
 * 调用请求广告墙详情任务
 *
 */
class AdDetailFetcher implements Runnable {
	
	final OfferWallData offerWallData;
	final AdUrlProvider urlProvider ;
	final GetAdDetailListener detailListener ;
	final String detailParams ;
	
	AdDetailFetcher( OfferWallData offerWallData , AdUrlProvider urlProvider , String params , GetAdDetailListener adDetailListener){
		this.offerWallData = offerWallData ;
		this.urlProvider = urlProvider ;
		this.detailParams = params ;
		this.detailListener = adDetailListener ;
	}
	
	@Override
	public void run() {
		// detailParams is appended as-is after "&", with no encoding or separator check here.
		String url = urlProvider.getUrl() + urlProvider.getGetMethodUrl(offerWallData.context) + "&" + detailParams ;
		try {
			String resultContent = HttpRequester.getInstance(offerWallData.context).request(String.class , url , "GET" , null);
			OfferWallAdDetail detailData = offerWallData.parseAdDetail( resultContent );
			if( null == detailData )
			{
				// A null parse with errorCode 0 reports code 2002 and message "Return null"; a
				// nonzero errorCode, e.g. 5, is reported as code 5 with an empty message.
				detailListener.getAdDetailFailed( new PBException( offerWallData.errorCode==0?2002:offerWallData.errorCode ,(offerWallData.errorCode==0?"Return null":"") ) );
			}else
			{
				detailListener.getAdDetailSucceeded( detailData );
			}
		} catch (PBException e) {
			detailListener.getAdDetailFailed( e );
		}
	}
	
}
