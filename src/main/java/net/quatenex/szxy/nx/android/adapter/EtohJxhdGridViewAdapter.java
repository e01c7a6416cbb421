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
 * Grid adapter for module cells. It reuses the recycled view when one is passed in.
 */
public class EtohJxhdGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<EtohShowModule> jxhdShowModules;

	public EtohJxhdGridViewAdapter(Context context,
			List<EtohShowModule> jxhdShowModules) {
		super();
		this.context = context;
		this.jxhdShowModules = jxhdShowModules;
	}

	@Override
	public int getCount() {
		return jxhdShowModules.size();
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
		// A recycled view still holds the previous cell's tag, image and text. All three are set
		// on every call so no old value shows.
		View view = getViewMayCache(convertView, R.layout.gridview_jxhd_item);
		
		view.setTag(jxhdShowModules.get(position).getAppItemModuleType());
		
		ImageView jxhdItemImage = (ImageView) view
				.findViewById(R.id.jxhdItemImage);
		TextView jxhdItemText = (TextView) view
				.findViewById(R.id.jxhdItemText);
		//设置标题和背景图片
		String appItemText = jxhdShowModules.get(position).getAppItemText();
		jxhdItemImage.setBackgroundResource(jxhdShowModules.get(position).getAppItemImageRes());
		jxhdItemText.setText(appItemText);
					
		return view;
	}
	/**
	 * Returns convertView when there is one; otherwise inflates resId with no parent. Any recycled
	 * view must come from the same layout, since its child ids are looked up unchecked.
	 */
	private View getViewMayCache(View convertView, int resId) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(resId, null);
		}
		return view;
	}
}
