package net.quatenex.szxy.nx.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;

/**
 * Text list for a popup: one row per string, without a checkbox.
 */
public class PopupListAdapter extends BaseAdapter {

	private Context context;
	private List<String> textList;

	public PopupListAdapter(Context context, List<String> textList) {
		super();
		this.context = context;
		this.textList = textList;
	}

	@Override
	public int getCount() {
		return textList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewMayCache(convertView, R.layout.listview_popwindow_item_msg);
		TextView nameText = (TextView) view.findViewById(R.id.listText);
		nameText.setText(textList.get(position));
		return view;
	}

	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(id, null);
	}
}
