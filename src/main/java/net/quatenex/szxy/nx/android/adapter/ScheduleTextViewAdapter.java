/*
 * Fills a fixed timetable grid of 8 sections by 5 weekdays. For each cell it scans the course list
 * for the course whose section and weekday map to that cell, then shows its subject and a second
 * line chosen by user type.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.CourseInfo;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.util.DisplayUtils;

/**
 * 课表
 */
public class ScheduleTextViewAdapter extends BaseAdapter {  
      
	private final Activity context;
	private final ArrayList<CourseInfo> courseList;
	/**
	 * Compared against UserType.TEACHER's value: teachers see the class name, and any other type
	 * sees the teacher name.
	 */
	private int userType;
	
	public ScheduleTextViewAdapter(Activity context, ArrayList<CourseInfo> courseList, int userType){
		this.context = context;
		this.courseList = courseList;
		this.userType = userType;
	}
	
    /**
     * Always 40 cells, eight sections by five weekdays, whatever the list holds.
     */
    public int getCount() {  
        return 8*5;  
    }  
    public Object getItem(int item) {  
        return null;
    }  
    public long getItemId(int id) {  
        return 0;
    } 

    public View getView(int position, View convertView, ViewGroup parent) {  
    	
    	View LineLayout = LayoutInflater.from(context).inflate(R.layout.grideview_schedule_item, null);
        // Each cell is fixed at 60dp tall, converted to pixels for the grid's layout params.
        LineLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtils.getPxByDp(context, 60)));
        
        TextView gridTextview1 = (TextView) LineLayout.findViewById(R.id.gridTextview1);
        TextView gridTextview2 = (TextView) LineLayout.findViewById(R.id.gridTextview2);
        
        if(userType == UserType.TEACHER.getValue()){
        	for(CourseInfo course : courseList){
        		// The cell index is (section-1)*5 + (dayOfWeek-2), so dayOfWeek 2 lands in the
        		// first column; for example, section 3 on dayOfWeek 4 gives 2*5+2 = 12. The first
        		// matching course wins, and cells with no match stay blank.
        		if(position == ((course.getSection()-1)*5 + (course.getDayOfWeek()-2))){
        			gridTextview1.setText(course.getSubjectName());
        			gridTextview2.setText(course.getClassName());
	     			break;
	        	}
        	}
        }else {
        	for(CourseInfo course : courseList){
        		if(position == ((course.getSection()-1)*5 + (course.getDayOfWeek()-2))){
        			gridTextview1.setText(course.getSubjectName());
        			gridTextview2.setText(course.getTeacherName());
	     			break;
        		}
        	}
        }
        return LineLayout;  
    }  
}
