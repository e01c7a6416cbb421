package net.quatenex.szxy.nx.android.adapter.frame;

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
 * 更多页面的模块宫格：图标和名称，条目的tag为模块本身
 */
public class EtohJxhdMoreGridAdapter extends BaseAdapter {

	private Context context;
	private List<EtohShowModule> showModules;

	public EtohJxhdMoreGridAdapter(Context context, List<EtohShowModule> showModules) {
		super();
		this.context = context;
		this.showModules = showModules;
	}

	@Override
	public int getCount() {
		return showModules.size();
	}

	@Override
	public Object getItem(int position) {
		return showModules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gridview_jxhd_item, null);
		}
		EtohShowModule showModule = showModules.get(position);
		// EtohListViewItemClickListener reads the module from the tag.
		view.setTag(showModule);

		ImageView jxhdItemImage = (ImageView) view.findViewById(R.id.jxhdItemImage);
		TextView jxhdItemText = (TextView) view.findViewById(R.id.jxhdItemText);
		jxhdItemImage.setBackgroundResource(showModule.getAppItemImageRes());
		jxhdItemText.setText(showModule.getAppItemText());
		view.findViewById(R.id.jxhdItemNum).setVisibility(View.GONE);
		return view;
	}
}
