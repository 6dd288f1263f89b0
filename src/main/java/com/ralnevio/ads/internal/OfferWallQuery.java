/*
 * Holds the query parameters for the offer-wall task endpoint. getParams fills a Bundle with
 * whichever optional fields were set through the setters, the event code 120, and device details
 * from DeviceInfo. getEntity returns null. OfferWallAd.fetchPoints sets the ad type, publisher,
 * app version and task status, appends getGetMethodUrl to getUrl, and sends the result as a GET.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevio.util.DeviceInfo;
import com.ralnevio.v4.params.ApiRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class OfferWallQuery extends ApiRequest {
	/**
	 * A value of -1 means the ad type is unset, and getParams then leaves it out.
	 */
	private int adType = -1;
	/**
	 * evt has no setter, so it is always sent as 120.
	 */
	private int evt = 120;
	private String publisherId = null;
	private String placeId = null;
	private String appVersion = null;
	private String taskStatus = null;

	@Override
	public String getUrl() {
		return "http://service.adhost.example/core/wall/query";
	}

	public void setAdType(int type) {
		this.adType = type;
	}

	public void setPublisherId(String id) {
		this.publisherId = id;
	}

	public void setAppVersion(String version) {
		this.appVersion = version;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	@Override
	public void getParams(Bundle bundle) {
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		// Without a DeviceInfo instance nothing is added, not even the fields set through the
		// setters.
		if (deviceInfo == null)
			return;

		if (this.adType != -1) {
			bundle.putString("adtype", String.valueOf(this.adType));
		}
		if (this.evt != -1) {
			bundle.putString("evt", String.valueOf(this.evt));
		}

		if (!TextUtils.isEmpty(this.placeId)) {
			bundle.putString("placeid", this.placeId);
		}
		if (!TextUtils.isEmpty(this.publisherId)) {
			bundle.putString("pid", this.publisherId);
		}
		if (!TextUtils.isEmpty(this.appVersion)) {
			bundle.putString("appv", this.appVersion);
		}
		// String fields are added only when non-empty, so null and "" are both omitted.
		if (!TextUtils.isEmpty(this.taskStatus)) {
			bundle.putString("taskstat", this.taskStatus);
		}

		bundle.putString("model", deviceInfo.getModel());

		bundle.putString("brand", deviceInfo.getManufacturer());

		bundle.putString("jb", deviceInfo.checkSuBinary());

		// Screen size is sent as srw and srh only when it is a two-element array, and cell info
		// only with exactly five elements; any other shape omits those keys.
		String[] values = deviceInfo.getScreenSize();
		if ((values != null) && (values.length == 2)) {
			bundle.putString("srw", values[0]);
			bundle.putString("srh", values[1]);
		}
		values = deviceInfo.getCellInfo();
		if ((values != null) && (values.length == 5)) {
			bundle.putString("cell", values[0]);
			bundle.putString("mcc", values[1]);
			bundle.putString("mnc", values[2]);
			bundle.putString("lac", values[3]);
			bundle.putString("mt", values[4]);
		}

		bundle.putString("den", deviceInfo.getDensityDpi() + "");

		bundle.putString("lang", deviceInfo.getLanguage());

		bundle.putString("cc", deviceInfo.getCountryCode());

		bundle.putString("ua", deviceInfo.getUserAgent());

		// err and errs are always sent as "0" and an empty string.
		bundle.putString("err", "0");

		bundle.putString("errs", "");
	}

	@Override
	public HttpEntity getEntity(Context context)
			throws UnsupportedEncodingException {
		return null;
	}
}
