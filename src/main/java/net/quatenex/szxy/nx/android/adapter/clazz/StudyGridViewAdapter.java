/*
 * Fills a fixed two-cell grid with study module images. Each cell's image height is scaled from
 * the screen width, and the picture is loaded from the module's picture URL by Universal Image
 * Loader. A tap sends the user to the login screen when the app is not a logged-in edition.
 * Otherwise the tap opens a web view titled "Online learning" at the module's third-party URL.
 * Recycled views are reused, and all setup is reapplied on each call.
 */
package net.quatenex.szxy.nx.android.adapter.clazz;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;

public class StudyGridViewAdapter extends BaseAdapter {
	private Activity context;
	private LoginedUser loginedUser;
	/**
	 * Only the first two entries are ever displayed.
	 */
	private List<Column> studyShowModules;

	public StudyGridViewAdapter(Activity context, List<Column> studyShowModules, LoginedUser loginedUser) {
		this.context = context;
		this.studyShowModules = studyShowModules;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// Always two cells, whatever the list size; images appear only when the list holds at
		// least two modules.
		return 2;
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
		View viewMayCache = getViewMayCache(convertView, R.layout.gridview_study_item);

		ImageView studyItemImg = (ImageView) viewMayCache.findViewById(R.id.studyItemImg);

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The height is derived from the screen width; for example, a 1080px-wide screen gives
		// (1080 - 24) / 2.94 = 359.18, truncated to 359px.
		lp.height = (int) ((displayMetrics.widthPixels - 24) / 2.94);

		studyItemImg.setLayoutParams(lp);

		// With a null list or fewer than two modules, the cells get only their size, with no image
		// and no tap handler.
		if (studyShowModules != null && studyShowModules.size() > 1) {
			ImageLoader.getInstance().displayImage(studyShowModules.get(position).getPictureUrl(), studyItemImg,
					BitmapUtils.getDisplayImageOptions(R.drawable.loading_xx_small));
			studyItemImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ApplicationConfigHelper.isLoginedEdition(context)) {
						Intent loginIntent = new Intent();
						loginIntent.setClass(context, LoginActivity.class);
						context.startActivity(loginIntent);
						// The slide animation must be applied right after startActivity so that it
						// affects this transition.
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					} else {
						WebViewActivity.actionStart(context, "在线学习", studyShowModules.get(position).getThirdPartUrl(),
								true);
					}
				}
			});
		}
		return viewMayCache;
	}

	// 优化的方式，findViewById影响性能的
	private View getViewMayCache(View convertView, int layoutId) {
		if (convertView != null) {
			return convertView;
		}
		View item = LayoutInflater.from(context).inflate(layoutId, null);
		return item;
	}
}
