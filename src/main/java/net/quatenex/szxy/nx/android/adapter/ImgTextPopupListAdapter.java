package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;

/**
 * 弹出菜单列表：每行一个图标加文字
 */
public class ImgTextPopupListAdapter extends BaseAdapter {

	private final Context context;
	private final List<EtohShowModule> moduleList;

	public ImgTextPopupListAdapter(Context context, List<EtohShowModule> moduleList) {
		this.context = context;
		this.moduleList = moduleList;
	}

	@Override
	public int getCount() {
		return moduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return moduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_more_item, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		EtohShowModule module = moduleList.get(position);
		icon.setImageResource(module.getAppItemImageRes());
		text.setText(module.getAppItemText());
		return view;
	}
}
