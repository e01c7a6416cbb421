/*
 * Feeds a grid with one cell per EtohShowModule, showing the module's image as the icon background
 * and its text beside it. getView builds each cell from the layout on every call and tags it with
 * the module type. getItem and getItemId return null and 0, so a cell is identified through that
 * tag rather than through the adapter.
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

public class AssistantGridviewAdapter extends BaseAdapter{
	
	private Context context;
	//分配过来的数据
	private List<EtohShowModule> etohShowModules;

	public AssistantGridviewAdapter(Context context,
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
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		//第二个参数设置为null，则在使用setLayoutParams的时候，没有效果
		view = LayoutInflater.from(context).inflate(R.layout.gridview_assistant_item, null);
		// The module type is kept as the view's tag, so code that is handed this view can read
		// back which module it stands for with getTag.
		view.setTag(etohShowModules.get(position).getAppItemModuleType());
		ImageView itemImage = (ImageView) view.findViewById(R.id.leftIcon);
		TextView itemText = (TextView) view.findViewById(R.id.rightText);
		itemImage.setBackgroundResource(etohShowModules.get(position).getAppItemImageRes());
		itemText.setText(etohShowModules.get(position).getAppItemText());
		
		return view;
	}
}
