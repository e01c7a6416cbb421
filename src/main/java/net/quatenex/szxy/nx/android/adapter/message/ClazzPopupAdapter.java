/*
 * Shows each Clazz as a row with its name and a checkbox that mirrors clazz.isSelected(), reusing
 * row views when it gets them. It sets no listeners, so any change of selection has to come from
 * outside, by changing the Clazz objects and redrawing.
 */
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
import net.quatenex.szxy.nx.android.entity.Clazz;

public class ClazzPopupAdapter extends BaseAdapter {

	private Context context;
	private List<Clazz> clazzList;
	
	public ClazzPopupAdapter(Context context,
			List<Clazz> clazzList) {
		super();
		this.context = context;
		this.clazzList = clazzList;
	}


	@Override
	public int getCount() {
		return clazzList.size();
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
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.listCheckBox);
		// Set on every bind, so a recycled view always shows the checkbox.
		checkBox.setVisibility(View.VISIBLE);
		Clazz clazz = clazzList.get(position);
		nameText.setText(clazz.getName());
		// Checked state is taken from the model rather than left on the view, so a recycled row
		// cannot show another class's selection.
		checkBox.setChecked(clazz.isSelected());	
		
		return view;
	}
	
	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}

		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(id, null);
		return v;
	}
}
