package com.ralnevio.ads;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.ads.internal.AdUrlProvider;
import com.ralnevio.util.DeviceInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/** 该类用于与AdView或InstertitialAd结合使用，以请求广告。 */
public class AdRequest extends AdUrlProvider {
    
    /**
     * -1 means unset; getParams then falls back to the device orientation.
     */
    private int mOri = -1;
    
    public void setOrientation(int mOri) {
		this.mOri = mOri;
	}
    public int getOrientation() {
		return mOri;
	}
    @Override
    public void getParams(Bundle param) {
    	
        // Without DeviceInfo nothing is added, including the parent's parameters.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        if (null == deviceInfo) {
            return;
        }
        super.getParams(param);
        // Example: setOrientation(2) sends ori="2"; otherwise ori is the orientation reported by
        // DeviceInfo.
        if (mOri != -1) {
        	param.putString("ori", String.valueOf(mOri));
		}else {
			param.putString("ori", String.valueOf(deviceInfo.getOrientation()));
		}
       
    }
    @Override
	public HttpEntity getEntity(Context context) throws UnsupportedEncodingException {
		return null;
	}

}
