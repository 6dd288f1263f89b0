package com.ralnevio.v4.sdk;

public interface ConfigListener {
    void onConfigUpdated();
}
