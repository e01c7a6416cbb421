/*
 * Turns each EtohShowModule into a grid cell showing its image resource and text, reusing
 * convertView when the grid offers one. Each cell's tag is set to the module's type. No click
 * handler is attached here.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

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

public class GrowParkGridViewAdapter extends BaseAdapter {

	private final Activity context;
	/**
	 * Held by reference, so later changes to this list show up the next time the grid asks for
	 * views.
	 */
	private final List<EtohShowModule> etohShowModules;
	
	public GrowParkGridViewAdapter(Activity context, 
			List<EtohShowModule> etohShowModules) {
		this.context = context;
		this.etohShowModules = etohShowModules;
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
	public int getCount() {
		return etohShowModules.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View view = getViewMayCache(convertView, R.layout.gridview_app_item);
		// The tag is rewritten on every bind, so a recycled view always carries the type of the
		// module it currently shows.
		view.setTag(etohShowModules.get(position).getAppItemModuleType());
		TextView textView = (TextView)view.findViewById(R.id.appName);
		ImageView imageView = (ImageView)view.findViewById(R.id.appLogo);
		
		imageView.setImageResource(etohShowModules.get(position).getAppItemImageRes());
		textView.setText(etohShowModules.get(position).getAppItemText());
		
		return view;
	}
	
	/**
	 * Inflates with a null root only when no recycled view is given.
	 */
	private View getViewMayCache(View convertView, int resource) {
		if(convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resource, null);
	}

}
