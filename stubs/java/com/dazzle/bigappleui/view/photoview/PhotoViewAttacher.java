/*
 * Replacement for the dazzle bigappleui PhotoViewAttacher, written from this app's callers:
 * only its tap listener type is used.
 */
package com.dazzle.bigappleui.view.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x and y are the tap position within the shown photo, from 0 to 1. */
		void onPhotoTap(View view, float x, float y);
	}

}
