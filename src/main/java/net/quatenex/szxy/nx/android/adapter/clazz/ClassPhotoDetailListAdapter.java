/*
 * Shows class photos grouped by day, with one outer row per day. Each row holds a nested ListView
 * backed by DetailContentListAdapter over that day's photos. When the inner adapter reports an
 * index, the photo is passed to the outer callback and removed from its day. A day that becomes
 * empty is removed, and the whole adapter is refreshed. The nested list's height is set from its
 * children so every photo in the day is laid out without inner scrolling.
 */
package net.quatenex.szxy.nx.android.adapter.clazz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.DetailContentListAdapter;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class ClassPhotoDetailListAdapter  extends BaseAdapter {

	private final Activity context;
	/**
	 * Each inner list holds one day's photos and must be non-empty, because getView reads its
	 * first element for the date.
	 */
	private List<List<ClassPhoto>> classPhotoListByDay;
	private Callback2 callback;
	private LoginedUser loginedUser;


	public ClassPhotoDetailListAdapter(Activity context, List<List<ClassPhoto>> classPhotoListByDay, LoginedUser loginedUser, Callback2 callback) {
		this.context = context;
		this.classPhotoListByDay = classPhotoListByDay;
		this.loginedUser = loginedUser;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return classPhotoListByDay.size();
	}

	@Override
	public Object getItem(int position) {	
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A zero-size UNSPECIFIED spec lets each child measure at its natural size; it is used for
	 * both width and height.
	 */
	int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	
	/**
	 * Builds every item through the adapter, sums the measured heights, and adds one divider per
	 * gap; for example, 3 items of 100px with 2px dividers give 300 + 2*2 = 304. With no adapter
	 * it returns 0 and leaves the layout params untouched.
	 */
	private int setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(viewWidth, viewHeight); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
		
		return params.height;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View item = LayoutInflater.from(context).inflate(R.layout.elec_photo_detail_list_item, null);
		
		final List<ClassPhoto> creatimeByDay = classPhotoListByDay.get(position);
		
		TextView timePhoto = (TextView)item.findViewById(R.id.timePhoto);
		final ListView detialContentList = (ListView)item.findViewById(R.id.detialContentList);
		
		// The header date comes from the first photo only, so every photo in the group is expected
		// to share that day.
		timePhoto.setText(DateUtils.date2StringByDay(creatimeByDay.get(0).getCreationTime()));

		detialContentList.setAdapter(new DetailContentListAdapter(context, creatimeByDay, loginedUser, new Callback2() {
			@Override
			public void callback(Object... params) {
				// The inner adapter must pass an Integer index into this day's list as the first
				// parameter.
				int index = (Integer)params[0];
				
				//触发外层的callback
				callback.callback(creatimeByDay.get(index));
				
				//移除选中的这条记录
				creatimeByDay.remove(index);
				
				if(creatimeByDay.size() == 0) {
					// Removing a day shifts every later day up by one position.
					classPhotoListByDay.remove(position);
				} else {
					classPhotoListByDay.set(position, creatimeByDay);
				}
				
				// Goes through the overload below, which stores the list and then triggers a
				// rebuild of the visible rows.
				notifyDataSetChanged(classPhotoListByDay);
				
				// The inner list lost an item, so its height is recomputed to match.
				setListViewHeightBasedOnChildren(detialContentList);
			}
		}));
		
		// Sizes the nested list before the row is returned, so that all of the day's photos get
		// room in the outer row.
		setListViewHeightBasedOnChildren(detialContentList);
		
		return item;
	}
	
	/**
	 * Replaces the backing list reference and then performs the standard BaseAdapter refresh.
	 */
	public void notifyDataSetChanged(List<List<ClassPhoto>> classPhotoListByDay) {
		this.classPhotoListByDay = classPhotoListByDay;
		super.notifyDataSetChanged();		
	}
}
