package com.ralnevio.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads PreDownloadData in the order that writeToParcel writes it.
 */
class PreDownloadDataCreator implements Parcelable.Creator<PreDownloadData> {
	/**
	 * Fields not read here keep PreDownloadData's defaults.
	 */
	@Override
	public PreDownloadData createFromParcel(Parcel in) {
		PreDownloadData data = new PreDownloadData();
		data.type = in.readInt();
		data.url = in.readString();
		data.adName = in.readString();
		data.imagesJson = in.readString();
		// readBooleanArray throws when the written length differs, so writeToParcel must write a
		// one-element array.
		boolean[] clicked = new boolean[1];
		in.readBooleanArray(clicked);
		data.clicked = clicked[0];
		return data;
	}

	@Override
	public PreDownloadData[] newArray(int size) {
		return new PreDownloadData[size];
	}
}
