/*
 * Lists columns as rows of title, image and introduction, and turns a tap on any row into opening
 * the same web application. A tap first checks whether this edition is logged in and sends the
 * user to the login screen if not. Otherwise it takes an app module from a map held in the shared
 * cache and asks GetHejyAppUrlTask for that module's URL, which WebViewActivity then shows.
 * notifyDataSetChanged(List) swaps in a new list before refreshing.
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

public class MxzyListAdapter extends BaseAdapter {
	private final Activity context;
	private List<Column> columnList;
	private LoginedUser loginedUser;

	public MxzyListAdapter(Activity context, List<Column> columnList,LoginedUser loginedUser) {
		super();
		this.context = context;
		this.columnList = columnList;
		this.loginedUser =loginedUser;
	}

	@Override
	public int getCount() {
		return columnList.size();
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
	public View getView(int i, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given and otherwise inflates; every field is set again
		// below, so a recycled view shows the current column.
		View view = getViewMayCache(convertView, R.layout.layout_mxzy_item);
		TextView mxzyTitle = (TextView) view.findViewById(R.id.mxzyTitle);
		ImageView mxzyImage = (ImageView) view.findViewById(R.id.mxzyImage);
		TextView mxzyText = (TextView) view.findViewById(R.id.mxzyText);
		if (columnList.size() == 0) {
			ToastUtils.displayTextShort(context, "暂无消息");
		}
		Column gridVo = columnList.get(i);
		mxzyTitle.setText(gridVo.getTitle());
		mxzyImage.setBackgroundResource(gridVo.getColumnImageRes());
		mxzyText.setText(gridVo.getDetailIntro());
		// 应用名称到应用模块的映射
		final Map<String, EtohShowModule> hjyAppModuleMap = (Map<String, EtohShowModule>) CacheUtils.
				getObjectFromCache("hejy.app.id");
		// The map is read from the cache when the row is bound and captured by the listener, so a
		// row bound while the cache is empty keeps a null map and shows the error toast until it
		// is bound again.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Editions that are not logged in go to LoginActivity instead of opening the app.
				if (!ApplicationConfigHelper.isLoginedEdition(context)) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					return;
				}
				if (hjyAppModuleMap != null) {
					// Every row looks up the same fixed module key, so the tapped position does
					// not change which app opens.
					EtohShowModule module = hjyAppModuleMap.get("名校资源");
					if (module != null) {
						setHjyAppUrl(module.getPgroupId(),module.getAppItemText());
					} else {
						ToastUtils.displayTextShort(context, "出错啦！请稍候再试");
					}
				} else {
					ToastUtils.displayTextShort(context, "出错啦！请稍候再试");
				}
			}
		});
		return view;
	}

	private void setHjyAppUrl(final String appId,final String titileName) {
		// A null id returns without any message to the user.
		if (appId != null) {
			Params params = new Params(loginedUser);
			GetHejyAppUrlTask hejyAppUrlTask = new GetHejyAppUrlTask(context, true, appId);
			hejyAppUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// The task's result object is the app URL, and the module's app item text
					// becomes the page title.
					String appUrl = (String) result.getObject();
					WebViewActivity.actionStart(context, titileName,appUrl,false);
				}
			});
			hejyAppUrlTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(context, result.getMessage());
				}
			});
			hejyAppUrlTask.execute(params);
		}
	}

	/**
	 * Returns the recycled view as is, which relies on this adapter inflating only one layout.
	 */
	private View getViewMayCache(View view, int layout) {
		if (view != null) {
			return view;
		}

		return LayoutInflater.from(context).inflate(layout, null);
	}

	/**
	 * Replaces the list before the base refresh so that getCount and getView read the new data.
	 */
	public void notifyDataSetChanged(List<Column> columnList) {
		this.columnList = columnList;
		super.notifyDataSetChanged();
	}

}
