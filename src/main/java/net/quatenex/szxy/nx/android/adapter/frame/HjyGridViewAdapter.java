/*
 * Shows a grid of apps in which each cell's name comes from showModules. The logo, introduction
 * and click behaviour come from a map read from CacheUtils under "hejy.app.id", keyed by that same
 * name. A click in a build that is not the logged-in edition opens LoginActivity. Otherwise
 * setHjyAppUrl starts a GetHejyAppUrlTask for the entry's group id. On success the task opens
 * WebViewActivity with the returned URL and the app name, and on failure it shows the result
 * message as a short toast.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.extend.GetHejyAppUrlTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class HjyGridViewAdapter extends BaseAdapter {

	private final Activity context;
	private final List<EtohShowModule> showModules;
	/**
	 * Wrapped in a new Params for every URL request.
	 */
	private LoginedUser loginedUser;
	
	public HjyGridViewAdapter(Activity context, List<EtohShowModule> showModules, LoginedUser loginedUser) {
		this.context = context;
		this.showModules = showModules;
		this.loginedUser = loginedUser;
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
		// A null list is treated as empty, so the grid shows no cells.
		return showModules != null ? showModules.size() : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewMayCache(convertView, R.layout.gridview_hjyapp_item);
		
		// getView expects CacheUtils to hold this map before the grid is drawn. It is fetched
		// again on every bind.
		Map<String, EtohShowModule> etohShowModules = (Map<String, EtohShowModule>)CacheUtils.getObjectFromCache("hejy.app.id");
		// The lookup uses the display text, so a name the map lacks yields null and the cell takes
		// the plain branch below.
		final EtohShowModule es = etohShowModules.get(showModules.get(position).getAppItemText());
		
		ImageView logoView = (ImageView)view.findViewById(R.id.appLogo);
		TextView nameView = (TextView)view.findViewById(R.id.appName);
		TextView introView = (TextView)view.findViewById(R.id.appText);
		
		nameView.setText(showModules.get(position).getAppItemText());
		
		// Cells with no cached entry show only their name, the default logo and no click handler.
		if (es != null) {
			// An empty logo URL leaves logoView unchanged. Otherwise the downloaded logo is shown,
			// with the default bitmap passed as both bitmap arguments.
			if (!Validators.isEmpty(es.getLogoUrl())) {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app90_default);
				AnBitmapUtilsFace.display(logoView, es.getLogoUrl(), bitmap, bitmap, true);
			}
			introView.setText(es.getAppIntroduce());
			
			// es is final, so each cell's listener keeps that cell's own cached entry.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The edition is read at click time, not at bind time.
					if (!ApplicationConfigHelper.isLoginedEdition(context)) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					} else {
						setHjyAppUrl(es.getPgroupId(), es.getAppItemText());
					}
				}
			});
		} else {
			// Resetting the logo, the intro and the listener clears what a recycled view showed
			// for an earlier cell.
			logoView.setImageResource(R.drawable.img_app90_default);
			introView.setText("");
			view.setOnClickListener(null);
		}
		return view;
	}

	private void setHjyAppUrl(String groupId, final String titleName) {
		
		// With a null group id nothing happens: no request is sent and no message is shown.
		if (groupId != null) {
			Params params = new Params(loginedUser);
			// The flag is "2" for every title except the single one compared below, which sends
			// "4".
			String flag = "2";
			if (titleName.equals("口语易")) {
				flag = "4";
			}
			// A new task is created for each click, so repeated clicks start separate requests.
			GetHejyAppUrlTask getHejyAppUrlTask = new GetHejyAppUrlTask(context, true, groupId, flag);
			getHejyAppUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				
				@Override
				public void successCallback(Result result) {
					
					// The result object is cast to String and used as the page URL, with the
					// tapped app's name as the title.
					String turnUrl = (String)result.getObject();
					
					WebViewActivity.actionStart(context, titleName, turnUrl, false);
				}
			});
			
			getHejyAppUrlTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(context, result.getMessage());
				}
			});
			
			// Both callbacks are set before execute, so they are in place when the task reports
			// back.
			getHejyAppUrlTask.execute(params);
		}
	}


	private View getViewMayCache(View convertView, int resource) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resource, null);
	}

}
