package com.galmeto.meshow.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;

/**
 * A picture cache: decoded bitmaps in memory, up to the ImageCache budget, in front of the files
 * under AppConfig.pictureCacheDir. One instance per cache name, shared by every loader; the four
 * factories all find or create it.
 */
public final class ImageBindings {
	private static final HashMap caches = new HashMap();
	private final LruCache<String, Bitmap> memory;

	private ImageBindings(int size) {
		memory = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageBindings findOrCreateCache(Context context, ImageCache params) {
		ImageBindings cache = (ImageBindings) caches.get(params.name);
		if (cache == null) {
			cache = new ImageBindings(Math.max(params.memoryCacheSize, Math.max(params.memCacheSize, params.cacheSize)));
			caches.put(params.name, cache);
		}
		return cache;
	}

	public static ImageBindings create(Context context, ImageCache params) {
		return findOrCreateCache(context, params);
	}

	public static ImageBindings createCache(Context context, ImageCache params) {
		return findOrCreateCache(context, params);
	}

	public static ImageBindings getImageCache(Context context, ImageCache params) {
		return findOrCreateCache(context, params);
	}

	final Bitmap get(String url) {
		return memory.get(url);
	}

	final void put(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	/**
	 * Empties the memory part; the files stay.
	 */
	public final void clear() {
		memory.evictAll();
	}

	public final void clearCache() {
		clear();
	}

	public final void clearCaches() {
		clear();
	}
}
