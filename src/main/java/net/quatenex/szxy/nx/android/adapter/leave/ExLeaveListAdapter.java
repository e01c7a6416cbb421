/*
 * Adapts a flat list of ExLeave entries to rows showing the student name, avatar, start and end
 * time, creation date and approval state. Each row reuses convertView when given and opens
 * ExLeaveDetailActivity with the leave's id when tapped. notifyDataSetChanged(List) swaps in a new
 * list and refreshes.
 */
package net.quatenex.szxy.nx.android.adapter.leave;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.exleave.ExLeaveDetailActivity;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class ExLeaveListAdapter extends BaseAdapter {

	private final Activity context;
	/**
	 * Read on every getCount and getView call; replaced only through notifyDataSetChanged(List).
	 */
	private List<ExLeave> exLeaveList;

	public ExLeaveListAdapter(Activity context, List<ExLeave> exLeaveList) {
		this.context = context;
		this.exLeaveList = exLeaveList;
	}

	@Override
	public int getCount() {
		return exLeaveList.size();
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
		View include = getViewMayCache(convertView, R.layout.ex_leave_listview_item);
		TextView leaveTitle = (TextView)include.findViewById(R.id.leaveTitle);
		ImageView headIcon = (ImageView)include.findViewById(R.id.headIconItem);
		TextView startTime = (TextView)include.findViewById(R.id.startTimeText);
		TextView endTime = (TextView)include.findViewById(R.id.endTimeText);
		TextView result = (TextView)include.findViewById(R.id.appResultText);
		TextView time = (TextView)include.findViewById(R.id.timeText);
		if (exLeaveList.size() == 0) {
			ToastUtils.displayTextShort(context, "暂无消息");
		}
		// Final so the click listener below can capture it and open the leave shown at this
		// position.
		final ExLeave exLeave = exLeaveList.get(position);
		leaveTitle.setText(exLeave.getLeaveStuName() + "的请假");
		// Without an avatar URL, any image load still pending for this recycled view is cancelled
		// and the image cleared, so the previous row's avatar cannot appear here.
		if (!Validators.isEmpty(exLeave.getLeaveUserImg())) {
			ImageLoader.getInstance().displayImage(exLeave.getLeaveUserImg(), headIcon);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(headIcon);
			headIcon.setImageDrawable(null);
		}
		startTime.setText(exLeave.getStartTimeStr());
		endTime.setText(exLeave.getEndTimeStr());
		// The creation time string is parsed with minute precision and shown as year, month and
		// day separated by dots.
		time.setText(DateUtils.date2String(
				DateUtils.string2DateTimeByMinutes(exLeave.getCreationTimeStr()),"yyyy.MM.dd"));
		// Result 0, 1 and 2 map to pending, approved and rejected, each with its own colour
		// resource.
		if (exLeave.getApproveResult() == 0) {
			result.setText("待审批");
			result.setTextColor(context.getResources().getColor(R.color.approve_result_0));
		} else if (exLeave.getApproveResult() == 1) {
			result.setText("审批通过");
			result.setTextColor(context.getResources().getColor(R.color.approve_result_1));
		} else if (exLeave.getApproveResult() == 2) {
			result.setText("审批不通过");
			result.setTextColor(context.getResources().getColor(R.color.approve_result_2));
		}

		// A new listener replaces the one a recycled row carried, so a tap opens the leave now
		// shown; unlike the history adapter, no his extra is added.
		include.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(context, ExLeaveDetailActivity.class);
				intent.putExtra("id", exLeave.getId());
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		return include;
	}

	/**
	 * 若view缓存中没有，则用LayoutInflater加载进来
	 */
	private View getViewMayCache(View view, int resId) {
		if (null != view) {
			return view;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(resId, null);
		}
	}

	/**
	 * Replaces the backing list, then triggers the standard refresh so the list is read again.
	 */
	public void notifyDataSetChanged(List<ExLeave> exLeaveList) {
		this.exLeaveList = exLeaveList;
		super.notifyDataSetChanged();
	}
}
