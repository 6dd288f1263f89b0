package com.ralnevio.recommend.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Bitmap cache for Volley image loading, keyed by URL, with its size counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache{

	/**
	 * Example: a 64 MB heap is 65536 KB, which gives an 8192 KB cache.
	 */
	public static int getDefaultLruCacheSize() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		final int maxKb = (int)(maxMemory / 1024);
		//we use the 1/8 of the max memory as the lru cache size.
		return maxKb / 8;
	}
	
	public BitmapLruCache() {
		this(getDefaultLruCacheSize());
		
	}
	
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Integer division means a bitmap smaller than 1 KB counts as 0 toward the limit.
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		 // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

}
