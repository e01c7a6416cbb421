/*
 * Replacement for the dazzle bigappleui PhotoView, written from this app's callers.
 * An ImageView that reports a single tap on the shown photo to its OnPhotoTapListener, with the
 * position as fractions of the photo's width and height. It does not zoom.
 */
package com.dazzle.bigappleui.view.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private GestureDetector gestureDetector;
	private PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Drawable drawable = getDrawable();
				if (onPhotoTapListener == null || drawable == null) {
					return false;
				}
				RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				getImageMatrix().mapRect(shown);
				shown.offset(getPaddingLeft(), getPaddingTop());
				if (!shown.contains(e.getX(), e.getY())) {
					return false;
				}
				onPhotoTapListener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
						(e.getY() - shown.top) / shown.height());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener) {
		this.onPhotoTapListener = onPhotoTapListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

}
