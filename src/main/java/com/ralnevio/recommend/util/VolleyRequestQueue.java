/*
 * Keeps one Volley request queue and one image loader for the process, with a bitmap LRU cache,
 * created on first use.
 */
package com.ralnevio.recommend.util;

import android.content.Context;

import com.ralnevio.util.PBLog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.ImageLoader;

public class VolleyRequestQueue
{
	private static RequestQueue sRequestQueue = null;

	private static ImageLoader sImageLoader = null;

	public static RequestQueue getInstance (Context context)
	{
		PBLog.i("getInstance");
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context);
		}
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(sRequestQueue,
					new BitmapLruCache());
		}
		return sRequestQueue;
	}

	public static ImageLoader getImageLoader (Context context)
	{
		PBLog.i("getImageLoader");
		// Building the loader needs the queue, so getInstance creates both.
		if (sImageLoader == null) {
			getInstance(context);
		}
		return sImageLoader;
	}

	/**
	 * Stops the shared queue if one was created.
	 */
	public static void destroyInstance ()
	{
		PBLog.i("destroyInstance");
		if (sRequestQueue != null) {
			sRequestQueue.stop();
		}
	}
}
