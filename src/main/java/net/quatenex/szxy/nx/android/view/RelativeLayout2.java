/*
 * Adds no behaviour to RelativeLayout. Its three constructors only pass their arguments up, so it
 * inflates and lays out exactly like its parent.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天界面的根布局
 */
public class RelativeLayout2 extends RelativeLayout {

	public RelativeLayout2(Context context) {
		super(context);
	}

	public RelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
