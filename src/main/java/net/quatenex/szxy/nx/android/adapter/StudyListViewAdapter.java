/*
 * Shows a list of study tiles, each an image sized to a third of the screen width with a title
 * under it. A tap on the image sends users of a non-logged-in edition to LoginActivity and
 * otherwise opens the column's third-party URL in WebViewActivity. Rows are reused through
 * getViewMayCache, so each call sets the text, image and listener again on the recycled view.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;

public class StudyListViewAdapter extends BaseAdapter{
	private Activity context;
	private List<Column> xxList;
	private LoginedUser loginedUser;
	
	public StudyListViewAdapter(Activity context, List<Column> xxList, LoginedUser loginedUser){
		this.context = context;
		this.xxList = xxList;
		this.loginedUser=loginedUser;
	}
	
	@Override
	public int getCount() {
		return xxList.size();
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given one, so everything below must overwrite whatever the
		// previous position left on it.
		View linearLayout = getViewMayCache(convertView, R.layout.listview_study_item);
		ImageView imageView = (ImageView)linearLayout.findViewById(R.id.studyItemImg);
		TextView text = (TextView) linearLayout.findViewById(R.id.studyItemText);
		
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Image height is a third of the screen width less 16 px, using integer division; for
		// example, a screen 1080 px wide gives (1080-16)/3 = 354 px.
		para.height = (metrics.widthPixels-16)/3;
		imageView.setLayoutParams(para);
		
		// When the list holds items, the row shows that column's title and its picture loaded by
		// ImageLoader with a loading placeholder; otherwise a fixed 学习闯关 tile is shown.
		if (xxList != null && xxList.size()>0) {
			// Final so the click handler can reuse the title as the web page title; position is
			// final for the same reason.
			final String appItemText = xxList.get(position).getTitle();
	        text.setText(appItemText);
	        
	        ImageLoader.getInstance().displayImage(xxList.get(position).getPictureUrl(), imageView,BitmapUtils.getDisplayImageOptions(R.drawable.loading_xx));
	        
	        imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// The login check runs at tap time, so a login between drawing and tapping is
					// picked up without a redraw.
					if (!ApplicationConfigHelper.isLoginedEdition(context)) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}else {
						
						WebViewActivity.actionStart(context, appItemText, xxList.get(position).getThirdPartUrl(), true);
						
					}
				
				}
			});
	        
			
		}else {
			// The fallback tile uses a bundled background image and opens a fixed third-party page
			// under the same login rule.
			imageView.setBackgroundResource(R.drawable.xxcg1);
			text.setText("学习闯关");
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					if (!ApplicationConfigHelper.isLoginedEdition(context)) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}else {
						WebViewActivity.actionStart(context, "学习闯关", "http://www.umfun.com/xxt_nx_login?callback=mission_home&grade=1", true);
						
					}
				
				}
			});
		}
		
		return linearLayout;
	} 
	
	/**
	 * Returns convertView unchanged whenever the list supplies one. Otherwise it inflates without
	 * a parent, so the root layout params from the XML are not applied.
	 */
	private View getViewMayCache(View convertView, int resLayout) {
		if(convertView != null){
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resLayout, null);
	}
	
}
