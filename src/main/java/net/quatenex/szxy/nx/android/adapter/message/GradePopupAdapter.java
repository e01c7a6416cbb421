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
import net.quatenex.szxy.nx.android.entity.Grade;

/**
 * Grade list for a popup, with each checkbox mirroring Grade.isSelected().
 */
public class GradePopupAdapter extends BaseAdapter {

	private Context context;
	private List<Grade> gradeList;

	public GradePopupAdapter(Context context, List<Grade> gradeList) {
		super();
		this.context = context;
		this.gradeList = gradeList;
	}

	@Override
	public int getCount() {
		return gradeList.size();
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
		checkBox.setVisibility(View.VISIBLE);
		Grade grade = gradeList.get(position);
		nameText.setText(grade.getName());
		checkBox.setChecked(grade.isSelected());
		return view;
	}

	private View getViewMayCache(View convertView, int id) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(id, null);
	}
}
