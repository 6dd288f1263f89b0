/*
 * Returns the system default proxy as an HttpHost when the active network is not Wi-Fi. A null
 * context, no active network, Wi-Fi or no default host gives null.
 */
package com.ralnevio.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public final class ProxyHelper {
	public static  HttpHost getProxyHost(Context ctx) {
		if (ctx == null)
			return null;

		ConnectivityManager mgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();

		int port = 0;
		String host = null;

		if (null != info && info.getType() != ConnectivityManager.TYPE_WIFI) {
			host = Proxy.getDefaultHost();
			port = Proxy.getDefaultPort();
		}

		return host != null ? new HttpHost(host, port) : null;
	}
}
