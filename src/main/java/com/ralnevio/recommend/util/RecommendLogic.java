/*
 * Concrete AdBase whose lifecycle overrides do nothing and whose ad type is 0; its one added
 * method, getMainHandler, returns AdBase's inherited mHandler.
 */
package com.ralnevio.recommend.util;

import android.os.Handler;

import com.ralnevio.ads.internal.AdBase;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;

public class RecommendLogic extends AdBase{

	@Override
	public void dismiss() {
		
	}

	@Override
	protected void loadAdWithWebview(AdResponse adResponse) {
		
	}

	@Override
	protected void onPageFinished(String url) {
		
	}

	@Override
	protected void onRequestReturnError(PBException exception) {
	}

	@Override
	protected void onRequestReturnSuccess() {
	}

	@Override
	protected int getAdType() {
		return 0;
	}
	
	public Handler getMainHandler(){
		return mHandler;
	}
}
