/*
 * Supplies grid cells for the modules in wdyyShowModules, each showing the module image as its
 * background together with the module title. Cells are recycled: getViewMayCache returns
 * convertView when the grid offers one and inflates gridview_wdyy_item only when it does not.
 */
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

public class EtohWdyyGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<EtohShowModule> wdyyShowModules;

	public EtohWdyyGridViewAdapter(Context context,
			List<EtohShowModule> wdyyShowModules) {
		super();
		this.context = context;
		this.wdyyShowModules = wdyyShowModules;
	}

	@Override
	public int getCount() {
		return wdyyShowModules.size();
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
		View view = getViewMayCache(convertView, R.layout.gridview_wdyy_item);
		// A recycled cell still carries the previous module's tag, image and text, so all three
		// are set again on every call.
		view.setTag(wdyyShowModules.get(position).getAppItemModuleType());
		
		ImageView itemImage = (ImageView) view
				.findViewById(R.id.itemImage);
		TextView itemText = (TextView) view
				.findViewById(R.id.itemText);
		//设置标题和背景图片
		String appItemText = wdyyShowModules.get(position).getAppItemText();
		itemImage.setBackgroundResource(wdyyShowModules.get(position).getAppItemImageRes());
		itemText.setText(appItemText);
		
		
		
		
		return view;
	}
	private View getViewMayCache(View convertView, int resId) {
		View view = null;
		// The reused view has to come from this same layout, because getView looks up itemImage
		// and itemText on it.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(resId, null);
		}
		return view;
	}
}
