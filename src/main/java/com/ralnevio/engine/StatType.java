package com.ralnevio.engine;

/**
 * Event codes of the download reports.
 */
public class StatType {
    /**
     * The six codes run from 11 to 16, and the download reports carry these numbers.
     */
    public static final int STAT_TYPE_DOWNLOAD_STARTED = 11;
    public static final int STAT_TYPE_DOWNLOAD_CONTINUE = 12;
    public static final int STAT_TYPE_DOWNLOAD_RESUME = 13;
    public static final int STAT_TYPE_DOWNLOAD_ERROR = 14;
    public static final int STAT_TYPE_DOWNLOAD_CANCEL = 15;
    public static final int STAT_TYPE_DOWNLOAD_COMPLETE = 16;
}
