/*
 * Draws a simple line chart from data given by setData, which replaces all four values and
 * redraws. onDraw lays a horizontal grid line, labelled with its value, at every averageValue step
 * from 0 to maxValue. It then spaces the points evenly across the plot width, joins neighbouring
 * points with lines and writes the x label under each point that has one.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：x轴标签与y值一一对应，y轴从0到maxValue，每averageValue一格
 */
public class LineGraphicView extends View {

	private List<Float> yList = new ArrayList<Float>();
	private List<String> xRawDatas = new ArrayList<String>();
	private int maxValue = 100;
	private int averageValue = 10;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphicView(Context context) {
		this(context, null);
	}

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight((int) (200 * getResources().getDisplayMetrics().density));
	}

	public void setData(List<Float> yList, List<String> xRawDatas, int maxValue, int averageValue) {
		this.yList = yList;
		this.xRawDatas = xRawDatas;
		this.maxValue = maxValue;
		this.averageValue = averageValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		// Margins in dp: 30 on the left for the grid values, 20 at the bottom for the x labels,
		// and 10 at the top and right.
		float left = 30 * density, bottom = getHeight() - 20 * density, top = 10 * density;
		float width = getWidth() - left - 10 * density;
		paint.setTextSize(10 * density);
		paint.setColor(Color.LTGRAY);
		// averageValue must be above zero for this loop to end, and maxValue must be above zero
		// for the positions to be finite.
		for (int v = 0; v <= maxValue; v += averageValue) {
			// Maps v linearly from bottom (0) to top (maxValue). With top 10, bottom 190 and
			// maxValue 100, v 50 lands at 190 - 180*50/100 = 100.
			float y = bottom - (bottom - top) * v / maxValue;
			canvas.drawLine(left, y, left + width, y, paint);
			canvas.drawText(String.valueOf(v), 2 * density, y, paint);
		}
		int n = yList.size();
		// n points split the width into n-1 gaps. A single point gets step 0 and sits at the left
		// edge.
		float step = n > 1 ? width / (n - 1) : 0;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			float x = left + step * i;
			float y = bottom - (bottom - top) * yList.get(i) / maxValue;
			// The colour is set again on each pass because label drawing below switches the shared
			// paint to dark gray.
			paint.setColor(Color.rgb(0x2e, 0x8b, 0x57));
			canvas.drawCircle(x, y, 3 * density, paint);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			paint.setColor(Color.DKGRAY);
			// Points beyond the end of the x list get no label, so there may be fewer labels than
			// y values.
			if (i < xRawDatas.size()) {
				canvas.drawText(xRawDatas.get(i), x, bottom + 14 * density, paint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
