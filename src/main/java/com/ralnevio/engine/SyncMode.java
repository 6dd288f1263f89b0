package com.ralnevio.engine;

import android.net.ConnectivityManager;

/**
 * Network type and state as ConnectivityMonitor reports them.
 */
public class SyncMode {
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    /**
     * A plain 1. Only TYPE_WIFI is taken from ConnectivityManager.
     */
    public static final int STATE_CONNECTED = 1;
}
