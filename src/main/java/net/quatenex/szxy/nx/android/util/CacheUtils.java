/*
 * Static helpers over the library's shared object and bitmap memory caches. Plain get and set work
 * directly on the object cache by key, while the module helpers look inside a single map stored in
 * that cache under the key mp.module. The clear methods either empty both caches or remove one key
 * from one or both of them.
 */
package net.quatenex.szxy.nx.android.util;

import android.text.TextUtils;

import com.winupon.andframe.bigapple.cache.AnCacheUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheUtils {
	
	public static boolean hasModuleCache(String category) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// If nothing is stored under mp.module, an empty map is used instead, so a missing module
		// map gives false here and null in getModuleCache.
		if(AnCacheUtils.getObjectMemoryCache().get("mp.module") != null) {
			map = (Map<String, Object>) AnCacheUtils.getObjectMemoryCache().get("mp.module");
		}
		
		if (TextUtils.isEmpty(category)) {
			return false;
		}
		
		return map.get(category) != null;
	}

	public static Object getModuleCache(String category) {

		Map<String, Object> map = new HashMap<String, Object>();
		
		if(AnCacheUtils.getObjectMemoryCache().get("mp.module") != null) {
			map = (Map<String, Object>) AnCacheUtils.getObjectMemoryCache().get("mp.module");
		}
		
		if (TextUtils.isEmpty(category)) {
			return null;
		}
		
		return map.get(category);
	}

	public static Object getObjectFromCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return AnCacheUtils.getObjectMemoryCache().get(key);
	}
	
	public static void setObjectToCache(String key, Object value) {
		
		// An empty key or a null value is dropped silently, so this method never stores null and
		// cannot clear a key; the clear methods do that.
		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}

		AnCacheUtils.getObjectMemoryCache().put(key, value);
	}
	
	public static void clearAll() {
		AnCacheUtils.getObjectMemoryCache().removeAll();
		AnCacheUtils.getBitmapMemoryCache().removeAll();
	}
	
	public static void clearObjectMemoryCache() {
		AnCacheUtils.getObjectMemoryCache().removeAll();
	}

	public static void clearBitmapMemoryCache() {
		AnCacheUtils.getBitmapMemoryCache().removeAll();
	}
	
	public static void clearAll(String key) {
		AnCacheUtils.getObjectMemoryCache().remove(key);
		AnCacheUtils.getBitmapMemoryCache().remove(key);
	}
	
	public static void clearObjectMemoryCache(String key) {
		AnCacheUtils.getObjectMemoryCache().remove(key);
	}

	public static void clearBitmapMemoryCache(String key) {
		AnCacheUtils.getBitmapMemoryCache().remove(key);
	}

}
