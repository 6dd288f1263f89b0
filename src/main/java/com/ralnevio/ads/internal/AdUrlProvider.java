/*
 * Describes a request to the ad URL endpoint: setters store optional values, and getParams writes
 * them into a Bundle together with device details from the DeviceInfo singleton. An int of -1 or a
 * null or empty string means unset, and its key is left out. getEntity supplies no body.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevio.util.DeviceInfo;
import com.ralnevio.v4.params.ApiRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class AdUrlProvider extends ApiRequest {

	private static final String SUB_URL = "/url";

	private String mPublisherID = null;
	private String mPlacementID = null;
	private String mAppVersion = null;
	private String mFormat = null;
	private String sid = null;
	private String appid = null;
	/**
	 * -1 marks each int as unset; getParams then omits its key.
	 */
	private int mSourceFrom = -1;
	private int mAdType = -1;
	private int mEventType = -1;
	private int mStartParam = -1;
	private int mEndParam = -1;

	public AdUrlProvider() {
		super();
		// Event type 1 is the default, which also makes getParams add the host package name.
		this.mEventType = 1;
	}

	@Override
	public String getUrl() {
		return "http://service.ads.example/core" + SUB_URL;
	}

	public void setAdType(int type) {
		mAdType = type;
	}

	public void setPlacementID(String id) {
		mPlacementID = id;
	}

	public void setPublisherID(String id) {
		mPublisherID = id;
	}

	public void setAppVersion(String version) {
		mAppVersion = version;
	}

	public void setEventType(int evt) {
		mEventType = evt;
	}

	public void setFormat(String fmt) {
		mFormat = fmt;
	}

	public void setParamStart(int start) {
		mStartParam = start;
	}

	public void setParamEnd(int end) {
		mEndParam = end;
	}

	public void setSourceFrom(int fm) {
		mSourceFrom = fm;
	}

	public void setSID(String __sid__) {
		sid = __sid__;
	}

	// appid
	public void setAPPID(String __appid__) {
		appid = __appid__;
	}

	/**
	 * Returns null, so the request carries no entity and all data travels in the parameters.
	 */
	@Override
	public HttpEntity getEntity(Context context)
			throws UnsupportedEncodingException {
		return null;
	}

	@Override
	public void getParams(Bundle params) {
		DeviceInfo di = DeviceInfo.getInstance();
		// Without device info nothing is added, not even values set through the setters.
		if (di == null) return;
		
		if (mAdType != -1)
			params.putString("adtype", String.valueOf(mAdType));

		if (mEventType != -1)
			params.putString("evt", String.valueOf(mEventType));
		
		// hostpkg is sent only for event type 1; calling setEventType with another value drops it.
		if (mEventType == 1)
			params.putString("hostpkg", di.getPackageName());
			

		// isEmpty treats null and the empty string alike, so either leaves the key out.
		if (!TextUtils.isEmpty(mPlacementID))
			params.putString("placeid", mPlacementID);

		if (!TextUtils.isEmpty(mPublisherID))
			params.putString("pid", mPublisherID);

		if (!TextUtils.isEmpty(mAppVersion))
			params.putString("appv", mAppVersion);

		if (mSourceFrom != -1)
			params.putString("sf", String.valueOf(mSourceFrom));

		// The device keys from here on are added on every call that gets this far.
		params.putString("model", di.getModel());
		params.putString("brand", di.getManufacturer());
		params.putString("jb", di.checkSuBinary());

		String[] ss = di.getScreenSize();
		// Only an array of exactly two entries, width then height, is sent; any other shape leaves
		// both keys out.
		if (ss != null && ss.length == 2) {
			params.putString("srw", ss[0]);
			params.putString("srh", ss[1]);
		}

		String[] deviceCells = di.getCellInfo();
		// Likewise, the cell keys need exactly five entries, taken by position.
		if (deviceCells != null && deviceCells.length == 5) {
			params.putString("cell", deviceCells[0]);
			params.putString("mcc", deviceCells[1]);
			params.putString("mnc", deviceCells[2]);
			params.putString("lac", deviceCells[3]);
			params.putString("mt", deviceCells[4]);
		}

		params.putString("den", di.getDensityDpi() + "");
		params.putString("lang", di.getLanguage());
		params.putString("cc", di.getCountryCode());
		params.putString("ua", di.getUserAgent());
		// err and errs are always sent as "0" and an empty string.
		params.putString("err", "0");
		params.putString("errs", "");

		if (mStartParam != -1)
			params.putString("sp", String.valueOf(mStartParam));

		if (mEndParam != -1)
			params.putString("ep", String.valueOf(mEndParam));

		if (!TextUtils.isEmpty(mFormat))
			params.putString("fmt", mFormat);

		if (!TextUtils.isEmpty(sid)) {
			params.putString("sid", sid);
		}

		if (!TextUtils.isEmpty(appid)) {
			params.putString("appid", appid);
		}
	}

}
