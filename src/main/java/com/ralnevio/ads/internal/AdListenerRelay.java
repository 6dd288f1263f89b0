/*
 * Bridges a response callback onto the ad's handler: each outcome becomes a Message with
 * AD_RETURN_SUCCESS or AD_RETURN_FAILED as its code and the result or error in obj, so processing
 * runs on that handler's thread instead of the caller's.
 */
package com.ralnevio.ads.internal;

import android.os.Message;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.ResponseCallback;
import com.ralnevio.response.AdResponse;

class AdListenerRelay implements ResponseCallback {

    final AdBase ad;

    AdListenerRelay(AdBase ad) {
        this.ad = ad;
    }

    @Override
    public void onFailure(PBException error) {
        Message msg = new Message();
        msg.what = AdBase.AD_RETURN_FAILED;
        msg.obj = error;
        ad.mHandler.sendMessage(msg);
    }

    @Override
    public void onResponse(AdResponse result) {
        Message msg = new Message();
        msg.what = AdBase.AD_RETURN_SUCCESS;
        msg.obj = result;
        ad.mHandler.sendMessage(msg);
    }
}
