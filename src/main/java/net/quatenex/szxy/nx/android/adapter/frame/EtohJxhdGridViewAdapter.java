package net.quatenex.szxy.nx.android.adapter.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.enums.ModuleType;

/**
 * Grid adapter for module cells. It reuses the recycled view when one is passed in.
 */
public class EtohJxhdGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<EtohShowModule> jxhdShowModules;
	// 未读消息个数，键为消息类型值
	private Map<String, Integer> countInfo;
	// 圈子的新鲜事条数和是否显示圆点
	private int newNum;
	private int newShare;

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
		
		// EtohListViewItemClickListener reads the module from the tag.
		view.setTag(jxhdShowModules.get(position));
		
		ImageView jxhdItemImage = (ImageView) view
				.findViewById(R.id.jxhdItemImage);
		TextView jxhdItemText = (TextView) view
				.findViewById(R.id.jxhdItemText);
		//设置标题和背景图片
		String appItemText = jxhdShowModules.get(position).getAppItemText();
		jxhdItemImage.setBackgroundResource(jxhdShowModules.get(position).getAppItemImageRes());
		jxhdItemText.setText(appItemText);

		// 未读个数：教师说显示全部未读消息数，圈子显示新鲜事条数，只有新分享时显示圆点
		TextView jxhdItemNum = (TextView) view.findViewById(R.id.jxhdItemNum);
		ModuleType moduleType = jxhdShowModules.get(position).getAppItemModuleType();
		int num = 0;
		if (moduleType == ModuleType.MODULE_LSS && countInfo != null) {
			Integer count = countInfo.get(String.valueOf(MessageType.ALL.getValue()));
			num = count == null ? 0 : count;
		} else if (moduleType == ModuleType.MODULE_BJQ) {
			num = newNum;
		}
		if (num > 0) {
			jxhdItemNum.setText(num > 99 ? "99+" : String.valueOf(num));
			jxhdItemNum.setVisibility(View.VISIBLE);
		} else if (moduleType == ModuleType.MODULE_BJQ && newShare == 1) {
			jxhdItemNum.setText("");
			jxhdItemNum.setVisibility(View.VISIBLE);
		} else {
			jxhdItemNum.setVisibility(View.GONE);
		}
		return view;
	}

	public void notifyDataSetChanged(List<EtohShowModule> jxhdShowModules) {
		this.jxhdShowModules = jxhdShowModules;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(Map<String, Integer> countInfo) {
		this.countInfo = countInfo;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(int newNum, int newShare) {
		this.newNum = newNum;
		this.newShare = newShare;
		super.notifyDataSetChanged();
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
