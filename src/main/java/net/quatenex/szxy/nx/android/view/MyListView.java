/*
 * Measures the list with an effectively unbounded AT_MOST height, so it reports the full height of
 * all its items and leaves scrolling to an enclosing container.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView，高度按全部条目展开，用于嵌在ScrollView或ListView中
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the list measure every item.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by 2 because a MeasureSpec stores its mode in the top two
		// bits, leaving 30 bits for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
