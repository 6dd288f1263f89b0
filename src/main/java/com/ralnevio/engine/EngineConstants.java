package com.ralnevio.engine;

/**
 * Names and values shared by the download service and its clients.
 */
public class EngineConstants {
    /**
     * Receivers match these actions as exact strings, so renaming one breaks every receiver that
     * still uses the old text.
     */
    public static final String actionDownloadFinishPending = "com.ralnevio.action.download_finish_pending";
    public static final String actionDownloadProgressDismiss = "com.ralnevio.action.download_progress_dismiss";
    public static final String actionServiceReadyToStop = "com.ralnevio.action.service_ready_to_stop";
    public static final String actionServiceRestartComplete = "com.ralnevio.action.service_restart_complete";
    public static final String actionUploadAppConfig = "com.ralnevio.action.upload_app_config";
    public static final String applicationTag = "application";
    /**
     * The HTTP redirect header name.
     */
    public static final String headerLocation = "Location";
    /** the file, in external storage, that keeps when the pre-download list was last fetched */
    public static final String dataDirName = ".ralnevio_predownload";
    public static final String downloadPath = "ralnevio/download";
    public static final String defaultApkName = "market.apk";
    public static final String hashKey = "com.ralnevio.engine";
    public static final String keyPredownload = "engine.predownload";
    public static final String keyUploadAppList = "engine.upload_applist";
    public static final String keyUploadAppListInterval = "engine.upload_applist_interval";
    public static final String vernKey = "vern";
    public static final String vercKey = "verc";
    public static final String urlKey = "url";
    /**
     * A client that sends a different client_version makes the service finish, so both sides must
     * change this together.
     */
    public static final int serviceVersion = 1;
}
