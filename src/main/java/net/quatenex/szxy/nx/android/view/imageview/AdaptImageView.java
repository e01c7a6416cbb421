/*
 * Picks its measured size from imageMode. Mode 0 keeps the width the parent gives and forces an
 * equal height. Other modes scale the drawable's intrinsic size down to fit within a square limit.
 * setImageMode triggers a new measure, and for non-zero modes it also switches to FIT_CENTER with
 * adjusted bounds so the image fills the computed box.
 */
package net.quatenex.szxy.nx.android.view.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 按图片比例自适应大小的图片控件。
 * 模式0（默认）：正方形，高度等于宽度，用于图片九宫格；
 * 模式1：单张分享图片，按原比例缩小到最长边不超过200dp；
 * 模式3：聊天图片，按原比例缩小到最长边不超过屏幕宽度的三分之一（用setActivityContext给出的界面）。
 */
public class AdaptImageView extends ImageView {

	private int imageMode;
	private Activity activity;

	public AdaptImageView(Context context) {
		super(context);
	}

	public AdaptImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdaptImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	public void setImageMode(int imageMode) {
		this.imageMode = imageMode;
		if (imageMode != 0) {
			setScaleType(ScaleType.FIT_CENTER);
			setAdjustViewBounds(true);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageMode == 0) {
			// The parent measure runs first so that the width comes from the spec as usual.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int width = getMeasuredWidth();
			setMeasuredDimension(width, width);
			return;
		}

		// A set activity supplies the display metrics; otherwise the view's own context does.
		DisplayMetrics metrics = (activity != null ? activity : getContext()).getResources().getDisplayMetrics();
		// Every non-zero mode other than 3 uses the 200dp limit.
		int maxSide = imageMode == 3 ? metrics.widthPixels / 3 : (int) (200 * metrics.density);
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// Without a drawable or a known size, the view takes the full limit square.
			setMeasuredDimension(maxSide, maxSide);
			return;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// 例如 400x200 的图片、最长边 300 时显示为 300x150；小于最长边的图片按原大小显示
		if (w <= maxSide && h <= maxSide) {
			setMeasuredDimension(w, h);
		} else if (w >= h) {
			// Math.max(1, …) keeps a very flat image from getting zero height. A 3000x5 image at
			// limit 300 gives 300x1 instead of 300x0.
			setMeasuredDimension(maxSide, Math.max(1, maxSide * h / w));
		} else {
			setMeasuredDimension(Math.max(1, maxSide * w / h), maxSide);
		}
	}
}
