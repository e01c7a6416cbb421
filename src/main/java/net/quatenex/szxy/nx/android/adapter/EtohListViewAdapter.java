/*
 * Backs a list with one row per EtohShowModule, drawing the module image as the left icon's
 * background and its text on the right. Each getView call inflates listview_jxhd_item afresh and
 * tags the row with the module type. getItem and getItemId return null and 0.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;

public class EtohListViewAdapter extends BaseAdapter {

	private Activity context;
	//分配过来的数据
	private List<EtohShowModule> etohShowModules;


	public EtohListViewAdapter(Activity context,
			List<EtohShowModule> etohShowModules) {
		super();
		this.context = context;
		this.etohShowModules = etohShowModules;
	}

	@Override
	public int getCount() {
		return etohShowModules.size();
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
		View view = LayoutInflater.from(context).inflate(R.layout.listview_jxhd_item, null);
		// The module type is carried as the row's tag, so code that receives this row can tell
		// which module it represents with getTag.
		view.setTag(etohShowModules.get(position).getAppItemModuleType());
		
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView rightText = (TextView) view.findViewById(R.id.rightText);
		
		//设置标题和背景图片	
		leftIcon.setBackgroundResource(etohShowModules.get(position).getAppItemImageRes());
		rightText.setText(etohShowModules.get(position).getAppItemText()); 
		

		return view;
	}
}
