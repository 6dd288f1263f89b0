package com.ralnevio.v4.sdk;

public enum ConfigKey {
    appIdentifier, appVersion, channel
}
