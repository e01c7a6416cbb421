package net.quatenex.szxy.nx.android.adapter.classShare;

import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;

/**
 * 缓存全部条目的适配器基类：每个位置自成一种视图类型，列表只把该位置自己的视图交回getView，
 * 所以子类只在convertView为空时创建并填充视图。子类只需实现 getCount 和 getView。
 */
public abstract class MBaseAllCacheAdapter extends MBaseAdapter {

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/** Read once when the adapter is set, so the item count must not change afterwards. */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}
}
