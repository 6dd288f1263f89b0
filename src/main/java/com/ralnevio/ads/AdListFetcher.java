/*
 * Runnable that fetches the offer-wall ad list over an HTTP GET and reports the result to a
 * GetAdListListener. Unlike the detail fetch, it writes adList and lastRequestTime back into the
 * shared OfferWallData.
 */
package com.ralnevio.ads;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.GetAdListListener;
import com.ralnevio.http.HttpRequester;

/**
 * 调用请求广告墙界面列表任务
 *
 */
class AdListFetcher implements Runnable {
	
	final OfferWallData offerWallData;
	final AdUrlProvider urlProvider ;
	final GetAdListListener listener ;
	
	AdListFetcher(OfferWallData offerWallData , AdUrlProvider urlProvider , GetAdListListener adListener){
		this.offerWallData = offerWallData ;
		this.urlProvider = urlProvider ;
		this.listener = adListener ;
	}
	
	@Override
	public void run() {
		String url = urlProvider.getUrl() + urlProvider.getGetMethodUrl(offerWallData.context);
		try {
			String resultContent = HttpRequester.getInstance(offerWallData.context).request(String.class , url , "GET" , null);
			// The field is overwritten even when parsing yields null, so a failed fetch clears any
			// earlier list.
			offerWallData.adList = offerWallData.parseAdList( resultContent ) ;
			if( null == offerWallData.adList )
			{
				listener.getAdListFailed( new PBException( offerWallData.errorCode==0?2002:offerWallData.errorCode ,(offerWallData.errorCode==0?"Return null":"") ) );
			}else
			{
				listener.getAdListSucceeded( offerWallData.adList );
				// Stamped only after the success callback returns, so a failure keeps the previous
				// time.
				offerWallData.lastRequestTime = System.currentTimeMillis() ;
			}
		} catch (PBException e) {
			listener.getAdListFailed( e );
		}
	}
	
}
