/*
 * Shows one row per day's attendance record, with the student's name, the date, and a vertical
 * timeline of that day's punch entries. The timeline is built by inflating one attendance_item per
 * detail record and appending it to the row's layout in list order. On each entry, the connector
 * lines above and below the dot are hidden at the ends, and the dot's colour follows the record
 * type text. A day with no details shows a no-record message instead.
 */
package net.quatenex.szxy.nx.android.adapter.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.nx.android.entity.kaoqin.ScheduleRecordDetail;

public class ParAttendanceAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Every record must return a non-null detail list, because getView calls size() on it.
	 */
	private ArrayList<DayScheduleRecord> dayScheduleRecordList;

	public ParAttendanceAdapter(Context context, ArrayList<DayScheduleRecord> dayScheduleRecordList) {
		this.context = context;
		this.dayScheduleRecordList = dayScheduleRecordList;
	}

	@Override
	public int getCount() {
		return dayScheduleRecordList.size();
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
		
		// Inflating afresh matters here: entries are appended with addView, so a reused
		// convertView would still hold the previous day's entries.
		View itemView = LayoutInflater.from(context).inflate(R.layout.attendance_list_item, null);
		TextView stuNameText = (TextView)itemView.findViewById(R.id.stuNameText);
		TextView recordDateText = (TextView)itemView.findViewById(R.id.recordDateText);
		
		stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
		recordDateText.setText(dayScheduleRecordList.get(position).getRecordDateStr());
		
		LinearLayout scheduleRecordDetailLayout = (LinearLayout)itemView.findViewById(R.id.parAttendanceLayout);
		ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(position).getScheduleRecordDetailList();
		if (scheduleRecordDetailList.size() > 0) {
			for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
				TextView timeText = (TextView) layout.findViewById(R.id.timeText);
				ImageView timeZhou1 = (ImageView) layout.findViewById(R.id.timeZhou1);
				ImageView timePoint = (ImageView) layout.findViewById(R.id.timePoint);
				ImageView timeZhou2 = (ImageView) layout.findViewById(R.id.timeZhou2);
				TextView timeDesText = (TextView) layout.findViewById(R.id.timeDesText);
				// The first entry hides its upper connector, the last hides its lower one, and
				// middle entries show both; with three entries, i=0 shows only the lower line, i=1
				// both, and i=2 only the upper. With a single entry, the i == 0 branch wins, so
				// its lower line stays visible.
				if (i == 0) {
					timeZhou1.setVisibility(View.INVISIBLE);
					timeZhou2.setVisibility(View.VISIBLE);
				} else if (i == scheduleRecordDetailList.size() - 1) {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.INVISIBLE);
				} else {
					timeZhou1.setVisibility(View.VISIBLE);
					timeZhou2.setVisibility(View.VISIBLE);
				}
				timeText.setText(scheduleRecordDetailList.get(i).getRecordTimeStr());
				timeDesText.setText(scheduleRecordDetailList.get(i).getScheduleType());

				// Late, left early, and left school get a red dot; normal, entered school, and
				// "either is fine" get green; not clocked in gets gray. Any other type keeps the
				// layout's default dot.
				if ("迟到".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "早退".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "离校".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint.setBackgroundResource(R.drawable.icon_dot_red);
				} else if ("正常".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "进校".equals(scheduleRecordDetailList.get(i).getScheduleType())
						|| "均可".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint.setBackgroundResource(R.drawable.icon_dot_green);
				} else if ("未打卡".equals(scheduleRecordDetailList.get(i).getScheduleType())) {
					timePoint.setBackgroundResource(R.drawable.icon_dot_gray);
				}
				scheduleRecordDetailLayout.addView(layout);
			}
		} else {
			TextView noRecordText = (TextView) itemView.findViewById(R.id.noRecordText);
			// Made visible only when the day has no detail records.
			noRecordText.setVisibility(View.VISIBLE);
		}
		
		return itemView;
	}   	

}
