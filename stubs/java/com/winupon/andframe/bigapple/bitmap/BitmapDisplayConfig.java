// Replacement for the bigapple framework's BitmapDisplayConfig, written from this app's callers.
package com.winupon.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * How one image is shown: decoded to at most bitmapMaxWidth x bitmapMaxHeight unless showOriginal,
 * corners rounded by roundPx when above 0, the loading and failure bitmaps, and an optional callback.
 */
public class BitmapDisplayConfig {
	private boolean showOriginal;
	private int bitmapMaxWidth;
	private int bitmapMaxHeight;
	private Bitmap loadingBitmap;
	private Bitmap loadFailedBitmap;
	private int roundPx;
	private ImageLoadCallBack imageLoadCallBack;

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public int getBitmapMaxWidth() {
		return bitmapMaxWidth;
	}

	public void setBitmapMaxWidth(int bitmapMaxWidth) {
		this.bitmapMaxWidth = bitmapMaxWidth;
	}

	public int getBitmapMaxHeight() {
		return bitmapMaxHeight;
	}

	public void setBitmapMaxHeight(int bitmapMaxHeight) {
		this.bitmapMaxHeight = bitmapMaxHeight;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadFailedBitmap() {
		return loadFailedBitmap;
	}

	public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
		this.loadFailedBitmap = loadFailedBitmap;
	}

	public int getRoundPx() {
		return roundPx;
	}

	public void setRoundPx(int roundPx) {
		this.roundPx = roundPx;
	}

	public ImageLoadCallBack getImageLoadCallBack() {
		return imageLoadCallBack;
	}

	public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
		this.imageLoadCallBack = imageLoadCallBack;
	}
}
