/*
 * Shows the logged-in user's course timetable in a grid, using the teacher schedule for teachers
 * and the parent schedule for everyone else. initWidgits first looks for that role's list in
 * CacheUtils and shows a cached list at once. Otherwise a background task fetches the list, stores
 * it in the cache and then fills the grid through setAdapter. With no cache and no network, only a
 * toast appears and the grid stays empty.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.ScheduleTextViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.user.GetParCourseScheduleTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetTeaCourseScheduleTask;
import net.quatenex.szxy.nx.android.entity.CourseInfo;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.view.MyGridView;

public class ScheduleActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.scheduleGridview)
	private MyGridView scheduleGridview;
	/**
	 * Holds the teacher schedule once it is read from the cache or the server. The parent list
	 * below is filled only on the other branch, so for a given user at most one of the two is
	 * non-empty.
	 */
	private ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
	private ArrayList<CourseInfo> parCourseList = new ArrayList<CourseInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		initWidgits();
	}
	private void initWidgits() {
		title.setText("课程表");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
		});
		// Both cache entries are read up front, but each branch below uses only the one for its
		// role.
		Object teaData = CacheUtils.getObjectFromCache("teacher.course.schedule");
		Object parData = CacheUtils.getObjectFromCache("parent.course.schedule");
		Params params = new Params(getLoginedUser());
		if(getLoginedUser().isTeacher()){
			if (teaData != null) {
				teaCourseList = (ArrayList<CourseInfo>) teaData;
				setAdapter(teaCourseList,UserType.TEACHER.getValue());
			} else {
				// The network is checked only on a cache miss, so a cached timetable still shows
				// offline.
				if(!ContextUtils.hasNetwork(this)){
					ToastUtils.displayTextShort(this, "请确认网络");
					return;
				}
				GetTeaCourseScheduleTask task = new GetTeaCourseScheduleTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
	                 public void successCallback(final Result result) {
	                	// Runs after the fetch succeeds. The result object is cast to the list
	                	// type without a check, then cached so the next open skips the network.
	                	teaCourseList = (ArrayList<CourseInfo>) result.getObject();
	                	CacheUtils.setObjectToCache("teacher.course.schedule", teaCourseList);
	                	setAdapter(teaCourseList,UserType.TEACHER.getValue());
	               }
	            });
				task.execute(params);
			}
		}else{
			if (parData != null) {
				parCourseList = (ArrayList<CourseInfo>) parData;
				setAdapter(parCourseList,UserType.PARENT.getValue());
			} else {
				if(!ContextUtils.hasNetwork(this)){
					ToastUtils.displayTextShort(this, "请确认网络");
					return;
				}
				GetParCourseScheduleTask task = new GetParCourseScheduleTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
	                 public void successCallback(final Result result) {
	                	parCourseList = (ArrayList<CourseInfo>) result.getObject();
	                	CacheUtils.setObjectToCache("parent.course.schedule", parCourseList);
	                	setAdapter(parCourseList,UserType.PARENT.getValue());
	               }
	            });
				task.execute(params);
			}
		}
	}
	
	/**
	 * Builds a fresh adapter on every call instead of updating the old one. userType is the int
	 * value of a UserType constant and is passed on to the adapter.
	 */
	private void setAdapter(ArrayList<CourseInfo> list,int userType){
		ScheduleTextViewAdapter scheduleinfoAdapter = new ScheduleTextViewAdapter(
				this, list,userType);
		scheduleGridview.setAdapter(scheduleinfoAdapter);
	}
}
