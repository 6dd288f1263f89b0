package com.ralnevio.v4.network;

public interface ConnectivityListener {
	void onConnectivityChanged(int networkType, int networkState);
}
