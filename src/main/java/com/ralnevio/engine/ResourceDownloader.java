/*
 * Downloads pre-download resources for numbered records into the app's download directory.
 * download records the JSON url list as pending and hands a ResourceDownloadTask to a one-thread
 * executor, which calls downloadResource for each url. Each finished attempt removes the id from
 * the pending map. Once the map is empty, the executor is shut down, so the next submit creates a
 * new one.
 */
package com.ralnevio.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;

import com.ralnevio.util.AppUtils;
import com.ralnevio.util.PBLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ResourceDownloader {
	static final String TAG = ResourceDownloader.class.getName();
	/**
	 * Maps record id to its JSON url list. It is read and changed only while holding this
	 * instance's monitor.
	 */
	private HashMap<Long, String> pendingTasks = new HashMap<Long, String>();
	/**
	 * One thread runs tasks in submission order. It is null after shutdown until submitTask
	 * recreates it.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	private static ResourceDownloader instance = null;
	private ResourceDownloader() {}
	
	public synchronized static ResourceDownloader getInstance() {
		if (instance == null) {
			instance = new ResourceDownloader();
		}
		return instance;
	}
	public synchronized void download(long id, String jsonUrlS) {
		pendingTasks.put(id, jsonUrlS);
		submitTask(id, jsonUrlS);
	}
	
	private void submitTask(long id, String jsonUrlS) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		executor.execute(new ResourceDownloadTask(this, jsonUrlS, id));
	}
	
	final boolean downloadResource(long id, String uriString) {
		PBLog.d(TAG, "download pre res.");
		boolean ready = false;
		InputStream in = null;
		RandomAccessFile raf = null;
		boolean isZip = false;
		// A new HTTP client is made per call and closed in finally; its read and connect timeouts
		// come from TimeoutConfig.
		AndroidHttpClient client = AndroidHttpClient.newInstance(DownloadManager.userAgent);
		HttpGet getRequest = new HttpGet(uriString);
		Uri uri = Uri.parse(uriString);
		// The file name is the url's last path segment, so .../img/a.png gives a.png.
		// resolveDownloadFile checks it before any request is sent.
		String filename = uri.getLastPathSegment();
		HttpParams httpParams = client.getParams(); 
		HttpConnectionParams.setSoTimeout(httpParams, TimeoutConfig.readTimeout);; 
		HttpConnectionParams.setConnectionTimeout(httpParams, TimeoutConfig.connectTimeout); 
		try {
			File target = resolveDownloadFile(filename);
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			PBLog.d(TAG, "statusCode:" + statusCode);
			// Both 200 and 206 are accepted, and the body is written from offset 0 in either case.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				PBLog.e(TAG, "HTTP error, http status code:" + statusCode);
				return ready;
			}
			
			// Only the last Content-Encoding header is checked; gzip or deflate sends the body
			// through bitmap decoding instead of a raw copy.
			Header header = response.getLastHeader("Content-Encoding");
			if (header != null && header.getValue().contains("gzip") 
					|| header != null && header.getValue().contains("deflate")) {
				isZip = true;
			}
		
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				PBLog.d(TAG, "entity is null");
				return ready;
			}
			// Compressed bodies are decoded as a bitmap and re-encoded as JPEG at quality 90.
			// ready is true only if decoding gave a bitmap and compress reported success.
			if (isZip) {
				FileOutputStream fOut = new FileOutputStream(target);
				Bitmap bMap = BitmapFactory.decodeStream(header.getValue().contains("gzip")
						? new GZIPInputStream(entity.getContent()) : new InflaterInputStream(entity.getContent()));
				if (bMap != null) {
					ready = bMap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				}
				fOut.close();
			} else {
				raf = new RandomAccessFile(target, "rw");
				raf.seek(0);
				in = new BufferedInputStream(entity.getContent());
				int total = -1;
				byte[] buffer = new byte[1024];
				while ((total = in.read(buffer)) != -1) {
					raf.write(buffer, 0, total);
				}
				// Truncating to the written length drops leftover bytes from a longer existing
				// file. For example, a 10 KB old file overwritten with 4 KB keeps only 4 KB.
				raf.setLength(raf.getFilePointer());
				ready = true;
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Throwable e) {
			throw e;
		} finally {
			client.close();
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
			// Runs after each attempt, success or failure, and removes the id. When no id is left
			// pending, the pool is shut down and nulled so submitTask builds a new one.
			synchronized (this) {
				pendingTasks.remove(id);
				if (pendingTasks.size() == 0 && executor != null) {
					executor.shutdown();
					executor = null;
				}
			}
		}
		
		return ready;
	}
	
	/**
	 * Returns the target only if its canonical path lies inside the download directory. A name
	 * that resolves elsewhere throws IOException, which downloadResource turns into false.
	 */
	private static File resolveDownloadFile(String filename) throws IOException {
		String dir = AppUtils.getDownloadDir() + File.separator;
		File target = new File(dir + filename);
		String basePath = new File(dir).getCanonicalPath();
		// The trailing separator keeps a sibling directory such as downloads2 from passing a
		// prefix match against downloads.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid resource file name: " + filename);
		}
		return target;
	}
	
}
