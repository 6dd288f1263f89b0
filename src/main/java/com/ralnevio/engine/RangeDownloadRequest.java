/*
 * Downloads one inclusive byte range of a shared file over HTTP and writes it into the file at the
 * matching offset, so several instances can fill one file in parallel. It is run as a Runnable,
 * and the shared DownloadRequest supplies the URI, the headers, the file path, the cancel flag and
 * the worker handler. Every result goes to that handler as a message whose arg2 is this part's
 * index: what 0 carries a progress delta in arg1, what 1 means the part is finished, and what 2 or
 * 3 carries an error code in arg1. Follows 301 and 302 redirects, checks Content-Type and
 * Content-Length, and decides success in the finally block by comparing bytes received against the
 * part size.
 */
package com.ralnevio.engine;

import android.net.http.AndroidHttpClient;

import com.ralnevio.exception.PBException;
import com.ralnevio.util.PBLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

class RangeDownloadRequest implements Runnable {
    final DownloadRequest downloader;
    int index;
    long from, to;
    /**
     * Size of the inclusive range: from=0 and to=999 give 1000 bytes.
     */
    long expectedBufferSize;
    /**
     * Bytes of this part already on disk before this run. During the download it is moved forward
     * to each reported total, so it is the baseline for the next progress delta.
     */
    long bufferReceived;

    public RangeDownloadRequest(DownloadRequest downloader, int index, long from, long to, long bufferReceived) {
        this.downloader = downloader;
        this.index = index;
        this.from = from;
        this.to = to;
        this.bufferReceived = bufferReceived;

        expectedBufferSize = this.to - this.from + 1;
        if (!downloader.silent) {
            PBLog.d("CoCoAdSDK-DownloadRequest", "mIndex:" + this.index + ", mFrom:" + this.from + ", mTo:" + this.to + ", mPreviousReceivedBuffer:" + this.bufferReceived + ", mExpectedBufferSize:" + this.expectedBufferSize);
        }
    }

    public void run() {
        download();
    }

    private void download() {
        AndroidHttpClient client;
        HttpGet request;
        BufferedInputStream bufferedInputStream = null;

        int error = -1, errorCode = -1;
        InputStream in;
        RandomAccessFile raf = null;
        int receivedLength, progressToSend = 0;
        byte buf[];
        // One percent of the whole file. If totalSize is under 100 this is 0, so every read sends
        // a progress message.
        long progressStep = downloader.totalSize / 100;
        // The local copy counts every byte of this part, including this run; the field lags behind
        // it until the next report.
        long bufferReceived = this.bufferReceived;
        long progress;

        // Resume this part where the previous attempt stopped
        progress = bufferReceived + from;

        client = AndroidHttpClient.newInstance(DownloadManager.userAgent);
        request = new HttpGet(downloader.uri.toString());
        final HttpParams params = client.getParams();
        params.setIntParameter("http.socket.timeout", TimeoutConfig.readTimeout);
        params.setIntParameter("http.connection.timeout", TimeoutConfig.connectTimeout);

        // The resume offset and range end are passed as ints.
        downloader.setRequestHeaders(request, (int) progress, (int) to);
        PBLog.d("CoCoAdSDK-DownloadRequest", "Read buffer:" + progress + "->" + to);

        // With no handler the method returns before any request is sent and posts no message, not
        // even from the finally block.
        if (downloader.workerHandler == null) return;
        // The first progress message carries the bytes already received, so the handler also
        // counts bytes written by an earlier attempt.
        downloader.workerHandler.obtainMessage(0, (int) bufferReceived, index).sendToTarget();

        try {
            HttpResponse httpResponse = client.execute(request);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            PBLog.d("CoCoAdSDK-DownloadRequest", "statusCode:" + statusCode);
            // Redirects reuse the same HttpGet and change only its URI, so the headers set above
            // are sent again. A missing Location header or value ends the part with error 3 and
            // code 2108, which the finally block reports.
            while (statusCode == 302 || statusCode == 301) {
                Header header = httpResponse.getLastHeader(EngineConstants.headerLocation);
                if (null != header) {
                    String mRedirectUri = header.getValue();
                    PBLog.d("CoCoAdSDK-DownloadRequest", "Header:" + header.toString() + ", mRedirectUri:" + mRedirectUri);

                    if (null == mRedirectUri) {
                        error = 3;
                        errorCode = 2108;
                        return;
                    }
                    request.setURI(URI.create(mRedirectUri));
                    httpResponse = client.execute(request);
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                } else {
                    error = 3;
                    errorCode = 2108;
                    return;
                }
            }

            if (statusCode == 200 || statusCode == 206) {
                PBLog.d("CoCoAdSDK-DownloadRequest", "statusCode:" + statusCode);

                boolean isFailedRequest = false;
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    Header contentTypeHeader = httpResponse.getLastHeader("Content-Type");

                    long len = 0;
                    // Only content types starting with "application" are accepted; any other type,
                    // or none, sets code 2112.
                    if ((contentTypeHeader != null) && (contentTypeHeader.getValue() != null) && (contentTypeHeader.getValue().startsWith("application"))) {
                        len = entity.getContentLength();

                        // Content-Length must equal the bytes still missing in this part. Example:
                        // from=0, to=999, bufferReceived=400 needs len=600, so len-1 equals
                        // 999-0-400=599. Any mismatch, or no length (chunked, -1), fails the part
                        // with 2113 and writes nothing.
                        if (len - 1 != to - from - bufferReceived) {
                            isFailedRequest = true;
                            if (!downloader.silent) {
                                PBLog.d("CoCoAdSDK-DownloadRequest", "len,mFrom,mTo,bufferReceived:" + len + "," + from + "," + to + "," + bufferReceived);
                            }
                        } else {
                            buf = new byte[4096 * 8];
                            if (buf.length == 0) return;

                            in = entity.getContent();
                            bufferedInputStream = new BufferedInputStream(in);

                            if (!downloader.silent) {
                                PBLog.d("CoCoAdSDK-DownloadRequest", "Start downloading");
                            }
                            raf = new RandomAccessFile(downloader.folderPath + File.separator + downloader.fileName, "rw");
                            // Seeking to from plus bytes already received continues the part
                            // exactly where the earlier attempt stopped.
                            raf.seek(progress);

                            while ((receivedLength = bufferedInputStream.read(buf)) != -1) {
                                // When the server sends more than the part size, the extra bytes
                                // are still counted before returning. That keeps the final
                                // equality check false, so code 2109 is reported.
                                if ((bufferReceived + receivedLength) > expectedBufferSize) {
                                    PBLog.e("CoCoAdSDK-DownloadRequest", "Server error: The buffer we received has exceed what we expected." + "Expect:" + expectedBufferSize + ", Receive:" + (bufferReceived + receivedLength));
                                    error = 3;
                                    errorCode = 2109;
                                    bufferReceived += receivedLength;
                                    return;
                                }
                                raf.write(buf, 0, receivedLength);
                                bufferReceived += receivedLength;
                                // This is the delta since the last report. With
                                // progressStep=10240, chunks of 8192 bytes send a report on every
                                // second read, then reset the baseline.
                                progressToSend = (int) (bufferReceived - this.bufferReceived);
                                if (progressToSend >= progressStep) {
                                    if (downloader.workerHandler == null) return;
                                    downloader.workerHandler.obtainMessage(0, progressToSend, index).sendToTarget();

                                    progressToSend = 0;
                                    this.bufferReceived = bufferReceived;
                                }

                                // Checked after each chunk under stateLock. When jobRunning is
                                // true, a PBException with code 2101 leaves the loop, and the
                                // finally block reports it as error 2.
                                synchronized (downloader.stateLock) {
                                    if (downloader.jobRunning) {
                                        PBLog.w("CoCoAdSDK-DownloadRequest", "I am canceled!!!");
                                        throw new PBException(2101, null);
                                    }
                                }
                            }
                            if (!downloader.silent) {
                                PBLog.d("CoCoAdSDK-DownloadRequest", "read buffer done, receivedLength:" + receivedLength);
                            }
                        }
                    } else {
                        error = 3;
                        errorCode = 2112;
                    }
                } else {
                    error = 3;
                    errorCode = 2108;
                    PBLog.d("CoCoAdSDK-DownloadRequest", "entity is null");
                }
                if (isFailedRequest) {
                    error = 3;
                    errorCode = 2113;
                }
            } else {
                PBLog.e("CoCoAdSDK-DownloadRequest", "HTTP error, http status code:" + statusCode);
                error = 3;
                errorCode = 2108;
                return;
            }

        } catch (FileNotFoundException e) {
            error = 3;
            errorCode = 2103;
        } catch (IOException e) {
            error = 3;
            errorCode = 2105;
            PBLog.e("CoCoAdSDK-DownloadRequest", "IOException happen:" + e.getMessage());
        } catch (PBException e) {
            // 2101 is raised when the download was canceled
            if (e.getErrorCode() == 2101) {
                // A PBException with any other code leaves error at -1, so an incomplete part is
                // then reported as 3 and 2105 below.
                error = 2;
                errorCode = 2101;
            }
        } finally {

            // The HTTP client is closed before the streams, after every path through the try,
            // including early returns.
            client.close();

            if (downloader.workerHandler != null) {
                // Sends the bytes read since the last report, which may be 0, so the handler's
                // total matches what was written.
                downloader.workerHandler.obtainMessage(0, progressToSend, index).sendToTarget();
            }

            try {
                if (raf != null) {
                    raf.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                // A close failure records 2104, but it only reaches the handler if the part is
                // also incomplete.
                error = 3;
                errorCode = 2104;
                e.printStackTrace();
            }
            PBLog.d("CoCoAdSDK-DownloadRequest", "finally:bufferReceived:" + bufferReceived + ", mExpectedBufferSize:" + expectedBufferSize);

            if (downloader.workerHandler == null) return;
            // Success depends only on the byte count. A complete part sends what 1 even if an
            // error code was recorded, for example by a failed close.
            if (bufferReceived == expectedBufferSize) {
                if (!downloader.silent) {
                    PBLog.d("CoCoAdSDK-DownloadRequest", "Download finished");
                }
                downloader.workerHandler.obtainMessage(1, 0, index).sendToTarget();
            } else {
                if ((error != -1) && (errorCode != -1)) {
                    if (!downloader.silent) {
                        PBLog.e("CoCoAdSDK-DownloadRequest", "Error happens while downloading." + "error:" + error + ", errorCode:" + errorCode);
                    }
                    downloader.workerHandler.obtainMessage(error, errorCode, index).sendToTarget();
                } else {
                    // Incomplete without a recorded cause
                    downloader.workerHandler.obtainMessage(3, 2105, index).sendToTarget();
                }
            }
        }
    }

}
