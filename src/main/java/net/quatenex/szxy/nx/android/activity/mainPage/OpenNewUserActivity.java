package net.quatenex.szxy.nx.android.activity.mainPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserFirstActivity;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetJudgeDateTask;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.TextsResource;

/**
 * 开户引导界面
 *
 */
public class OpenNewUserActivity extends BaseActivity {

	@InjectView(R.id.method1Detail)
	private TextView method1Detail;

	@InjectView(R.id.method2Detail)
	private TextView method2Detail;

	@InjectView(R.id.openUserBtn)
	private Button openUserBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;

	/**
	 * 当Activity第一次被创建的时候被回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_new_user_guide);
		websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
		initWidgets();
	}

	private void initWidgets() {
		title.setText("开通和教育");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
				return;
			}
		});
		Map<Integer, String> method2KeyMap = TextsResource.getMethod2KeyMap();
		// 开户方式说明
		method1Detail.setText(method2KeyMap.get(1));
		method2Detail.setText(method2KeyMap.get(2));
		// 第一种开户方式的显示逻辑，是否是可以开户的期限内（是否过了开户字眼）
		GetJudgeDateTask getJudgeDateTask = new GetJudgeDateTask(this);
		getJudgeDateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				String judgeDate = (String) result.getObject();
				if ("true".equals(judgeDate)) {
					openUserBtn.setEnabled(false);
					openUserBtn.setBackgroundResource(R.drawable.btn_gray45_3_normal);
					method1Detail.setVisibility(View.VISIBLE);
				} else {
					openUserBtn.setEnabled(true);
					method1Detail.setVisibility(View.GONE);
				}
			}
		});
		Map<String, WebsiteConfig> allWebsiteConfigsMap = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
		WebsiteConfig websiteConfig = allWebsiteConfigsMap.get(ApplicationConfigHelper.getCustomEdition());
		// 设置其教育网站
		LoginedUser u = new LoginedUser();
		u.setWebsiteConfig(websiteConfig);
		getJudgeDateTask.execute(new Params(u));
		// 开户按钮的功能
		openUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("flag", 0);
				intent.setClass(OpenNewUserActivity.this, OpenUserFirstActivity.class);
				startActivity(intent);
			}
		});
	}
}
