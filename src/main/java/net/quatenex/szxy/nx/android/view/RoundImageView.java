/*
 * Offers two independent ways to round images. onDraw clips the view's normal drawing to the
 * largest circle that fits its bounds, and the static getRoundedCornerBitmap makes a new bitmap
 * with rounded corners. The clip path is reused between draws and rebuilt each time, so it follows
 * size changes.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件，并提供圆角位图的生成方法
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 按控件的内切圆裁剪
		clipPath.reset();
		// The circle is centred with a radius of half the shorter side. A 100x60 view gets radius
		// 30 at (50, 30).
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to the image drawing, so later drawing on this canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * 生成圆角位图，roundPx为圆角半径（像素）；bitmap为null时返回null
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps the alpha channel that makes the cut-off corners transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black rounded rectangle acts as the mask. With SRC_IN, the bitmap keeps its pixels
		// only where the mask was drawn, and the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Using the same source and destination rect copies the bitmap at full size. The input
		// bitmap is only read.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
