package net.quatenex.szxy.nx.android.adapter;

import android.widget.BaseAdapter;

/**
 * 适配器基类：子类只需实现 getCount 和 getView，条目对象和id不对外提供
 */
public abstract class MBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
