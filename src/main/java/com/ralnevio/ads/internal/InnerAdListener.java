/*
 * Sits between the base ad code and the listener the app gave an InterstitialAd.
 * InterstitialAd.setAdListener keeps the app's listener in userListener and registers this one
 * instead, so each callback is acted on here first and then forwarded to the app when one is set.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

class InnerAdListener implements AdListener {
    
    final InterstitialAd owner;
    
    InnerAdListener(InterstitialAd interstitialAd) {
        owner = interstitialAd;
    }

    @Override
    public void onReceiveAd() {
        try {
            // Waits 100 ms on the calling thread, then shows by loadMode: 0 into the remembered
            // parent view, 1 as a window over mContext cast to Activity; any other mode shows
            // nothing.
            Thread.sleep(100);
            if (owner.loadMode == 0) {
                owner.showInView(owner.mParent);
            } else if (owner.loadMode == 1) {
                owner.showAsWindow((Activity) owner.mContext);
            }
        } catch (PBException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The app is still told of the ad when showing it threw a PBException.
        if (owner.userListener != null) {
            owner.userListener.onReceiveAd();
        }
    }

    @Override
    public void onFailedToReceiveAd(PBException pbe) {
        // A reload through loadAd(null) starts before the failure reaches the app.
        owner.loadAd(null);
        if (owner.userListener != null) {
            owner.userListener.onFailedToReceiveAd(pbe);
        }
    }

    @Override
    public void onPresentScreen() {
        if (owner.userListener != null) {
            owner.userListener.onPresentScreen();
        }
    }

    @Override
    public void onDismissScreen() {
        if (owner.userListener != null) {
            owner.userListener.onDismissScreen();
        }
    }
}
