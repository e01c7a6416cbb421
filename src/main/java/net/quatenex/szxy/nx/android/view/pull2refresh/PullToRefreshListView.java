/*
 * Subclasses the bigappleui PullToRefreshListView without changes, passing both constructors
 * through, so this package can refer to it by its own name.
 */
package net.quatenex.szxy.nx.android.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表，即 bigappleui 的 PullToRefreshListView（活动列表在本包下引用它）
 */
public class PullToRefreshListView extends com.dazzle.bigappleui.pull2refresh.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
