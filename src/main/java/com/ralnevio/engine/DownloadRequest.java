/*
 * Holds the state of one multi-range file download and drives it on its own worker thread. start
 * reloads the stored total size, creates a HandlerThread with a RangeProgressHandler, and posts
 * either UrlProbeTask, which learns the size first, or FileCreateTask directly. FileCreateTask
 * sizes the file and calls startDownloadThreads, which splits or resumes byte ranges and hands
 * them to the shared executor. Range progress, completion, cancel and failure come back as
 * messages to workerHandler, which updates the counters here and the rows kept through DownloadDao
 * and DownloadDetailDao. Callers learn of each stage through messages on callbackHandler, most of
 * them carrying the shared notification builder.
 */
package com.ralnevio.engine;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.app.Notification;

import com.ralnevio.secure.SecureHelper;
import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;
import com.ralnevio.database.DownloadDao;
import com.ralnevio.database.DownloadDetailDao;
import com.ralnevio.v4.messages.DownloadMessages;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.methods.HttpGet;

public class DownloadRequest {
    /**
     * Row id of this download in the download table; every DAO update and sub-record query here
     * filters on it, and start does nothing while it is zero or negative.
     */
    long downloadTableId;
    /**
     * Set by RangeProgressHandler from the finished file's package archive; null until then or
     * when the file does not parse, and read by showCompletedNotification to add pkg_name.
     */
    PackageInfo packageInfo;

    /**
     * Opened and sized by FileCreateTask and closed in its finally block; set to null there when
     * opening fails.
     */
    RandomAccessFile outputFile;
    private String pkgName;
    private String packageLabel;
    private String adInfo;
    private boolean wifiOnly;
    boolean silent;
    /**
     * Bumped by UrlProbeTask's retry loop; with a starting value of 0 the probe runs at most three
     * times.
     */
    int retryCount;
    /**
     * Both tasks run on workerHandler's thread; createFileTask is package-visible so UrlProbeTask
     * can post it after a good probe, and releaseWorkers removes either one if still queued.
     */
    private Runnable probeTask;
    Runnable createFileTask;
    private Priority priority;
    private int requestId;
    /**
     * Receives status messages: what 0 and 1 carry the notification builder at setup and once
     * ranges are dispatched, 2 carries the rounded percent in arg1, 3 signals success, 4 carries
     * an error code in arg1, and 8 is sent when every range was canceled.
     */
    Handler callbackHandler;
    // 用来保护jobRunning标记
    Object stateLock;
    // 标记本Request是否已在执行
    boolean jobRunning;
    // 标记是否出现过安装包无效的错误
    boolean lastErrorFatal;

    private boolean paused;
    /**
     * Owns the Looper behind workerHandler; created anew in start and quit in releaseWorkers.
     */
    private HandlerThread workerThread;
    // Worker线程中的Handler
    Handler workerHandler;

    Context context;
    Uri uri;
    /**
     * Byte length of the file; 0 means unknown, which makes start probe the URL before creating
     * the file.
     */
    int totalSize;

    String fileName;
    String folderPath;

    /**
     * Mirrors the download_status column; updateDownloadStatus writes both, while
     * RangeProgressHandler sets COMPLETED in memory only.
     */
    int downloadStatus;
    /**
     * Number of byte ranges, equal to the executor's maximum pool size; it sizes the range split,
     * the per-range array in RangeProgressHandler and the isFinished test.
     */
    final int threadCount;
    private ExecutorService executor;
    /**
     * Range outcome counters bumped on the worker thread by RangeProgressHandler; their sum
     * reaching threadCount means every range has reported, and resetCounters zeros them for the
     * next run.
     */
    int completedCount;
    int failedCount;
    int canceledCount;
    /**
     * One builder for the whole request; each notification method mutates it and the same object
     * is sent to callbackHandler, so callers always see its latest state.
     */
    Notification.Builder notificationBuilder;


    public DownloadRequest(Context context, Uri uri, Handler callbackHandler,
                           ExecutorService executor, Priority priority, long downloadTableId,
                           int totalSize, String adInfo, int downloadStatus, String pkgName,
                           String packageLabel, boolean wifiOnly, boolean silent) {
        this.downloadTableId= -1L;
        this.stateLock= new Object();
        this.lastErrorFatal= false;

        this.wifiOnly= false;
        this.silent= false;
        this.paused= false;

        this.retryCount= 0;

        // The tasks keep a reference to this request and read its fields only when they run on the
        // worker thread after start.
        this.probeTask= new UrlProbeTask(this);
        this.createFileTask= new FileCreateTask(this);

        this.context= context;
        this.uri= uri;
        // Keeps only the decoded last path segment, with directory parts dropped by baseName; a
        // URL ending in /apps/my%20app.apk gives my app.apk.
        this.fileName= baseName(Uri.decode(this.uri.getLastPathSegment()));
        this.totalSize= 0;
        this.folderPath= AppUtils.getDownloadDir();

        this.callbackHandler= callbackHandler;
        this.executor= executor;
        // The cast requires a ThreadPoolExecutor; any other ExecutorService throws
        // ClassCastException here.
        threadCount= ((ThreadPoolExecutor) this.executor).getMaximumPoolSize();
        this.priority= priority;
        this.jobRunning= false;

        this.downloadTableId= downloadTableId;
        this.totalSize= totalSize;

        this.adInfo= adInfo;
        // requestId is the PendingIntent request code for this request's notification intents;
        // adInfo must be non-null because hashCode is called on it, and equal adInfo strings give
        // equal ids.
        this.requestId= this.adInfo.hashCode();
        this.notificationBuilder= new Notification.Builder(this.context);
        this.downloadStatus= downloadStatus;
        this.pkgName= pkgName;
        this.packageLabel= packageLabel;

        this.wifiOnly= wifiOnly;
        this.silent= silent;
    }


    /**
     * Form for a new download: table id 0 and total size 0, so start waits for setDownloadTableId
     * and then probes the URL; the status starts as DownloadState.IDLE whatever downloadStatus is
     * passed.
     */
    public DownloadRequest(Context context, Uri uri, Handler callbackHandler,
                           ExecutorService executor, Priority priority, String adInfo,
                           String pkgName, String packageLabel, int downloadStatus, boolean wifiOnly, boolean isSilent) {
        this(context, uri, callbackHandler, executor, priority, 0L, 0, adInfo,
                DownloadState.IDLE, pkgName, packageLabel, wifiOnly, isSilent);
    }




    /**
     * Reduces a name to its final component so the file lands directly in folderPath; a bare . or
     * .. becomes _ or __, and null passes through as null.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return base.replace('.', '_');
        }
        return base;
    }

    /* package */ Uri getUri() {
        return uri;
    }

    /* package */ Priority getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "Uri:" + uri.toString() +
                ", FileName:" + fileName +
                ", mFolderPath:" + folderPath +
                ", totalSize:" + totalSize +
                ", PRI:" + priority +
                ", DownloadStatus:" + downloadStatus +
                ", mDownloadFromWiFi:" + wifiOnly;
    }

    /**
     * Returns the DAO cursor for the download row, or null when the DAO gives none; the caller
     * owns and closes the cursor.
     */
    private Cursor queryDownloadRecord(long downloadId) {
        Cursor ret = null;
        DownloadDao downloadDao=new DownloadDao();
        ret=downloadDao.queryById(downloadId);
        if (ret!= null) {
            return ret;
        }
        return null;
    }

    /* package */ final void updateTotalSize() {
        // Persists the in-memory totalSize to this request's row; UrlProbeTask calls it right
        // after reading the content length so a later start can skip probing.
        ContentValues values = new ContentValues();
        values.put("total_size", totalSize);
        DownloadDao newDownloadDao=new DownloadDao();
        newDownloadDao.update(values, "id="+downloadTableId, null);
    }

    private void updateDownloadStatus(int status) {
        downloadStatus = status;
        ContentValues values = new ContentValues();
        values.put("download_status", downloadStatus);
        DownloadDao downloadDao=new DownloadDao();
        downloadDao.update(values, "id="+downloadTableId, null);
    }

    /* package */ long insertDownloadRecord() {
        // Build a new download task record
        /* [1] Insert a download task record into the database, and get the record id */
        DownloadData record = new DownloadData();
        // file_path is built the same way as getFilePath; the total size is not part of the new
        // record and is written later by updateTotalSize.
        record.file_name= fileName;
        record.file_path= folderPath + File.separator + fileName;
        record.url= uri.toString();

        record.adInfo= adInfo == null ? "" : adInfo;
        record.network_type= 0L;
        record.request_time= System.currentTimeMillis();
        record.pkg_name= pkgName;

        DownloadDao downloadDao=new DownloadDao();
        // The result goes to setDownloadTableId, which treats 0 or less as a database failure.
        return downloadDao.insert(record);
    }

    private void setupNotification() {
        // Starts the notification as an indeterminate bar with the preparing text and a content
        // intent wrapping an empty broadcast Intent.
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setContentText(DownloadMessages.preparingMessage);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setContentIntent(
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));

        // Only a request still in IDLE state gets a ticker; any other status clears it.
        if (downloadStatus == DownloadState.IDLE) {
            notificationBuilder.setTicker(DownloadMessages.preparingMessage  + " " + fileName);
        } else {
            notificationBuilder.setTicker(null);
        }
    }

    /* package */ void deleteDownloadRecord() {
        DownloadDao downloadDao=new DownloadDao();
        downloadDao.deleteById(downloadTableId);
    }

    /* package */ int updateBufferReceived(long mDownloadTableId,int index, long mBufferReceived) {
        // Writes the running byte total of one range, matched by download_id and download_index,
        // and returns the DAO's update result; startDownloadThreads reads it back as
        // buffer_received when resuming.
        DownloadDetailDao downloadDetailDao=new DownloadDetailDao();
        ContentValues cv=new ContentValues();
        cv.put("buffer_received", mBufferReceived);
        return downloadDetailDao.update(cv, "download_id="+mDownloadTableId+" and "+
                "download_index"+ "="+index, null);
    }

    /* package */ final void showCompletedNotification() {
        // The completion intent carries the full file path and, when the archive parsed, its
        // package name; FLAG_ONE_SHOT with requestId as request code lets it fire once.
        Intent intent = new Intent(EngineConstants.actionDownloadFinishPending);
        intent.putExtra("full_path", folderPath + File.separator + fileName);
        if (packageInfo != null) {
            intent.putExtra("pkg_name", packageInfo.packageName);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String statusMessage;
        statusMessage = DownloadMessages.completeMessage;

        notificationBuilder.setContentText(statusMessage);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
    }

    /* package */ void setRequestHeaders(HttpGet request, int begin, int end) {
        request.setHeader("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        request.setHeader("Content-Type", "text/html; charset=utf-8");
        // The Range header is inclusive at both ends, matching the inclusive nextEnd from
        // startDownloadThreads; begin 0 and end 332 request 333 bytes.
        request.setHeader("Range", "bytes=" + begin + "-" + end);
        request.setHeader("Accept-Encoding", "gzip, deflate, sdch");
        request.setHeader("Accept-Language", "en-US,en;q=0.8,zh;q=0.6,zh-CN;q=0.4");
        request.setHeader("DNT", "1");
        // DEVICE-KEY is computed per request by SecureHelper.generateKeyHex from the context and
        // the current time in millis.
        request.setHeader("DEVICE-KEY", SecureHelper.generateKeyHex(context, String.valueOf(System.currentTimeMillis())));
    }


    /* package */ final void showFinishedProgress() {
        String statusMessage;
        // Moves the notification from the indeterminate preparing bar to a determinate bar at 0 of
        // 100 with the downloading text; FileCreateTask calls it right after the ranges are
        // dispatched.
        statusMessage = DownloadMessages.downloadingMessage;

        notificationBuilder.setContentText(statusMessage);
        notificationBuilder.setProgress(100, 0, false);
    }

    /* package */ final void updateProgress(int progress) {
        if (!this.silent) {
            PBLog.d("CoCoAdSDK-DownloadRequest", "Progress:"+progress);
        }
        
        // The delete intent carries requestId; FLAG_UPDATE_CURRENT with the same request code
        // keeps one PendingIntent per request and refreshes its extra on each call.
        Intent i = new Intent(EngineConstants.actionDownloadProgressDismiss);
        i.putExtra("id", requestId);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(pi);
        notificationBuilder.setProgress(100, progress, false);
    }


    /* package */ int getRequestId() {
        return requestId;
    }

    /* package */ String getFilePath() {
        return folderPath + File.separator + fileName;
    }

    /* package */ String getFileName() {
        return fileName;
    }

    /* package */ void setPriority(Priority priority) {
        this.priority= priority;
    }

    /* package */ long getDownloadTableId() {
        return downloadTableId;
    }

    /* package */ String getAdInfo() {
        return adInfo;
    }

    /* package */ int getDownloadStatus() {
        return downloadStatus;
    }

    /* package */
    PackageInfo getPackageInfo() {
        return packageInfo;
    }
    
    /* package */ boolean isWifiOnly() {
    	return wifiOnly;
    }
    
    /* package */ boolean isSilent() {
        return silent;
    }

    /* package */ void setDownloadTableId(long id) {
        // A non-positive id means the insert failed: the request is reset to DOWNLOADING and keeps
        // its current id, so start logs and returns when that id is not positive.
        if (id <= 0L) {
            PBLog.d("CoCoAdSDK-DownloadRequest", "DB operation error");
            resetWithStatus(DownloadState.DOWNLOADING);
        } else {
            // Set it to valid state
            downloadTableId= id;
        }
    }

    private void resetCounters() {
        completedCount= 0;
        failedCount= 0;
        canceledCount= 0;
    }

    /* package */ void resetWithStatus(int status) {
        // 重置线程池剩余任务数量标志
        resetCounters();
        // 更新下载状态
        updateDownloadStatus(status);
    }

    /* package */
    final boolean isFinished() {
        // True once every range has reported as completed, failed or canceled; with threadCount 3,
        // two completions and one failure sum to 3.
        return (completedCount + failedCount + canceledCount) == threadCount;
    }

    private Cursor querySubRecords() {
        Cursor ret = null;
        DownloadDetailDao downloadDetailDao=new DownloadDetailDao();

        // An empty result is closed and turned into null, so callers treat no rows and no cursor
        // alike.
        ret= downloadDetailDao.queryByDownloadId(downloadTableId);
        if (null == ret) {
            return null;
        } else if (0 == ret.getCount()) {
            ret.close();
            ret= null;
        }

        return ret;
    }

    private void deleteSubRecords() {
        DownloadDetailDao downloadDetailDao=new DownloadDetailDao();
        downloadDetailDao.deleteByDownloadId(downloadTableId);
    }

    /* package */ final void startDownloadThreads() {
        // For multi-threads download
        final int perPayloadSize = totalSize / threadCount;

        // perPayloadSize comes from integer division; 1000 bytes over 3 threads gives 333 per
        // range.
        long nextBegin = 0;
        long nextEnd = 0;
        long alreadyReceived = 0;
        Cursor cursor = querySubRecords();
        PBLog.d("CoCoAdSDK-DownloadRequest",
                "mTotalSize:" + totalSize + ", perPayloadSize:" + perPayloadSize + ", mDownloadTableId:"+downloadTableId);
        // No sub records: split fresh, with inclusive ranges; for 1000 bytes and 3 threads they
        // are 0-332, 333-665 and 666-999, the last range taking the remainder.
        if (cursor == null) { // No record for the download task
            for (int i = 0; i < threadCount; ++i) {
                nextBegin = i * perPayloadSize;
                nextEnd = ((i + 1) * perPayloadSize) - 1;
                if (i == (threadCount - 1)) {
                    nextEnd = totalSize - 1;
                }
                // The sub record is written before its task is queued, so the range's bounds are
                // stored for a later resume.
                insertSubRecord(downloadTableId, i, nextBegin, nextEnd);
                executor.execute(
                        new RangeDownloadRequest(this, i, nextBegin, nextEnd, alreadyReceived));
            }
        } else if (cursor.getCount() != threadCount) {
            cursor.close();
            deleteSubRecords();
            // start a new thread set
            for (int i= 0; i < threadCount; i++) {
                nextBegin = i * perPayloadSize;
                nextEnd = ((i + 1) * perPayloadSize) - 1;
                if (i == (threadCount - 1)) {
                    nextEnd = totalSize - 1;
                }
                insertSubRecord(downloadTableId, i, nextBegin, nextEnd);
                // Once the executor is shut down no further tasks are queued, though the sub
                // records are still written.
                if (!executor.isShutdown()) {
                    executor.execute(
                            new RangeDownloadRequest(this, i, nextBegin, nextEnd, alreadyReceived));
                }
            }
        } else {
            // Stored ranges match threadCount: each range resumes from its saved start, end and
            // received bytes.
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    nextBegin= cursor.getLong(
                            cursor.getColumnIndexOrThrow("from_position"));
                    nextEnd= cursor.getLong(
                            cursor.getColumnIndexOrThrow("to_position"));
                    alreadyReceived= cursor.getLong(
                            cursor.getColumnIndexOrThrow("buffer_received"));
                    int downloadIndex= cursor.getInt(
                            cursor.getColumnIndexOrThrow("download_index"));
                    cursor.moveToNext();

                    // A range is done when its received bytes cover its inclusive length, e.g. 333
                    // to 665 with 333 received gives 666 >= 666; it is replayed to workerHandler
                    // as a received message for its full length and then a completion, so it is
                    // counted like a live range.
                    if (nextBegin + alreadyReceived >= nextEnd + 1) {
                        // 此区段已下载完成，直接派发完成消息
                        workerHandler.obtainMessage(0,
                                (int) (nextEnd - nextBegin + 1), downloadIndex).sendToTarget();
                        workerHandler.obtainMessage(
                                1, 0, downloadIndex).sendToTarget();
                    } else {
                        executor.execute(
                                new RangeDownloadRequest(this, downloadIndex, nextBegin, nextEnd, alreadyReceived));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void insertSubRecord(long mDownloadTableId, int i, long mNextBegin, long mNextEnd) {
        // Records one range's index and inclusive bounds; received bytes are written separately by
        // updateBufferReceived.
        DownloadSubData downloadSubData=new DownloadSubData();
        downloadSubData.download_id=mDownloadTableId;
        downloadSubData.download_index=i;
        downloadSubData.from_position=mNextBegin;
        downloadSubData.to_position=mNextEnd;

        DownloadDetailDao downloadDetailDao=new DownloadDetailDao();
        downloadDetailDao.insert(downloadSubData);
    }

    void markStarted() {
        // Under stateLock, sets jobRunning once; a call while it is already true does nothing, and
        // start clears it again.
        synchronized (stateLock) {
            if (jobRunning) {
                return;
            }
            // 已标记本Request开始执行
            jobRunning = true;
        }
    }

    /* package */ void stop() {
        releaseWorkers();
    }

    private void releaseWorkers() {
        // Queued probe and file tasks are removed before the handler is dropped and the Looper
        // quit; both fields end null so the next start builds new ones.
        if (workerHandler != null) {
            workerHandler.removeCallbacks(probeTask);
            workerHandler.removeCallbacks(createFileTask);
            workerHandler= null;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread= null;
        }
    }

    /* package */ boolean isPaused() {
        return paused;
    }

    /* package */ void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    /* package */ String getPkgName() {
    	return pkgName;
    }

    /* package */ void setPkgName(String pkgName) {
    	this.pkgName = pkgName;
    }

    /* package */ void start() {
        PBLog.d("CoCoAdSDK-DownloadRequest",
                "postDownloadRequest, mDownloadTableId:"+downloadTableId);

        // A zero or negative id means no database row exists, so nothing is downloaded.
        if (0L >= downloadTableId) {
            PBLog.d("CoCoAdSDK-DownloadRequest", "postDownloadRequest, mDownloadTableId is "
                    + "smaller than zero,we didn't need download,make sure DB operator is right.");

            return;
        }

        Cursor c = queryDownloadRecord(downloadTableId);
        if (  null == c ) {
            PBLog.d("CoCoAdSDK-DownloadRequest", "postDownloadRequest, mDownloadTableId is bigger "
                    + "than zero,but can't query any record from DB.give up download.");

            return;
        }

        // The stored total_size replaces the in-memory value so a resumed download skips the
        // probe; an empty row set leaves totalSize as it was.
        try {
            if (0 != c.getCount()) {
                c.moveToFirst();
                // 首先恢复totalSize
                totalSize = c.getInt(c.getColumnIndexOrThrow("total_size"));
            }
        } finally {
            c.close();
            c= null;
        }

        // The worker thread and handler must exist before any task is posted, since both tasks and
        // all range reports run on this Looper.
        workerThread= new HandlerThread("DownloadRequest-Thread");
        workerThread.start();
        workerHandler= new RangeProgressHandler(this, workerThread.getLooper());
        setupNotification();
        callbackHandler.obtainMessage(0,
                notificationBuilder).sendToTarget();
        // jobRunning is cleared under stateLock so markStarted can set it again for this run.
        synchronized (stateLock) {
            jobRunning= false;
        }

        // A total size of 0 means it is unknown, so the probe runs first and posts FileCreateTask
        // itself on success.
        if (0 == totalSize) { // Totally new task start
            // Probe the url on the worker thread to get the total size
            workerHandler.post(probeTask);
        } else { // We have the total size value
            workerHandler.post(createFileTask);
        }
    }

}
