/*
 * Shows the students of one class, chosen by the classId intent extra, in a grid. onCreate reads
 * the extra before calling initWidgits, so the id is set when the adapter and request are built.
 * initWidgits binds the adapter to an empty list first and then starts GetStudentAndParentTask;
 * its success callback replaces the list, shows a toast when it is empty, and hands the new list
 * to the adapter. The return button only finishes this screen, while onBackPress starts
 * FrameMainActivity and then finishes.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.adapter.ElecPhotoGridviewAdapter;
import net.quatenex.szxy.nx.android.asynctask.GetStudentAndParentTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.StudentAndParent;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyGridView;

/**
 * 电子成长册班级学生详情页
 * 
 */
public class ElecGrowPhotoActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.electronicPhotoGridView)
	private MyGridView electronicPhotoGridView;
	@InjectView(R.id.electronicPhotoLayout)
	private LinearLayout electronicPhotoLayout;
	private ElecPhotoGridviewAdapter electronicPhotoGridviewAdapter;
	private boolean isKeyboardShowing = false;

	private List<StudentAndParent> studentAndParentList = new ArrayList<StudentAndParent>();
	private String classId;
	/**
	 * Intent extra key that callers must use to pass the class id; if the extra is absent, classId
	 * is null and that null goes to both the adapter and Params.
	 */
	public static final String PARAM_CLASSID = "classId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String classId = intent.getStringExtra(PARAM_CLASSID);
		this.classId = classId;
		setContentView(R.layout.elec_grow_photo);
		initWidgits();
	}

	public void initWidgits() {
		title.setText("电子成长册");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElecGrowPhotoActivity.this.finish();
				// Called right after finish so this exit uses the slide-out pair instead of the
				// default transition.
				ElecGrowPhotoActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		rightBtn.setVisibility(View.GONE);
		// The grid gets an adapter built on the initial empty list, so it has something to show
		// before the request returns.
		electronicPhotoGridviewAdapter = new ElecPhotoGridviewAdapter(this, studentAndParentList, classId);
		electronicPhotoGridView.setAdapter(electronicPhotoGridviewAdapter);
		Params param = new Params(classId);
		GetStudentAndParentTask getStudentAndParentTask = new GetStudentAndParentTask(this, loginedUser, false);
		getStudentAndParentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			@SuppressWarnings("unchecked")
			public void successCallback(Result result) {
				// The field is pointed at a new list object, so the list the adapter was built
				// with is no longer this field.
				studentAndParentList = (List<StudentAndParent>) result.getObject();
				if (studentAndParentList.size() == 0) {
					ToastUtils.displayTextShort(ElecGrowPhotoActivity.this, "该班级没有学生");
				}
				// Because the field was reassigned, the new list is passed in explicitly instead
				// of relying on the adapter's original reference.
				electronicPhotoGridviewAdapter.notifyDataSetChanged(studentAndParentList);
			}

		});
		getStudentAndParentTask.execute(param);
	}

	/**
	 * Compares the request with isKeyboardShowing, and only a hide request reaches
	 * InputMethodManager, which hides the keyboard for this window's token.
	 */
	public void showSoftInput(boolean isShow) {
		if (isShow != isKeyboardShowing) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!isShow) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPress() {
		// The back key returns to FrameMainActivity explicitly, whereas the return button only
		// finishes this screen.
		Intent intent = new Intent(this, FrameMainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
