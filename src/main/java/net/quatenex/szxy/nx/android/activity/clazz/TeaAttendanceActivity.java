/*
 * Shows attendance statistics for one class on one day for a teacher. The class list comes from a
 * per-account cache or from a ClassTask, and only once it is available do the class views get
 * listeners that open a popup of class names. Choosing a class sets selectedClass and choosing a
 * date sets dateStr. Once a class is chosen, either change runs kaoqinStatistic, which fetches the
 * day's schedule and then the class statistics for the list.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.TeaAttendanceAdapter;
import net.quatenex.szxy.nx.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.kaoqin.ClassTask;
import net.quatenex.szxy.nx.android.asynctask.kaoqin.KaoqinScheduleTask;
import net.quatenex.szxy.nx.android.asynctask.kaoqin.KaoqinStatisticsTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.nx.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.nx.android.interfaces.Callback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyDatePickerDialog;

/**
 * 教师考勤统计.
 */
public class TeaAttendanceActivity extends BaseActivity {
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.classSelect)
	private ImageButton classSelect;
	@InjectView(R.id.dateSelect)
	private ImageButton dateSelect;
	@InjectView(R.id.classInput)
	private TextView classInput;
	@InjectView(R.id.dateInput)
	private TextView dateInput;
	@InjectView(R.id.classView)
	private RelativeLayout classView;
	@InjectView(R.id.dateView)
	private RelativeLayout dateView;
	@InjectView(R.id.attendanceTeaListView)
	private ListView attendanceTeaListView;
	private ArrayList<Clazz> classList = new ArrayList<Clazz>();
	private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
	private PopupWindow classSelectWindow;
	private ListView classListView;
	private String errorMessage;
	private PopupListAdapter classListAdapter;
	/**
	 * mYear, mMonth and mDay hold the picked date, with the zero-based month that Calendar and
	 * DatePicker use. They seed the date dialog each time it is shown.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * The date as yyyy-MM-dd, rebuilt by updateDateDisplay and sent to both attendance tasks.
	 */
	private String dateStr;
	/**
	 * Stays null until a class is picked from the popup. Both callers of kaoqinStatistic check it
	 * first, because the statistics task reads its id.
	 */
	private Clazz selectedClass;
	private TeaAttendanceAdapter teaAttendanceAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_tea);
		initWidgits();
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		// Formats today's date into dateStr and the date box. No class is selected yet, so no
		// statistics are fetched.
		setDateTime();
	}

	private void initWidgits() {
		title.setText("考勤统计");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
		});
		attendanceTeaListView.setDividerHeight(0);
		// The cache key includes the account id, so each teacher gets their own class list.
		Object classData = CacheUtils.getObjectFromCache("teacher.lead.class" + getLoginedUser().getAccountId());
		if (classData != null) {
			classList = (ArrayList<Clazz>) classData;
			afterSelectClazz();
		} else {
			// If this fetch fails, the server message is shown and the callback still runs, so the
			// class pickers get listeners.
			getClassList(new Callback() {
				public void callback() {
					afterSelectClazz();
				}
			});
		}
		dateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click only posts an empty message; the handler then opens the date dialog.
				Message msg = new Message();
				dateandtimeHandler.sendMessage(msg);
			}
		});
		dateSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 获取班级信息
	 */
	private void afterSelectClazz() {
		// The toast is only a notice. The listeners are still attached, and the popup then opens
		// with an empty list.
		if (classList.size() == 0) {
			ToastUtils.displayTextShort(this, "没有班级");
		}
		classView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出popupWindow
				setSelectClassOnClickListener();
			}
		});
		classSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出popupWindow
				setSelectClassOnClickListener();
			}
		});
	}
	
	/**
	 * 设置点击监听事件
	 */
	protected void setSelectClassOnClickListener() {
		// A new PopupWindow is built on each click. Before it drops down under the class text,
		// shifted 15 pixels left, it is widened to cover both the text and its arrow button.
		classSelectWindow = initPopupWindow();
		classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
		if (classSelectWindow.isShowing()) {
			classSelectWindow.dismiss();
		} else {
			classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
			classSelectWindow.showAsDropDown(classInput, -15, 0);
			final List<String> classNameList = new ArrayList<String>();
			for (Clazz clazz : classList) {
				classNameList.add(clazz.getName());
			}
			classListAdapter = new PopupListAdapter(this, classNameList);
			classListView.setAdapter(classListAdapter);
			classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String name = classNameList.get(position);
					classInput.setText(name);
					classSelectWindow.dismiss();
					// All classes are scanned with no break, so if two share a name the last one
					// wins. If none matches, the previous selection is kept.
					for (Clazz clazz : classList) {
						if (name.equals(clazz.getName())) {
							selectedClass = clazz;
						}
					}
					if(selectedClass != null){
						kaoqinStatistic();
					}
				}
			});
		}
	}

	/**
	 * 考勤统计
	 */
	private void kaoqinStatistic() {
		// The two requests run in sequence. The schedule for dateStr comes first, and only its
		// success starts the statistics request, which needs that schedule list along with the
		// class id and the date. The list adapter is replaced only when both succeed.
		KaoqinScheduleTask scheduleTask = new KaoqinScheduleTask(this, dateStr);
		scheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Schedule>>() {
			public void successCallback(Result<ArrayList<Schedule>> result) {
				scheduleList = result.getValue();
				final KaoqinStatisticsTask task = new KaoqinStatisticsTask(TeaAttendanceActivity.this, selectedClass.getId(),scheduleList,dateStr,false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ClassScheduleStatistic>>() {
					public void successCallback(Result<ArrayList<ClassScheduleStatistic>> result) {

						ArrayList<ClassScheduleStatistic> teaList = result.getValue();
						teaAttendanceAdapter = new TeaAttendanceAdapter(TeaAttendanceActivity.this,teaList);
						attendanceTeaListView.setAdapter(teaAttendanceAdapter);
					}
				});
				task.execute(getLoginedUser());
			}
		});
		scheduleTask.execute(getLoginedUser());
	}
	
	private void getClassList(final Callback callback) {
		ClassTask task = new ClassTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Clazz>>() {
			public void successCallback(Result<ArrayList<Clazz>> result) {
				ArrayList<Clazz> classList1 = result.getValue();
				// The fetched list is cached before the callback runs, so later opens take the
				// cached branch in initWidgits.
				CacheUtils.setObjectToCache("teacher.lead.class" + getLoginedUser().getAccountId(), classList1);
				classList = classList1;
				callback.callback();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ArrayList<Clazz>>() {
			public void failCallback(Result<ArrayList<Clazz>> result) {
				errorMessage = result.getMessage();
				ToastUtils.displayTextShort(TeaAttendanceActivity.this, errorMessage);
				callback.callback();
			}
		});
		task.execute(getLoginedUser());
	}

	private PopupWindow initPopupWindow() {
		View layout = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
		// The initial width is the measured width of the class text; setSelectClassOnClickListener
		// widens it before showing. The popup is made focusable and given a background drawable so
		// that it takes input and closes on an outside touch or the back key.
		PopupWindow popupWindow = new PopupWindow(layout, classInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(layout);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
		return popupWindow;
	}
	
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	// 日期控件的事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void updateDateDisplay() {
		// Pads month and day to two digits and converts the zero-based month: month index 2 and
		// day 5 give "-03-05".
		StringBuilder res = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay);
		dateStr = res.toString();
		Date chooseDate = DateUtils.string2Date(dateStr);
		// The comparison ignores seconds. A negative result means the chosen day lies after the
		// current time, so the date box keeps its old text and no statistics are fetched.
		if (DateUtils.compareIgnoreSecond(new Date(), chooseDate) < 0) {
			ToastUtils.displayTextShort(TeaAttendanceActivity.this, "选择的日期不能大于当前日期");
		} else {
			dateInput.setText(res);
			if(selectedClass != null){
				kaoqinStatistic();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates a dialog only once per id, so this runs on first use. Before every
		// later showing, onPrepareDialog below resets the picker to the stored date.
		return new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there; the content
	 * of the message is not used.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TeaAttendanceActivity.this.showDialog(DATE_DIALOG_ID);
		}
	};
}
