package net.quatenex.szxy.nx.android.adapter.openAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.openAccount.School;

/**
 * 查询到的学校列表，每行显示学校名称
 */
public class SchoolListViewAdapter extends BaseAdapter {

	private final Context context;
	private final List<School> schoolList;

	public SchoolListViewAdapter(Context context, List<School> schoolList) {
		this.context = context;
		this.schoolList = schoolList;
	}

	@Override
	public int getCount() {
		return schoolList == null ? 0 : schoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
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
		text.setText(schoolList.get(position).getName());
		return view;
	}
}
