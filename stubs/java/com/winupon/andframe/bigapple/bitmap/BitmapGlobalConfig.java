// Replacement for the bigapple framework's bitmap loader settings, written from this app's callers.
package com.winupon.andframe.bigapple.bitmap;

import com.winupon.andframe.bigapple.cache.AnCacheUtils;

/**
 * Settings of one AnBitmapUtils: memory cache (shared, in AnCacheUtils) on/off and size, disk cache
 * on/off and how long its files stay fresh, and the number of loading threads (read at the first load).
 */
public class BitmapGlobalConfig {
	private long defaultCacheExpiry = 3L * 24 * 60 * 60 * 1000;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;
	private int threadPoolSize = 3;

	public long getDefaultCacheExpiry() {
		return defaultCacheExpiry;
	}

	public void setDefaultCacheExpiry(long defaultCacheExpiry) {
		this.defaultCacheExpiry = defaultCacheExpiry;
	}

	/** Size of the memory cache in bytes. */
	public void setMemoryCacheSize(int memoryCacheSize) {
		AnCacheUtils.getBitmapMemoryCache().setMaxSize(memoryCacheSize);
	}

	/** Size of the memory cache as a share of the VM's maximum memory. */
	public void setMemCacheSizePercent(float percent) {
		AnCacheUtils.getBitmapMemoryCache().setMaxSize((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * percent));
	}

	public boolean isMemoryCacheEnabled() {
		return memoryCacheEnabled;
	}

	public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
		this.memoryCacheEnabled = memoryCacheEnabled;
	}

	public boolean isDiskCacheEnabled() {
		return diskCacheEnabled;
	}

	public void setDiskCacheEnabled(boolean diskCacheEnabled) {
		this.diskCacheEnabled = diskCacheEnabled;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}
}
