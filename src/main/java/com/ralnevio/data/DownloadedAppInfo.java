package com.ralnevio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A completed download as the service hands it to its clients.
 */
public class DownloadedAppInfo implements Parcelable {
	public String packageName;
	public String url;
	public String adInfo;
	public String fileName;

	/**
	 * Copies a stored row. The service builds one only when fileName names a file that exists in
	 * the download folder.
	 */
	public DownloadedAppInfo(DownloadCompleteInfo info) {
		packageName = info.packageName;
		url = info.url;
		adInfo = info.adInfo;
		fileName = info.fileName;
	}

	/**
	 * Reads the four strings in the order writeToParcel writes them. Changing one order without
	 * the other shifts every field.
	 */
	private DownloadedAppInfo(Parcel in) {
		packageName = in.readString();
		url = in.readString();
		adInfo = in.readString();
		fileName = in.readString();
	}

	public String getPackageName() {
		return packageName;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packageName);
		out.writeString(url);
		out.writeString(adInfo);
		out.writeString(fileName);
	}

	public static final Parcelable.Creator<DownloadedAppInfo> CREATOR = new Parcelable.Creator<DownloadedAppInfo>() {
		public DownloadedAppInfo createFromParcel(Parcel in) {
			return new DownloadedAppInfo(in);
		}

		public DownloadedAppInfo[] newArray(int size) {
			return new DownloadedAppInfo[size];
		}
	};
}
