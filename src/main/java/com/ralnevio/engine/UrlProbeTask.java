/*
 * Probes the download URL on the worker thread to learn the file size, retrying on failure. A good
 * probe stores and persists totalSize and posts FileCreateTask to the same handler; a failed one
 * sends error 2102 to callbackHandler and resets the request to DOWNLOADING.
 */
package com.ralnevio.engine;

import com.ralnevio.util.PBLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

class UrlProbeTask implements Runnable {
    final DownloadRequest request;

    UrlProbeTask(DownloadRequest request) {
        this.request = request;
    }

    public void run() {
        boolean res;
        do {
            // The post-increment compares before bumping; with retryCount at 0 the checks see 0, 1
            // and then 2, which stops the loop after three attempts.
            res = probeUrl();
        } while (!res && (request.retryCount++ < 2));

        if (res) {
            request.workerHandler.post(request.createFileTask);
        } else {
            request.callbackHandler.obtainMessage(4, 2102, 0).sendToTarget();
            request.resetWithStatus(DownloadState.DOWNLOADING);
        }
    }

    private boolean probeUrl() {
        boolean isValid = true;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(request.uri.toString());
        } catch (MalformedURLException e) {
            isValid = false;
            return isValid;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TimeoutConfig.connectTimeout);
            connection.setReadTimeout(TimeoutConfig.readTimeout);
            connection.setRequestProperty("User-Agent", DownloadManager.userAgent);
            connection.connect();

            int statusCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            PBLog.d("CoCoAdSDK-DownloadRequest", "statusCode:" + statusCode + ", contentType:" + contentType);
            // Only a 200 response whose content type starts with EngineConstants.applicationTag
            // counts; returning here still runs the finally block that disconnects.
            if (200 != statusCode || null == contentType
                    || !contentType.startsWith(EngineConstants.applicationTag)) {
                isValid = false;
                return isValid;
            }
            // HttpURLConnection gives -1 when no length is sent, and the value is stored
            // unchanged.
            request.totalSize = connection.getContentLength();
            request.updateTotalSize();
            PBLog.d("CoCoAdSDK-DownloadRequest", "Got total size:" + request.totalSize);
        } catch (SocketTimeoutException e) {
            isValid = false;
            PBLog.d("CoCoAdSDK-DownloadRequest", "ex:" + e.getMessage() + ", SocketTimeoutException");
        } catch (IOException e) {
            isValid = false;
            PBLog.d("CoCoAdSDK-DownloadRequest", "ex:" + e.getMessage() + ", IOException");
        } finally {
            connection.disconnect();
            connection = null;
        }
        return isValid;
    }
}
