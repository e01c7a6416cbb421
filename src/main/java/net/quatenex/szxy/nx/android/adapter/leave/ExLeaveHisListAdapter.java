/*
 * Shows leave history in blocks: each list row takes one map from exLeaveMapList, uses its key as
 * the block heading and its list of ExLeave entries to fill a count badge and a stack of nested
 * child rows. Tapping a child opens ExLeaveDetailActivity with that leave's id and a his extra of
 * "true". The outer row view is recycled, but its nested child rows are rebuilt on every getView
 * call. notifyDataSetChanged(List) swaps in a new list and refreshes.
 */
package net.quatenex.szxy.nx.android.adapter.leave;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.exleave.ExLeaveDetailActivity;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class ExLeaveHisListAdapter extends BaseAdapter {

	private String id;

	private Map<Integer, String> map = new HashMap<Integer, String>();

	private final Activity context;
	/**
	 * One map per row; only the first key of each map is read.
	 */
	private List<Map<String, List<ExLeave>>> exLeaveMapList;

	public ExLeaveHisListAdapter(Activity context, List<Map<String, List<ExLeave>>> exLeaveMapList) {
		this.context = context;
		this.exLeaveMapList = exLeaveMapList;
	}

	@Override
	public int getCount() {
		return exLeaveMapList.size();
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
		View include = getViewMayCache(convertView, R.layout.listview_history_exleave_item);
		TextView timeTextView = (TextView)include.findViewById(R.id.timeTextView);
		TextView leaveNum = (TextView)include.findViewById(R.id.leaveNum);

		LinearLayout monLeaveArea = (LinearLayout)include.findViewById(R.id.monLeaveArea);

		if (exLeaveMapList.size() == 0) {
			ToastUtils.displayTextShort(context, "暂无消息");
		}
		Map<String, List<ExLeave>> exMap = exLeaveMapList.get(position);
		List<ExLeave> exLeaves = new ArrayList<ExLeave>();
		// Only the first key the map's iterator yields is used, as heading and source of leaves;
		// further keys are ignored. With an empty map, exLeaves stays the empty list created
		// above.
		Iterator<String> iterator = exMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			timeTextView.setText(key);
			exLeaves = exMap.get(key);
			break;
		}
		// A block holding 3 leaves shows the badge text "3"; an empty block hides the badge.
		if (exLeaves.size() > 0) {
			leaveNum.setVisibility(View.VISIBLE);
			leaveNum.setText(exLeaves.size() + "");
		} else {
			leaveNum.setVisibility(View.GONE);
		}
		// 清除所有View
		monLeaveArea.removeAllViews();

		// Each leave gets a freshly inflated child row; removeAllViews above keeps a recycled row
		// from stacking these on the previous position's children.
		for (int i = 0; i < exLeaves.size(); i++) {
			final View itemView = LayoutInflater.from(context).inflate(R.layout.ex_leave_listview_item, null);
			ExLeave exLeave = exLeaves.get(i);
			TextView leaveTitle = (TextView)itemView.findViewById(R.id.leaveTitle);
			ImageView headIcon = (ImageView)itemView.findViewById(R.id.headIconItem);
			TextView startTime = (TextView)itemView.findViewById(R.id.startTimeText);
			TextView endTime = (TextView)itemView.findViewById(R.id.endTimeText);
			TextView result = (TextView)itemView.findViewById(R.id.appResultText);
			TextView time = (TextView)itemView.findViewById(R.id.timeText);

			leaveTitle.setText(exLeave.getLeaveStuName() + "的请假");
			if (!Validators.isEmpty(exLeave.getLeaveUserImg())) {
				ImageLoader.getInstance().displayImage(exLeave.getLeaveUserImg(), headIcon);
			}
			startTime.setText(exLeave.getStartTimeStr());
			endTime.setText(exLeave.getEndTimeStr());
			// The creation time string is parsed with minute precision and reformatted to year,
			// month and day separated by dots.
			time.setText(DateUtils.date2String(
					DateUtils.string2DateTimeByMinutes(exLeave.getCreationTimeStr()),"yyyy.MM.dd"));
			// Result 0, 1 and 2 map to pending, approved and rejected, each with its own colour
			// resource; other values leave the text as inflated.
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

			// The id travels as the view's tag and is read back in the click listener, which casts
			// it to String.
			itemView.setTag(exLeave.getId());
			monLeaveArea.addView(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, ExLeaveDetailActivity.class);
					intent.putExtra("id", (String)itemView.getTag());
					// 添加一个参数，区别历史消息
					intent.putExtra("his", "true");
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}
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
	 * Replaces the backing list rather than changing it, then triggers the standard refresh so
	 * getCount and getView read the new list.
	 */
	public void notifyDataSetChanged(List<Map<String, List<ExLeave>>> exLeaveMapList) {
		this.exLeaveMapList = exLeaveMapList;
		super.notifyDataSetChanged();
	}

}
