package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;

/**
 * 下拉菜单中的数字列表（年份、月份）
 */
public class TextPopupListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Integer> numList;

	public TextPopupListAdapter(Context context, List<Integer> numList) {
		this.context = context;
		this.numList = numList;
	}

	@Override
	public int getCount() {
		return numList.size();
	}

	@Override
	public Object getItem(int position) {
		return numList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_text_item, null);
		}
		TextView text = (TextView) view.findViewById(R.id.numText);
		text.setText(String.valueOf(numList.get(position)));
		return view;
	}
}
