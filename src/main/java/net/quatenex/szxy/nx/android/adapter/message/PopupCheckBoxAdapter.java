package net.quatenex.szxy.nx.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;

/**
 * Text list for a popup with a check box a row; the checked states are the caller's list, read by position.
 */
public class PopupCheckBoxAdapter extends BaseAdapter {

	private Context context;
	private List<String> textList;
	private List<Boolean> isSelectedList;

	public PopupCheckBoxAdapter(Context context, List<String> textList, List<Boolean> isSelectedList) {
		this.context = context;
		this.textList = textList;
		this.isSelectedList = isSelectedList;
	}

	@Override
	public int getCount() {
		return textList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.listview_popwindow_item_msg, null);
		((TextView) view.findViewById(R.id.listText)).setText(textList.get(position));
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.listCheckBox);
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setChecked(isSelectedList.get(position));
		return view;
	}
}
