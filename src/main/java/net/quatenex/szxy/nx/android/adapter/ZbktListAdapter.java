/*
 * Lists Column items, each row showing a title, a drawable picked by resource id, an intro and an
 * author line. On tap, a non-logged-in edition sends the user to the login screen; otherwise the
 * adapter takes the module map cached under "hejy.app.id", looks up this section's entry and
 * starts GetHejyAppUrlTask with that entry's group id. On success the returned URL opens in
 * WebViewActivity, titled with the entry's text; on failure the result message is shown as a
 * toast. A missing map or entry shows an error toast instead.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.extend.GetHejyAppUrlTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 *	直播课堂列表展示Adapter
 */
public class ZbktListAdapter extends BaseAdapter {
	
	/**
	 * Used only to build the Params sent with the URL request.
	 */
	private LoginedUser loginedUser;
	private final Activity context;
	private List<Column> columnList;

	public ZbktListAdapter(final Activity context, final List<Column> columnList,final LoginedUser loginedUser) {
		this.context = context;
		this.columnList = columnList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return columnList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewMayCache(convertView, R.layout.layout_zbkt_item);
		
		TextView  titleTextView 	 = (TextView)view.findViewById(R.id.mxzyTitle);
		TextView  zbktTitleTextView = (TextView)view.findViewById(R.id.zbktTitle);
		ImageView zbktImageView   	 = (ImageView)view.findViewById(R.id.zbktImage);
		TextView  detailTextView 	 = (TextView)view.findViewById(R.id.zbktText);
		// Forced visible on every bind, so a recycled row always shows the author line.
		zbktTitleTextView.setVisibility(View.VISIBLE);
		if(columnList.size() == 0) {
			ToastUtils.displayTextShort(context, "暂无消息");
		}
		Column column = columnList.get(position);
		titleTextView.setText(column.getTitle());
		// The picture comes from a drawable resource id held by the Column, not from a URL.
		zbktImageView.setBackgroundResource(column.getColumnImageRes());
		detailTextView.setText(column.getDetailIntro());
		zbktTitleTextView.setText(column.getSourceAuthor());
		@SuppressWarnings("unchecked")
		final Map<String, EtohShowModule> etohMap = (Map<String, EtohShowModule>) CacheUtils.getObjectFromCache("hejy.app.id");
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ApplicationConfigHelper.isLoginedEdition(context)){
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}else{
					if(etohMap != null) {
						// The key is fixed, so every row opens the same page whatever its
						// position.
						EtohShowModule etohShowModule = etohMap.get("直播课堂");
						if(etohShowModule != null) {
							setHjyAppUrl(etohShowModule.getPgroupId(),etohShowModule.getAppItemText());
						} else {
							ToastUtils.displayTextShort(context, "出错啦！请稍候再试");
						}
					}else {
						ToastUtils.displayTextShort(context, "出错啦！请稍候再试");
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Does nothing when pgroupId is null, so in that case the tap gives no feedback.
	 */
	private void setHjyAppUrl(String pgroupId,final String titileName) {
		if(pgroupId!=null){
			Params params=new Params(loginedUser);
			GetHejyAppUrlTask task=new GetHejyAppUrlTask(context, true,pgroupId) ;
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				
				@Override
				public void successCallback(Result result) {
					// On success the result's object holds the page URL, cast to String.
					String url=(String) result.getObject();
					WebViewActivity.actionStart(context, titileName, url, false);
				}
			});
			task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(context, result.getMessage());
				}
			});
			
			// Both callbacks are set before execute, so they are in place when the task finishes.
			task.execute(params);
		}
	}
	
	private View getViewMayCache(View convertView, int layoutRss) {
		if(convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(layoutRss, null);
	}

	/**
	 * Only the list is replaced; the logged-in user given at construction is kept.
	 */
	public void notifyDataSetChanged(List<Column> columnList) {
		this.columnList = columnList;
		super.notifyDataSetChanged();
	}
	
}
