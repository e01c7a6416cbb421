/*
 * Replacement for the dazzle bigappleui SlidingMenu, written from this app's callers.
 * A frame whose last child is the menu, drawn over the content (the children before it); the
 * menu shows while that child is visible, and showContent hides it.
 */
package com.dazzle.bigappleui.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShowing() {
		return getChildCount() > 1 && getChildAt(getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	/** Hides the menu; there is no slide, so animate changes nothing. */
	public void showContent(boolean animate) {
		if (getChildCount() > 1) {
			getChildAt(getChildCount() - 1).setVisibility(View.GONE);
		}
	}

}
