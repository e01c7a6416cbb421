/*
 * Lists Column items, each row showing a title, a picture loaded from a URL, an intro, a source
 * and a read count. When isEtoh is set, at most two items are shown. Tapping a row on a logged-in
 * edition raises the read count, opens the item's content page and records module usage if a
 * module id is cached; on other editions it opens the login screen. notifyDataSetChanged(List,
 * boolean) replaces both the list and the cap flag before the redraw.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.NewsContentActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 	校外辅导列表adapter
 */
public class XwfdListAdapter extends BaseAdapter {
	
	private final Activity context;
	private List<Column> columnList;
	/**
	 * Turns on the two-row cap in getCount; it can change later through notifyDataSetChanged(List,
	 * boolean).
	 */
	private boolean isEtoh;
	
	public XwfdListAdapter(final Activity context, final List<Column> columnList, boolean isEtoh) {
		this.context = context;
		this.columnList = columnList;
		this.isEtoh = isEtoh;
	}

	@Override
	public int getCount() {
		// With the cap on, a list of five gives 2 rows while a list of one still gives 1.
		if(isEtoh && columnList.size() > 2){
			return 2;
		}else{
			return columnList.size();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row may come back here; every widget and the click listener are set again
		// below, so nothing from its previous position carries over.
		View view = getViewMayCache(convertView, R.layout.layout_xwfd_item);
		TextView  xwfdTitleView 	 = (TextView)view.findViewById(R.id.xwfdTitle);
		ImageView xwfdImageView 	 = (ImageView)view.findViewById(R.id.xwfdImage);
		TextView  xwfdTextView 	 	 = (TextView)view.findViewById(R.id.xwfdText);
		TextView  addressTextView    = (TextView)view.findViewById(R.id.addressText);
		final TextView  readTextView = (TextView)view.findViewById(R.id.readText);
		
		if(columnList.size() == 0) {
			ToastUtils.displayTextShort(context, "暂无消息");
		}
		final Column column = columnList.get(position);
		xwfdTitleView.setText(column.getTitle());
		// ImageLoader fetches the picture by URL and sets it on the row's image view once loaded.
		ImageLoader.getInstance().displayImage(column.getAppPictureUrl(),xwfdImageView);
		xwfdTextView.setText(column.getDetailIntro());
		addressTextView.setText(column.getSource());
		readTextView.setText(column.getClickedCount()+"");
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				if(ApplicationConfigHelper.isLoginedEdition(context)){
					// The count goes up both on screen and in the list entry, so a later rebind of
					// this row shows the new value; for example 7 becomes 8.
					readTextView.setText((column.getClickedCount()+1)+"");
					columnList.get(position).setClickedCount(column.getClickedCount()+1);
					intent.setClass(context, NewsContentActivity.class);
					Bundle b = new Bundle();
					// The whole Column is passed under the key "eduNews" for the content screen to
					// read.
					b.putSerializable("eduNews", column);
					intent.putExtras(b);
					// Usage is recorded only when a module id for this section was cached earlier;
					// the cached object is cast to Integer.
					if(CacheUtils.hasModuleCache("校外辅导")){
						ModuleMiningModel.instance(context).addMpModuleMining((Integer)CacheUtils.getModuleCache("校外辅导"),ApplicationConfigHelper.getLastLoginedUserInfo(context));
					} 
				}else{
					intent.setClass(context, LoginActivity.class);
				}
				context.startActivity(intent);
				// Slide transition: the new screen enters from the right and the current one
				// leaves to the left.
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		return view;
	}
	
	/**
	 * Returns the recycled row when there is one, else inflates the given layout with no parent.
	 */
	private View getViewMayCache(View convertView, int layoutRss) {
		if(convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(layoutRss, null);
	}

	public void notifyDataSetChanged(List<Column> columnList, boolean isEtoh) {
		this.columnList = columnList;
		this.isEtoh = isEtoh;
		super.notifyDataSetChanged();
	}
}
