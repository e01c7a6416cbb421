/*
 * Lists activities. Each bind loads the picture and prints the date range. It works out the state
 * by comparing server time, taken as the phone clock plus a cached offset, with the activity's
 * begin and end times. A click opens the activity's web page for the logged-in user, and
 * notifyDataSetChanged(list) swaps in a new list and redraws.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.extend.ExAppAct;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;

/**
 * 活动列表：每行活动图片、名称、起止日期和状态（未开始、进行中、已结束，按服务器时间），点击打开活动页面
 */
public class ActionListViewAdapter extends BaseAdapter {

	private final Activity context;
	private List<ExAppAct> actList;
	private final LoginedUser loginedUser;

	public ActionListViewAdapter(Activity context, List<ExAppAct> actList, LoginedUser loginedUser) {
		this.context = context;
		this.actList = actList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return actList.size();
	}

	@Override
	public Object getItem(int position) {
		return actList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.action_list_item, null);
		}
		ImageView actImage = (ImageView) view.findViewById(R.id.actImage);
		TextView actName = (TextView) view.findViewById(R.id.actName);
		TextView actTime = (TextView) view.findViewById(R.id.actTime);
		TextView actState = (TextView) view.findViewById(R.id.actState);

		final ExAppAct act = actList.get(position);
		BitmapUtils.loadImg4Url(context, actImage, act.getPics(), R.drawable.img_photo01);
		actName.setText(act.getName());
		actTime.setText(DateUtils.date2StringByDay(act.getBeginDay()) + " 至 " + DateUtils.date2StringByDay(act.getEndDay()));

		// 服务器时间 = 手机时间 + 活动列表接口缓存的时间差
		long timeDifference = 0;
		// The offset is read on every bind, so a newer cached value applies to rows drawn after
		// it; with nothing cached the phone clock is used as is.
		Object timeDifferenceObj = CacheUtils.getObjectFromCache("time.difference");
		if (timeDifferenceObj != null) {
			// The cache entry must hold a Long, or this cast throws.
			timeDifference = (Long) timeDifferenceObj;
		}
		// Example: a phone clock of 10:00:00 with an offset of +90000 ms gives now = 10:01:30.
		Date now = new Date(new Date().getTime() + timeDifference);
		// The begin check comes first, and a missing time skips its check, so an activity with no
		// times always shows 进行中. Example: begin 9:00, end 17:00, now 12:00 is neither before
		// begin nor after end, so the row shows 进行中.
		if (act.getBeginTime() != null && now.before(act.getBeginTime())) {
			actState.setText("未开始");
		} else if (act.getEndTime() != null && now.after(act.getEndTime())) {
			actState.setText("已结束");
		} else {
			actState.setText("进行中");
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 活动详情页面，页面中通过js进入作品上传
				String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/act/actDetail.htm?actId=" + act.getId();
				WebViewActivity.actionStart(context, act.getName(), url, true, loginedUser);
			}
		});
		return view;
	}

	public void notifyDataSetChanged(List<ExAppAct> actList) {
		// The list reference is replaced, not copied, so later changes the caller makes to it show
		// on the next redraw.
		this.actList = actList;
		super.notifyDataSetChanged();
	}
}
