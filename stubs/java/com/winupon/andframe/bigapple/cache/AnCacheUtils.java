// Replacement for the bigapple framework's AnCacheUtils, written from this app's callers.
package com.winupon.andframe.bigapple.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's two memory caches: one for objects, one for bitmaps (the one AnBitmapUtils uses; its keys
 * start with the image's address).
 */
public abstract class AnCacheUtils {

	private static final ObjectMemoryCache OBJECT_CACHE = new ObjectMemoryCache();
	private static final BitmapMemoryCache BITMAP_CACHE = new BitmapMemoryCache();

	public static ObjectMemoryCache getObjectMemoryCache() {
		return OBJECT_CACHE;
	}

	public static BitmapMemoryCache getBitmapMemoryCache() {
		return BITMAP_CACHE;
	}

	public static class ObjectMemoryCache {
		private final Map<String, Object> map = new HashMap<String, Object>();

		public synchronized Object get(String key) {
			return map.get(key);
		}

		public synchronized void put(String key, Object value) {
			map.put(key, value);
		}

		public synchronized void remove(String key) {
			map.remove(key);
		}

		public synchronized void removeAll() {
			map.clear();
		}
	}

	/** Bitmaps kept up to a total size in bytes, least recently used dropped first. */
	public static class BitmapMemoryCache {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount());
			}
		};

		public Bitmap get(String key) {
			return cache.get(key);
		}

		public void put(String key, Bitmap bitmap) {
			cache.put(key, bitmap);
		}

		/** Removes key and every entry of the same image (keys key + "#..."). */
		public void remove(String key) {
			cache.remove(key);
			for (String k : cache.snapshot().keySet()) {
				if (k.startsWith(key + "#")) {
					cache.remove(k);
				}
			}
		}

		public void removeAll() {
			cache.evictAll();
		}

		public void setMaxSize(int maxSize) {
			cache.resize(Math.max(1, maxSize));
		}
	}
}
