/*
 * Builds one list row per day of a parent's attendance view. Each row shows the student name and
 * date, then a vertical timeline with one inflated entry per attendance record of that day. Every
 * call to getView inflates a new row and new entries instead of reusing the recycled view, so
 * entries added to the timeline container never pile up across scrolls. Entries are coloured by
 * their schedule-type label, and a day with no records shows the empty-state text instead.
 */
package net.quatenex.szxy.nx.android.adapter;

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

/**
 * 家长考勤adapter
 */
public class ParAttendanceAdapter extends BaseAdapter {
    /**
     * Rows are read from this list by position as it was given; getCount reports its size.
     */
    private ArrayList<DayScheduleRecord> dayScheduleRecordList;
    private final Context context;

    public ParAttendanceAdapter(Context context, ArrayList<DayScheduleRecord> dayScheduleRecordList) {
        this.context = context;
        this.dayScheduleRecordList = dayScheduleRecordList;
    }

    @Override
    public int getCount() {
        return dayScheduleRecordList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View hv = LayoutInflater.from(context).inflate(R.layout.attendance_list_item, null);
        TextView stuNameText = (TextView) hv.findViewById(R.id.stuNameText);
        TextView recordDateText = (TextView) hv.findViewById(R.id.recordDateText);
        stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
        recordDateText.setText(dayScheduleRecordList.get(position).getRecordDateStr());
        LinearLayout parAttendanceLayout = (LinearLayout) hv.findViewById(R.id.parAttendanceLayout);
        ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(position).getScheduleRecordDetailList();
        // An empty detail list skips the timeline and makes noRecordText visible instead.
        if (scheduleRecordDetailList.size() > 0) {
            for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
                RelativeLayout attendanceItemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
                TextView timeText = (TextView) attendanceItemLayout.findViewById(R.id.timeText);
                ImageView timeZhou1 = (ImageView) attendanceItemLayout.findViewById(R.id.timeZhou1);
                ImageView timePoint = (ImageView) attendanceItemLayout.findViewById(R.id.timePoint);
                ImageView timeZhou2 = (ImageView) attendanceItemLayout.findViewById(R.id.timeZhou2);
                TextView timeDesText = (TextView) attendanceItemLayout.findViewById(R.id.timeDesText);
                // The two axis segments join neighbouring points. The first entry hides the upper
                // segment and the last hides the lower, so the line starts and ends at a dot. With
                // three entries, i=0 shows only the lower segment, i=2 only the upper, and i=1
                // both. With a single entry, i=0 takes the first branch, so its lower segment
                // stays visible.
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

                // Three labels pick the red dot, three the green and one the gray; any other label
                // leaves the point's layout default. The comparisons call equals on the constant,
                // so a null type falls through without throwing.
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
                // Entries are appended in list order, so the timeline follows the order of the
                // detail list.
                parAttendanceLayout.addView(attendanceItemLayout);
            }
        } else {
            TextView noRecordText = (TextView) hv.findViewById(R.id.noRecordText);
            noRecordText.setVisibility(View.VISIBLE);
        }
        return hv;
    }
}
