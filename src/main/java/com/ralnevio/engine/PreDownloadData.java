/*
 * Ad entry built from JSON or from a Parcel, with getters, setters and ready, loaded, shown and
 * clicked flags. The Parcel form carries only type, url, adName, imagesJson and clicked, so expire
 * time, counts, title and the other flags come back as Java defaults after parceling.
 */
package com.ralnevio.engine;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreDownloadData implements Parcelable {
	public static final Parcelable.Creator<PreDownloadData> CREATOR = new PreDownloadDataCreator();

	int type;
	String url;
	String adName;
	String imagesJson;
	long expireTime;
	int loadCount;
	int showCount;
	String title;

	boolean ready;
	boolean loaded;
	boolean shown;
	boolean clicked;

	/**
	 * All four flags start false; type, strings, times and counts keep Java defaults.
	 */
	public PreDownloadData() {
		this.ready = false;
		this.loaded = false;
		this.shown = false;
		this.clicked = false;
	}

	/**
	 * Missing keys fall back to defaults: type 0, url and ad "", images "[]" when the array is
	 * absent or not an array.
	 */
	public PreDownloadData(JSONObject preDownloadData) {
		this.type = preDownloadData.optInt("type", 0);
		this.url = preDownloadData.optString("url", "");
		this.adName = preDownloadData.optString("ad", "");
		JSONArray images = preDownloadData.optJSONArray("images");
		this.imagesJson = images == null ? "[]" : images.toString();
		// Expire times are in seconds. Default is now plus 2592000 (60*60*24*30). Example: now
		// 1000 gives 2593000.
		long currentTime = System.currentTimeMillis() / 1000;
		long defaultExpire = 60 * 60 * 24 * 30;//30天
		this.expireTime = preDownloadData.optLong("expire",
				currentTime + defaultExpire);
	}

	/**
	 * Reads must follow writeToParcel's order: one int, three strings, then a one-element boolean
	 * array.
	 */
	public PreDownloadData(Parcel in) {
		// 读取顺序要和写入顺序一致
		this.type = in.readInt();
		this.url = in.readString();
		this.adName = in.readString();
		this.imagesJson = in.readString();
		// readBooleanArray needs an array of the written length, which is one here.
		boolean clickFlag[] = new boolean[1];
		in.readBooleanArray(clickFlag);
		this.clicked = clickFlag[0];
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getAdName() {
		return adName;
	}

	public String getImagesJson() {
		return imagesJson;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setImagesJson(String imagesJson) {
		this.imagesJson = imagesJson;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setExpireTime(long expireTime) { this.expireTime = expireTime;}

	public long getExpireTime(){
		return expireTime;
	}

	public void setLoadCount(int loadCount) { this.loadCount = loadCount;}

	public int getLoadCount() {return loadCount;}

	public void setShown(boolean shown) {this.shown = shown;}

	public boolean isShown() {return shown;}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {this.clicked = clicked;}

	public void setShowCount(int showCount) { this.showCount = showCount;}

	public int getShowCount() { return showCount; }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the order the Parcel constructor reads. Changing one side without the other shifts
	 * every later field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// 存入Parcel，顺序要和读取顺序一致
		parcel.writeInt(type);
		parcel.writeString(url);
		parcel.writeString(adName);
		parcel.writeString(imagesJson);
		// The clicked flag travels as a one-element boolean array, matching the array the Parcel
		// constructor reads back.
		boolean clickFlag[] = new boolean[1];
		clickFlag[0] = clicked;
		parcel.writeBooleanArray(clickFlag);
	}
}
