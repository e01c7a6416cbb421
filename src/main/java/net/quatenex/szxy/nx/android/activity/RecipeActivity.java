/*
 * Shows the school's weekly recipe list. The list is loaded once on start with an empty date
 * string, and reloaded for any past date the user picks. The history button posts a message to
 * dateandtimeHandler, which opens a managed date dialog seeded from mYear, mMonth and mDay. When a
 * date is chosen, those fields are updated and updateDateDisplay formats the date as year-MM-dd.
 * That method rejects dates after now and otherwise calls refreshRecipeList, whose success
 * callback hands the new list to the adapter.
 */
package net.quatenex.szxy.nx.android.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.RecipeListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.extend.GetWeekRecipeTask;
import net.quatenex.szxy.nx.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyDatePickerDialog;

/**
 * 每周食谱
 * 
 */
public class RecipeActivity extends BaseActivity {

	/**
	 * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1; // 日程选择
	private int mYear;// 年
	/**
	 * Zero-based month as Calendar and DatePicker use it; one is added only when formatting.
	 */
	private int mMonth;// 月
	private int mDay;// 日

	private String dateStr;

	@InjectView(R.id.contentList)
	private ListView recipeList;
	@InjectView(R.id.imgEmail)
	private ImageView imgEmail;
	@InjectView(R.id.noMsgText)
	private TextView noMsgText;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	@InjectView(R.id.listLayout)
	private LinearLayout listLayout;

	/**
	 * Only the initial list given to the adapter; later results go straight to the adapter and are
	 * never stored here.
	 */
	List<WeekRecipe> weekRecipeList = new ArrayList<WeekRecipe>();

	private RecipeListViewAdapter recipeListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_list);

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		initWidgits();

	}

	private void initWidgits() {
		listLayout.setBackgroundResource(R.drawable.bg_mrsp_shiwu);

		title.setText("每周食谱");

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		returnBtn.setVisibility(View.VISIBLE);

		rightBtn.setBackgroundResource(R.drawable.btn_history);
		rightBtn.setVisibility(View.VISIBLE);

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				dateandtimeHandler.sendMessage(msg);
			}
		});

		recipeListViewAdapter = new RecipeListViewAdapter(RecipeActivity.this, weekRecipeList);
		recipeList.setAdapter(recipeListViewAdapter);

		// The first load sends an empty date instead of today's formatted date.
		refreshRecipeList("");
	}

	private void refreshRecipeList(String dateStr) {
		GetWeekRecipeTask getWeekRecipeTask = new GetWeekRecipeTask(RecipeActivity.this);
		getWeekRecipeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<WeekRecipe>>() {

			@Override
			public void successCallback(Result<List<WeekRecipe>> result) {
				// This local list shadows the field, so the field keeps its initial empty
				// contents.
				List<WeekRecipe> weekRecipeList = result.getValue();
				
				recipeListViewAdapter.notifyDataSetChanged(weekRecipeList);
				
				// An empty result hides the mail icon and shows the no-recipe message instead of
				// the list.
				if(!Validators.isEmpty(weekRecipeList)){
					noMsgLayout.setVisibility(View.GONE);
				} else {
					noMsgLayout.setVisibility(View.VISIBLE);
					imgEmail.setVisibility(View.GONE);
					noMsgText.setVisibility(View.VISIBLE);
					noMsgText.setText("本周的食谱没有维护，有问题联系学校管理员噢~");
				}
			}
		});

		getWeekRecipeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<WeekRecipe>>() {
			@Override
			public void failCallback(Result<List<WeekRecipe>> result) {
				ToastUtils.displayTextShort(RecipeActivity.this, result.getMessage());
			}

		});

		getWeekRecipeTask.execute(getLoginedUser(), dateStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 校验所选日期并刷新食谱
	 */
	private void updateDateDisplay() {
		// Month and day are zero-padded to two digits, so month index 2 and day 7 give "-03-07".
		dateStr = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
		Date selectDate = DateUtils.string2Date(dateStr);
		Date currentDate = new Date();
		// A negative result is treated as the chosen date lying after the current time; that case
		// only shows a toast and keeps the current list.
		if (DateUtils.compareIgnoreSecond(currentDate, selectDate) < 0) {
			ToastUtils.displayTextShort(this, "选择的日期不能大于当前日期");
		} else {
			refreshRecipeList(dateStr);
		}
	}

	// DatePickerDialog的监听事件
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker reports a zero-based month, stored as-is to match Calendar.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * The history click arrives through this handler, which opens the dialog when the message is
	 * processed on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showDialog(DATE_DIALOG_ID);
		}
	};

	/**
	 * The managed dialog is created once, on the first showDialog call, and reused after that.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}

	/**
	 * Runs before every display, so the picker is reset to the last stored date rather than to
	 * whatever the user last scrolled to.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}
}
