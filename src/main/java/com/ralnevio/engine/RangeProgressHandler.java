/*
 * Runs on the request's worker Looper and turns reports from range downloads into progress, stored
 * state and a final result. Every message carries the range index in arg2: what 0 adds arg1 bytes,
 * 1 marks a range complete, 2 marks it canceled and 3 marks it failed with an error code in arg1.
 * Byte totals live here and outcome counters on the request; once all ranges have reported, one
 * result message goes to callbackHandler and the request is reset.
 */
package com.ralnevio.engine;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.util.PBLog;

import java.io.File;

class RangeProgressHandler extends Handler {
    /**
     * Bytes received across all ranges in this run; it starts at 0 in each new handler, and start
     * builds a new handler each time.
     */
    long receivedBytes;
    /**
     * Per-range byte totals indexed by download_index and sized to threadCount; each is written to
     * its sub record as buffer_received.
     */
    long[] perThreadReceived;
    final DownloadRequest request;

    RangeProgressHandler(DownloadRequest request, Looper looper) {
        super(looper);
        this.request = request;
        perThreadReceived = new long[request.threadCount];
    }

    @Override
    public void handleMessage(Message message) {
        int rangeIndex = message.arg2;
        switch (message.what) {
            case 0:
                if (!request.silent) {
                    PBLog.d("CoCoAdSDK-DownloadRequest", "Index[" + rangeIndex + "]: Received new buffer:" + message.arg1);
                }
                receivedBytes = receivedBytes + message.arg1;
                perThreadReceived[rangeIndex] = perThreadReceived[rangeIndex] + message.arg1;
                request.updateBufferReceived(request.downloadTableId, rangeIndex, perThreadReceived[rangeIndex]);

                // The long total is cast to int, then the percent is computed in float and
                // rounded; 250 of 1000 bytes gives 25.0 and then 25.
                int merged = (int) (receivedBytes);
                float progress = (float) merged / request.totalSize * 100;
                request.updateProgress(Math.round(progress));
                request.callbackHandler.obtainMessage(2,
                        Math.round(progress), 0, request.notificationBuilder).sendToTarget();
                break;
            case 1:
                request.completedCount++;
                if (!request.silent) {
                    PBLog.d("CoCoAdSDK-DownloadRequest",
                            "Thread:" + message.arg2 + " download complete."
                                    + request.completedCount + "/" + request.threadCount
                                    + " job complete.");
                }

                // Every range completed: the file is read as a package archive; a null result
                // reports 2109 and marks the error fatal, otherwise the completion notification is
                // sent and the status becomes COMPLETED.
                if (request.completedCount == request.threadCount) {
                    if (!request.silent) {
                        PBLog.d("CoCoAdSDK-DownloadRequest",
                                "Job finished. All threads download complete.");
                    }
                    PackageManager pm = request.context.getPackageManager();
                    request.packageInfo = pm.getPackageArchiveInfo(
                            request.folderPath + File.separator + request.fileName, 0);
                    File tmpFile = new File(request.folderPath + File.separator + request.fileName + ".temp");
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    if (request.packageInfo != null) {
                        request.showCompletedNotification();
                        request.callbackHandler.obtainMessage(3,
                                request.notificationBuilder).sendToTarget();
                        request.lastErrorFatal = false;
                        request.downloadStatus = DownloadState.COMPLETED;
                    } else {
                        request.callbackHandler.obtainMessage(
                                4, 2109, 0).sendToTarget();
                        request.lastErrorFatal = true;
                    }
                } else {
                    // Some ranges failed or were canceled and this completion was the last report,
                    // so one error is sent, 2109 if any failure was fatal and 2111 otherwise, then
                    // the counters reset.
                    if (request.isFinished()) {
                        if (!request.silent) {
                            PBLog.d("CoCoAdSDK-DownloadRequest",
                                    "Job finished. Some thread download complete, "
                                            + "others failed.");
                        }
                        if (request.lastErrorFatal) {
                            request.callbackHandler.obtainMessage(
                                    4, 2109, 0
                            ).sendToTarget();
                        } else {
                            request.callbackHandler.obtainMessage(
                                    4, 2111, 0).sendToTarget();
                        }
                        request.lastErrorFatal = false;
                        request.resetWithStatus(DownloadState.DOWNLOADING);
                    }
                }
                break;
            case 2:
                request.canceledCount++;
                PBLog.d("CoCoAdSDK-DownloadRequest",
                        "Thread:" + message.arg2 + " canceled."
                                + request.canceledCount + "/" + request.threadCount + " job canceled.");
                // Only the last report sends message 8 and resets the status to PAUSED.
                if (request.isFinished()) {
                    request.callbackHandler.sendEmptyMessage(8);
                    request.resetWithStatus(DownloadState.PAUSED);
                }
                break;
            case 3:
                request.failedCount++;
                PBLog.d("CoCoAdSDK-DownloadRequest",
                        "Thread:" + message.arg2 + " download failed."
                                + request.failedCount + "/" + request.threadCount + " job failed.");
                // 2109 is the code case 1 sends when the file does not parse as a package; it is
                // remembered so the final report uses it even if later failures carry other codes.
                if (2109 == message.arg1) {
                    request.lastErrorFatal = true;
                }
                if (request.isFinished()) {

                    if (request.lastErrorFatal) {
                        request.callbackHandler.obtainMessage(
                                4, 2109, 0).sendToTarget();
                    } else {
                        // Otherwise the code of the last range to fail is reported.
                        request.callbackHandler.obtainMessage(4, message.arg1, 0).sendToTarget();
                    }
                    request.lastErrorFatal = false;
                    request.resetWithStatus(DownloadState.DOWNLOADING);
                    PBLog.d("CoCoAdSDK-DownloadRequest",
                            "Job finished. Download job failed.");
                }
                break;
            default:
                break;
        }
    }
}
