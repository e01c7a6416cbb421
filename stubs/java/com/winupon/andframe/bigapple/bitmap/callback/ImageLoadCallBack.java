// Replacement for the bigapple framework's image load callback, written from this app's callers.
package com.winupon.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

/** Given the loaded bitmap (or the failure) instead of AnBitmapUtils setting the ImageView itself. */
public interface ImageLoadCallBack {
	void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

	void loadFailed(ImageView imageView, BitmapDisplayConfig config);
}
