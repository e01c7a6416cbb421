/*
 * Shows the logged-in teacher's classes in a list. onCreate inflates the layout and calls
 * initWidget, which reads the share image URL from the starting intent, sets up the title bar and
 * runs GetTeacherClassTask with the logged-in user. On success, the returned list replaces
 * clazzList and is given to a new ClassListAdapter, together with that URL and the user.
 */
package net.quatenex.szxy.nx.android.activity.classPhoto;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.clazz.ClassListAdapter;
import net.quatenex.szxy.nx.android.asynctask.classPhoto.GetTeacherClassTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 选择班级列表
 *
 */
public class ChangeClassListActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which a starting activity passes the share image URL. It is read once
	 * in initWidget and handed to the adapter unchanged, so it may be null.
	 */
	public static String CLASSPHOTO_SHARE_IMAGE_URL="class_photo_share_image_url";
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.classList)
	private ListView classListView;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	private ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
	
	private String classPhotoShareImageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_class);
		initWidget();
	}

	private void initWidget() {
		// This must be read before the task starts, because setAdapter passes this field to the
		// adapter when the result arrives.
		classPhotoShareImageUrl = this.getIntent().getStringExtra(CLASSPHOTO_SHARE_IMAGE_URL);
		rightBtn.setVisibility(View.GONE);
		title.setText("切换班级");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		getAccountList();
	}

	private void getAccountList() {
		Params params = new Params(getLoginedUser());
		GetTeacherClassTask task = new GetTeacherClassTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// The task result is cast without a check, so it is expected to be an ArrayList of
				// Clazz.
				clazzList = (ArrayList<Clazz>) result.getObject();
				setAdapter(clazzList);
			}
		});
		task.execute(params);
	}

	private void setAdapter(ArrayList<Clazz> clazzList) {
		ClassListAdapter adapter = new ClassListAdapter(this,clazzList,classPhotoShareImageUrl,getLoginedUser());
		classListView.setAdapter(adapter);
	}

}
