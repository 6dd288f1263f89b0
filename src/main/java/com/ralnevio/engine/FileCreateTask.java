/*
 * Runs on the request's worker thread to prepare the target file and then start the range
 * downloads. It checks storage, creates a .temp marker beside the file, opens the file and sets
 * its length to totalSize, then calls startDownloadThreads and switches the notification to
 * progress. Each failure posts message 4 with a code to callbackHandler and resets the request to
 * DOWNLOADING.
 */
package com.ralnevio.engine;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileCreateTask implements Runnable {
    final DownloadRequest request;

    FileCreateTask(DownloadRequest request) {
        this.request = request;
    }

    public void run() {
        PBLog.d("CoCoAdSDK-DownloadRequest", "createFileOnDisk");
        if (!AppUtils.isSdCardAvailable()) {
            request.callbackHandler.obtainMessage(
                    4, 2205, 0).sendToTarget();
            return;
        }
        File file = new File(request.folderPath + File.separator + request.fileName);
        // Free space is checked only when the file is not already present at full size; an
        // existing file of exactly totalSize bytes skips the check.
        if ((file.exists() && file.length() == request.totalSize) || AppUtils.hasEnoughSpace(request.totalSize)) {
            try {
                // Notify the download status to the Engine, and show the downloading progress
                File tmpFile = new File(request.folderPath + File.separator + request.fileName + ".temp");
                // The .temp marker is deleted by RangeProgressHandler once every range completes.
                tmpFile.createNewFile();
                request.outputFile = new RandomAccessFile(request.folderPath + File.separator + request.fileName, "rw");
                // Grows or truncates the file to exactly totalSize before any range is dispatched.
                if (request.outputFile.length() != request.totalSize) {
                    request.outputFile.setLength(request.totalSize);
                }
                request.startDownloadThreads();
                request.showFinishedProgress();
                request.callbackHandler.obtainMessage(1,
                        request.notificationBuilder).sendToTarget();
            } catch (FileNotFoundException e) {
                request.callbackHandler.obtainMessage(
                        4, 2103, 0).sendToTarget();
                request.resetWithStatus(DownloadState.DOWNLOADING);
                request.outputFile = null;
                e.printStackTrace();
            } catch (IOException e) {
                request.callbackHandler.obtainMessage(
                        4, 2103, 0).sendToTarget();
                request.resetWithStatus(DownloadState.DOWNLOADING);
                e.printStackTrace();
            } finally {
                // Make sure the output file is closed.
                if (request.outputFile != null) {
                    try {
                        request.outputFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        request.callbackHandler.obtainMessage(
                                4, 2104, 0).sendToTarget();
                        request.resetWithStatus(DownloadState.DOWNLOADING);
                    }
                }
            }
        } else {
            request.callbackHandler.obtainMessage(
                    4, 2110, 0).sendToTarget();
            request.resetWithStatus(DownloadState.DOWNLOADING);
        }
    }
}
