package com.ralnevio.engine;

/**
 * Values of downloadStatus. A job that ends with failures is reset to DOWNLOADING, and one whose
 * last event is a cancel is reset to PAUSED.
 */
public class DownloadState {
    public static final int IDLE = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETED = 3;
}
