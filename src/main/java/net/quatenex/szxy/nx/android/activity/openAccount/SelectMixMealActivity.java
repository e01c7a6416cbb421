/*
 * Lets the user pick one combined meal plan and returns its id and name. The adapter is created
 * with an empty list, the preselected id and a callback that records the row the user picks. A
 * background task then loads plans for the section and phone from the intent and hands the list to
 * the adapter. Confirm returns mixMealId and mixMealName under SELECT_MIX_MEAL_ID and
 * SELECT_MIX_MEAL_NAME.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.MealListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetMixMealListTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;

public class SelectMixMealActivity extends TitleBaseActivity {

	@InjectView(R.id.mixMealListView)
	private ListView mixMealListView;

	private WebsiteConfig websiteConfig;

	private MealListViewAdapter mealListAdapter;

	private List<MealInfo> mixMealList = new ArrayList<MealInfo>();

	private String section = "";

	/**
	 * Starts as the incoming selection and changes only through the adapter callback, so
	 * confirming without a pick returns the incoming values.
	 */
	private String mixMealId = "";

	private String mixMealName = "";

	private String phone = "";

	public static final String SELECT_MIX_MEAL_ID = "select.mix.meal.id";
	public static final String SELECT_MIX_MEAL_NAME = "select.mix.meal.name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_mix_meal);
		section = getIntent().getStringExtra("section");
		mixMealId = getIntent().getStringExtra("mixMealId");
		mixMealName = getIntent().getStringExtra("mixMealName");
		phone = getIntent().getStringExtra("phone");
		websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		initWidgets();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("选择套餐名称", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntent().putExtra(SELECT_MIX_MEAL_ID, mixMealId);
				getIntent().putExtra(SELECT_MIX_MEAL_NAME, mixMealName);
				setResult(Activity.RESULT_OK, getIntent());
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
	}

	// 初始化控件
	private void initWidgets() {
		mixMealListView.setDividerHeight(0);
		// The callback takes params[0] as the id and params[1] as the name, both cast to String.
		mealListAdapter = new MealListViewAdapter(SelectMixMealActivity.this, mixMealList, mixMealId, new Callback2() {
			@Override
			public void callback(Object... params) {
				mixMealId = (String) params[0];
				mixMealName = (String) params[1];
			}
		});
		mixMealListView.setAdapter(mealListAdapter);

		GetMixMealListTask task = new GetMixMealListTask(SelectMixMealActivity.this, section, phone);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result rs) {
				// The field now points to a new list, while the adapter was built on the earlier
				// empty one, so the new list is passed in through notifyDataSetChanged.
				mixMealList = (List<MealInfo>) rs.getObject();
				mealListAdapter.notifyDataSetChanged(mixMealList);
			}
		});
		// The task receives only the site configuration; section and phone went in through its
		// constructor.
		task.execute(new Params(websiteConfig));
	}
}
