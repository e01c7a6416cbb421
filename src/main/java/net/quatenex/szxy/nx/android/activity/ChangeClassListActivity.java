/*
 * Shows the classes assigned to the logged-in teacher in a list and offers a return button.
 * onCreate sets the layout and then calls initWidget, which sets up the title bar and starts a
 * GetClassesByTeacherIdTask built from the logged-in user. When the task succeeds, its callback
 * stores the result as the class list and binds a new ClassListAdapter over it to the list view.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.ClassListAdapter;
import net.quatenex.szxy.nx.android.asynctask.GetClassesByTeacherIdTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 切换班级帐号的activity
 * 
 */
public class ChangeClassListActivity extends BaseActivity {

	@InjectView(R.id.classList)
	private ListView classListView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	/**
	 * Starts empty and is replaced by the list the task returns, not filled in place.
	 */
	private ArrayList<Clazz> clazzList = new ArrayList<Clazz>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_class);
		initWidget();
	}

	private void initWidget() {
		rightBtn.setVisibility(View.GONE);
		title.setText("选择班级");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeClassListActivity.this.onBackPress();
			}
		});
		getAccountList();
	}

	/**
	 * 根据accountid获取老师分配的班级
	 */
	private void getAccountList() {
		Params params = new Params(getLoginedUser());
		GetClassesByTeacherIdTask getTeacherClassTask = new GetClassesByTeacherIdTask(this, true);
		getTeacherClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			@SuppressWarnings("unchecked")
			public void successCallback(Result result) {
				// Unchecked cast: the result object must be an ArrayList, or this line throws
				// ClassCastException.
				clazzList = (ArrayList<Clazz>) result.getObject();
				setAdapter(clazzList);
			}

		});
		getTeacherClassTask.execute(params);
	}

	private void setAdapter(ArrayList<Clazz> clazzList) {
		// A fresh adapter is made on each successful load instead of refreshing an existing one.
		ClassListAdapter accountListAdapter = new ClassListAdapter(this, clazzList);
		classListView.setAdapter(accountListAdapter);
	}

}
