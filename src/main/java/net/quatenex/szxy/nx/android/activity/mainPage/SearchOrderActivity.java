package net.quatenex.szxy.nx.android.activity.mainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.apps.ServiceQueryActivity;
import net.quatenex.szxy.nx.android.asynctask.column.GetFeeLimitDayTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetUserServiceTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.sx.FeeService;
import net.quatenex.szxy.nx.android.entity.sx.UserService;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.enums.SmsType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class SearchOrderActivity extends BaseActivity {
	// 系统返回按钮
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.tabview_service)
	private View cxdgServiceViews;
	@InjectView(R.id.serviceQueryBtn)
	private Button serviceQueryBtn;
	@InjectView(R.id.showServiceBtn)
	private Button showServiceBtn;
	@InjectView(R.id.yonghu)
	private TextView yonghu;
	@InjectView(R.id.mealName)
	private TextView mealName;
	@InjectView(R.id.feeText)
	private TextView feeText;
	@InjectView(R.id.serviceText)
	private TextView serviceText;
	@InjectView(R.id.schoolText)
	private TextView schoolText;
	@InjectView(R.id.classText)
	private TextView classText;
	@InjectView(R.id.childName)
	private TextView childName;
	@InjectView(R.id.dialogMealLayout)
	private LinearLayout dialogMealLayout;
	@InjectView(R.id.image)
	private ImageView image;
	@InjectView(R.id.text)
	private TextView text;
	@InjectView(R.id.closeBtn)
	private Button closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_order);
		initWidgets();
	}

	private void initWidgets() {
		// 服务订购服务
		cxdgServiceViews.setVisibility(View.VISIBLE);
		title.setText("订购查询");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
				return;
			}
		});
		Object userServiceInfo = CacheUtils.getObjectFromCache("user.service.info" + getLoginedUser().getAccountId());
		if (getLoginedUser().isParent()) {
			if (userServiceInfo == null) {
				GetUserServiceTask task = new GetUserServiceTask(SearchOrderActivity.this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						UserService userService = (UserService) result.getObject();
						CacheUtils.setObjectToCache("user.service.info" + getLoginedUser().getAccountId(), userService);
						setUserServiceInfo(userService);
					}
				});
				task.execute(new Params(getLoginedUser()));
			} else {
				setUserServiceInfo((UserService) userServiceInfo);
			}
		}
		serviceQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(SearchOrderActivity.this, ServiceQueryActivity.class);
				startActivity(intent);
			}
		});
		showServiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetFeeLimitDayTask task = new GetFeeLimitDayTask(SearchOrderActivity.this, false, ColumnTypeEnum.NEW_CP.getStringValue(), 0);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						@SuppressWarnings("unchecked")
						List<Column> columnList = (List<Column>) result.getObject();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(SearchOrderActivity.this, OrderListActivity.class);
						intent.putExtra("columnList", (Serializable) columnList);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

					@Override
					public void failCallback(Result result) {
						ToastUtils.displayTextShort(SearchOrderActivity.this, result.getMessage());
					}
				});
				task.execute(new Params(getLoginedUser()));
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setUserServiceInfo(UserService userService) {
		LogUtils.info("devuser最终获得的userService的电话号码" + userService.getPhone());
		yonghu.setText("尊敬的用户" + userService.getPhone() + "您好，您订购的资费信息如下:");
		List<FeeService> feeServiceList = userService.getFeeServiceList();
		String mealNameString = "";
		String feeString = "";
		if (feeServiceList.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			for (FeeService feeService : feeServiceList) {
				buffer.append(feeService.getName() + "、");
				buffer2.append(feeService.getPriceDes() + "、");
			}
			mealNameString = buffer.toString().substring(0, buffer.length() - 1);
			feeString = buffer2.toString().substring(0, buffer2.length() - 1);
		}
		mealName.setText(Validators.isEmpty(mealNameString) ? "" : mealNameString);
		feeText.setText(Validators.isEmpty(feeString) ? "" : feeString);
		List<Integer> integers = userService.getServiceItemTypeList();
		List<Integer> itemTypeList = new ArrayList<Integer>();
		for (Integer integer : integers) {
			if (!itemTypeList.contains(integer)) {
				itemTypeList.add(integer);
			}
		}
		Collections.sort(itemTypeList);
		String serviceString = "";
		if (itemTypeList.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < itemTypeList.size(); i++) {
				buffer.append(SmsType.valueOf(itemTypeList.get(i)).toString() + "、");
			}
			serviceString = buffer.toString().substring(0, buffer.length() - 1);
		}
		serviceText.setText(Validators.isEmpty(serviceString) ? "" : serviceString);
		schoolText.setText(userService.getSchoolName());
		classText.setText(userService.getClassName());
		childName.setText(userService.getStudentName());
	}
}
