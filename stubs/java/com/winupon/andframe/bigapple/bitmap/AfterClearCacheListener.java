// Replacement for the bigapple framework's cache listener, written from this app's callers.
package com.winupon.andframe.bigapple.bitmap;

/** Told when AnBitmapUtils.clearCache(uri, listener) has removed the image from its caches. */
public interface AfterClearCacheListener {
	void afterClearCache(int clearCacheType);
}
