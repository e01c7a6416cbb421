/*
 * Renders one attendance summary row per ClassScheduleStatistic: the schedule's name as the time
 * period, then four description-and-count pairs read from that statistic's detail list. Each call
 * inflates a fresh row and ignores convertView.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.nx.android.entity.kaoqin.ClassScheduleStatistic;

public class TeaAttendanceAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * One entry per row; getCount reads this list at call time, so changes to it show once the
	 * adapter is notified.
	 */
	private ArrayList<ClassScheduleStatistic> classScheduleStatistics;
	
	public TeaAttendanceAdapter(Context context,
			ArrayList<ClassScheduleStatistic> classScheduleStatistics){
		this.context = context;
		this.classScheduleStatistics = classScheduleStatistics;
	}
	
	@Override
	public int getCount() {
		return this.classScheduleStatistics.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call, so no state carries over between positions.
		View viewMayCache = LayoutInflater.from(this.context).inflate(R.layout.attendance_item_tea, null);
		
		TextView timePeriodText = (TextView) viewMayCache.findViewById(R.id.timePeriodText);
		TextView lateDesText = (TextView) viewMayCache.findViewById(R.id.lateDesText);
		TextView lateNumText = (TextView) viewMayCache.findViewById(R.id.lateNumText);
		TextView weiskDesText = (TextView) viewMayCache.findViewById(R.id.weiskDesText);
		TextView weiskNumText = (TextView) viewMayCache.findViewById(R.id.weiskNumText);
		TextView normalDesText = (TextView) viewMayCache.findViewById(R.id.normalDesText);
		TextView normalNumText = (TextView) viewMayCache.findViewById(R.id.normalNumText);
		TextView sendMsgDesText = (TextView) viewMayCache.findViewById(R.id.sendMsgDesText);
		TextView sendMsgNumText = (TextView) viewMayCache.findViewById(R.id.sendMsgNumText);
		
		ClassScheduleStatistic classScheduleStatistic = classScheduleStatistics.get(position);
		
		timePeriodText.setText(classScheduleStatistic.getSchedule().getName());
		// Details are read by fixed index: 0 fills the late pair, 1 the weisk pair, 2 the normal
		// pair and 3 the sendMsg pair. The list must hold at least four entries in that order, or
		// get throws IndexOutOfBoundsException.
		List<ClassScheduleDetail>  classScheduleDetailList = classScheduleStatistic.getClassScheduleDetailList();
		lateDesText.setText(classScheduleDetailList.get(0).getDescription());
		lateNumText.setText(classScheduleDetailList.get(0).getCount());
		weiskDesText.setText(classScheduleDetailList.get(1).getDescription());
		weiskNumText.setText(classScheduleDetailList.get(1).getCount());
		normalDesText.setText(classScheduleDetailList.get(2).getDescription());
		normalNumText.setText(classScheduleDetailList.get(2).getCount());
		sendMsgDesText.setText(classScheduleDetailList.get(3).getDescription());
		sendMsgNumText.setText(classScheduleDetailList.get(3).getCount());
		
		return viewMayCache;
	}
}
