/*
 * Lists photo-growth records grouped by day: each outer row holds one day's List of ElecGrow and
 * shows that day's date above a nested MyListView, whose rows come from an
 * ElecGrowContentListAdapter. The nested list sits inside a scrolling row, so getView measures
 * every child of the inner adapter and sets the inner list's height to their sum. That way all of
 * the day's entries are laid out at once. notifyDataSetChanged(List) swaps in new groups and
 * redraws.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.view.MyListView;

public class ElecPhotoDetailListAdapter extends BaseAdapter{
	private final Context context;
	private List<List<ElecGrow>> elecGrowListByDay;
	
	private LoginedUser loginedUser;
	private String classId;
	private Callback2 callBack;
	
	public ElecPhotoDetailListAdapter(Context context, List<List<ElecGrow>> elecGrowListByDay, LoginedUser loginedUser,
			String classId, Callback2 callBack) {
		super();
		this.context = context;
		this.elecGrowListByDay = elecGrowListByDay;
		this.loginedUser = loginedUser;
		this.classId = classId;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return elecGrowListByDay.size();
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
		view = LayoutInflater.from(context).inflate(R.layout.elec_photo_detail_list_item, null);
		// Each inner list must hold at least one record, because the date header is taken from its
		// first element and an empty list would throw IndexOutOfBoundsException.
		List<ElecGrow> creatimeByDay = elecGrowListByDay.get(position);
		
		TextView timePhoto = (TextView) view.findViewById(R.id.timePhoto);
		MyListView detialContentList = (MyListView) view.findViewById(R.id.detialContentList);
		
		ElecGrowContentListAdapter detailContentListAdapter = new ElecGrowContentListAdapter(context, creatimeByDay, loginedUser);
		
		timePhoto.setText(DateUtils.date2StringByDay(creatimeByDay.get(0).getCreationTime()));
		detialContentList.setAdapter(detailContentListAdapter);
		// The adapter has to be set before measuring, because the height calculation reads the
		// items back through listView.getAdapter().
		setListViewHeightBasedOnChildren(detialContentList);
		
		return view;
	}
	
	/**
     * @Description: 计算ListView高度
     */
    int viewWidth = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
    /**
     * Both specs are UNSPECIFIED with size 0, which lets each child measure to its natural size
     * whatever the parent's size is.
     */
    int viewHeight = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
    
    
    private int setListViewHeightBasedOnChildren(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if(listAdapter == null){
            return 0;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for(int i=0;i<len;i++){
        	View viewItem = listAdapter.getView(i,null,listView);
        	viewItem.measure(viewWidth, viewHeight);//计算子项View 的宽高  
        	totalHeight += viewItem.getMeasuredHeight();//统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, three children of 100 px with a
        // 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1 ));
        listView.setLayoutParams(params);
        return params.height;
    }
	
	public void notifyDataSetChanged(List<List<ElecGrow>> elecGrowListByDay) {
		this.elecGrowListByDay = elecGrowListByDay;
		super.notifyDataSetChanged();
	}
}
