/*
 * Wraps a third-party interstitial ad so the ad manager can load and show it. load registers the
 * class under network type 16 only when the SDK class is on the classpath. initAdapter creates the
 * ad, sets its publisher key from the ration and starts a load with this adapter as listener. Two
 * flags record a received ad, so it is shown at most once, either at once if a show was already
 * requested or later through showInstl.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.exception.PBException;
import com.galribex.AdapterRegistry;
import com.galribex.util.AdLog;
import com.galribex.util.model.AdRation;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.AdReportManager;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.interstitial.AdInstlReportManager;

public class PunchBoxAdapter extends AdViewAdapter implements com.ralnevio.listener.AdListener{
	private InterstitialAd interstitialAd;
    private Activity context;
	private boolean isReceived = false;
	private boolean isChanceReceived = false;
    private AdReportManager adReportManager;
	
	private static int networkType() {
		return 16;
	}
	public static void load(AdapterRegistry adapterRegistry) {
		
		try {
			// Class.forName throws instead of returning null when the class is absent, so the
			// catch is what skips registration.
			Class<?> adViewTargeting = Class.forName("com.ralnevio.ads.InterstitialAd");
			if (adViewTargeting != null)
				adapterRegistry.register(networkType(), PunchBoxAdapter.class);
		} catch (ClassNotFoundException e) {}

	}

	public void initAdapter(AdInstlManager adInstlMgr, AdRation ration) {
		context = adInstlMgr.activityReference;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setPublisherId(ration.key);
		interstitialAd.loadAd(new AdRequest());
		interstitialAd.setAdListener(this);

	}

	public void handle() {
    }

	public void clear() {

	}
	@Override
    public void showInstl(Context ctx) {
        // Clearing isReceived first keeps repeated showInstl calls from showing the same ad again.
        if (isReceived){
            isReceived = false;
            show();
        }
        super.showInstl(ctx);
	}
    
    public void show(){
        if (isChanceReceived ){
			isChanceReceived = false;
	        try {
	        		interstitialAd.showFloatView(context);
	        		// The report manager is built on the first impression and reused after that.
	        		if (null == adReportManager) adReportManager= new AdInstlReportManager(adInstlMgr.get());
	        		adReportManager.reportImpression(ration);
			} catch (PBException e) {
				e.printStackTrace();
			}
		}
    }
    

	@Override
	public void onReceiveAd() {
		AdLog.log("ReceiveAd");
		isChanceReceived= true;
		isReceived = true;
		adInstlMgr.get().AdReceiveAd(ration.type,null);
    	// isShow is a static flag shared by all adapters; it is cleared here so a pending show
    	// request is served only once.
    	if(AdViewAdapter.isShow){
    		isReceived = false;
    		AdViewAdapter.isShow = false;
    		show();
    	}
	}

	@Override
	public void onFailedToReceiveAd(PBException error) {
		AdLog.log("onFailedToReceiveAd Chance"+error);
		if (adInstlMgr == null) {
            return;
        }
        adInstlMgr.get().rotateThreadedPri();
	}

	@Override
	public void onPresentScreen() {

	}

	@Override
	public void onDismissScreen() {
		AdLog.log("onDismissScreen");

		adInstlMgr.get().AdDismiss();
		interstitialAd.destroy();

	}

}
