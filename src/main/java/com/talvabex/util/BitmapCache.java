/*
 * Bitmap memory cache for Volley's ImageLoader, keyed by string: entries are evicted
 * least-recently-used once the sum of their kilobyte sizes exceeds the capacity.
 */
package com.talvabex.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {
	public BitmapCache() {
		this(defaultCacheSize());
	}
	
	public BitmapCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}
	
	@Override
	protected int sizeOf(String key,Bitmap value) {
		// The size is in kilobytes to match the capacity unit; for example, 4096 bytes per row
		// times 100 rows gives 400.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}
	
	public static int defaultCacheSize() {
		// One eighth of the heap limit in kilobytes; a 256 MB limit gives 32768.
		return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	}
}
