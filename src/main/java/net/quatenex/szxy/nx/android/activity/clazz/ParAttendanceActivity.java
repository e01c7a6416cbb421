/*
 * Shows attendance records for a parent. On setup it runs ParStudentMonthRecordTask with the
 * logged-in user. When the task succeeds, its list of DayScheduleRecord is wrapped in a new
 * ParAttendanceAdapter and set on the list view. Until then the list has no adapter and shows
 * nothing.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.ParAttendanceAdapter;
import net.quatenex.szxy.nx.android.asynctask.kaoqin.ParStudentMonthRecordTask;
import net.quatenex.szxy.nx.android.entity.kaoqin.DayScheduleRecord;

/**
 * 家长端考勤查询
 */
public class ParAttendanceActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.parAttendanceListView)
	private ListView parAttendanceListView;

	private ParAttendanceAdapter parAttendanceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_par);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("考勤查询");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParAttendanceActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}

		});

		// A divider height of zero removes the gap between rows, so each row's own layout marks it
		// off.
		parAttendanceListView.setDividerHeight(0);
		ParStudentMonthRecordTask parStudentMonthRecordTask = new ParStudentMonthRecordTask(
				ParAttendanceActivity.this, true);
		parStudentMonthRecordTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<DayScheduleRecord>>() {

					@Override
					public void successCallback(
							Result<ArrayList<DayScheduleRecord>> result) {
						// A new adapter is created from the returned list on every success; no
						// list is kept on the activity between loads.
						ArrayList<DayScheduleRecord> dayScheduleRecordList = result
								.getValue();
						parAttendanceAdapter = new ParAttendanceAdapter(
								ParAttendanceActivity.this,
								dayScheduleRecordList);
						parAttendanceListView.setAdapter(parAttendanceAdapter);

					}
				});
		// The task gets the logged-in user and fetches the records on its own; only the success
		// callback is set, so a failed load leaves the list empty.
		parStudentMonthRecordTask.execute(getLoginedUser());
	}
}
