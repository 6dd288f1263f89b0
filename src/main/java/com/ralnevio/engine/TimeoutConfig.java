package com.ralnevio.engine;

/**
 * Network timeouts of the downloads, in milliseconds.
 */
public class TimeoutConfig {
    /**
     * 20 s to connect and 30 s for reads, both given in milliseconds.
     */
    public static final int connectTimeout = 20000;
    public static final int readTimeout = 30000;
}
