/*
 * Lets the user pick a meal for a phone number and returns the choice to the caller as a MealInfo
 * under SELECTMEAL. The selection starts from the mealId, cpId and mealName extras and is
 * overwritten whenever the adapter reports a tap. Two tasks start together: one loads the meal
 * list, caches it and feeds the adapter. The other loads the phone's existing fee services and, on
 * a match for the same school and class, shows a blocking dialog that closes the screen. The radio
 * tabs refilter the loaded list by name.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.MealListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetMealInfoListTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetOrderFeeNameTask;
import net.quatenex.szxy.nx.android.entity.FeeServiceUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class QueryByMealActivity extends BaseActivity{

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.mealListView)
	private ListView mealListView;
	
	@InjectView(R.id.businessTabs)
	private RadioGroup businessTabs;
	
	private WebsiteConfig websiteConfig;
	
	private String phone;
	
	/**
	 * Each of these comes from a string extra and is null when that extra is absent.
	 */
	private String mealName,cpId,mealId;
	
	private String className,schoolName,section,regionId;
	
	private CommonTwoBtnDialog commonTwoBtnDialog;
	
	public static final String FEESERVICE = "fee.service";
	
	//传递选中套餐信息键值
	public static final String SELECTMEAL = "select.meal";
	
	private List<MealInfo> allMealInfoList = new ArrayList<MealInfo>();
	
	/**
	 * This is the list the adapter shows. After loading, it is the same object as allMealInfoList;
	 * a tab change replaces it with a new filtered list.
	 */
	private List<MealInfo> showMealInfoList = new ArrayList<MealInfo>();
	
	private MealListViewAdapter mealListAdapter;
	
	/**
	 * The selection sent back on confirm; onCreate presets it and the adapter callback overwrites
	 * it.
	 */
	private MealInfo mealInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_meal_fee);
		WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
		websiteConfig = websiteConfigModel.getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		mealInfo = new MealInfo();
		phone = getIntent().getStringExtra("phone");
		section = getIntent().getStringExtra("section");
		schoolName = getIntent().getStringExtra("schoolName");
		className = getIntent().getStringExtra("className");
		mealId = getIntent().getStringExtra("mealId");
		mealName = getIntent().getStringExtra("mealName");
		cpId = getIntent().getStringExtra("cpId");
		mealInfo.setBaseMealId(mealId);
		mealInfo.setBossProduct(cpId);
		mealInfo.setName(mealName);
		regionId = getIntent().getStringExtra("regionId");
		initWidgets();
	}
	
	private void initWidgets(){
		title.setText("选择套餐");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确认");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is added to this activity's own starting intent, so the caller
				// gets back its original extras plus SELECTMEAL.
				getIntent().putExtra(SELECTMEAL, mealInfo);
				setResult(RESULT_OK,getIntent());
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// An empty mealId falls back to cpId before the adapter receives it.
		if(Validators.isEmpty(mealId)){
			mealId = cpId;
		}
		mealListView.setDividerHeight(0);
		mealListAdapter = new MealListViewAdapter(QueryByMealActivity.this, showMealInfoList,mealId,new Callback2() {
			@Override
			public void callback(Object... parameters) {
				String mealId = (String)parameters[0];
				String mealName = (String)parameters[1];
				boolean isCp = (Boolean)parameters[2];
				// A cp choice stores the id as the base meal id and clears the boss product; any
				// other choice does the reverse. After a tap, only one of the two ids holds the
				// chosen value.
				if(isCp){
					mealInfo.setBaseMealId(mealId);
					mealInfo.setBossProduct("");
				}else{
					mealInfo.setBaseMealId("");
					mealInfo.setBossProduct(mealId);
				}
				mealInfo.setName(mealName);
			}
		});
		mealListView.setAdapter(mealListAdapter);
		GetMealInfoListTask getMealInfoListTask = new GetMealInfoListTask(QueryByMealActivity.this,phone,section,regionId);
		getMealInfoListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// Both fields now point to one list, so "all" and "shown" stay identical until a
				// tab is checked.
				allMealInfoList = (List<MealInfo>)result.getObject();
				showMealInfoList = allMealInfoList;
				mealListAdapter.notifyDataSetChanged(showMealInfoList);
				//添加缓存
				CacheUtils.setObjectToCache("meal.info.list", allMealInfoList);
			}
		});
		getMealInfoListTask.execute(new Params(websiteConfig));
		
		GetOrderFeeNameTask getOrderFeeNameTask =  new GetOrderFeeNameTask(QueryByMealActivity.this,phone);
		getOrderFeeNameTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				List<FeeServiceUser> feeServiceUserList = (List<FeeServiceUser>)result.getObject();
				for(FeeServiceUser feeServiceUser : feeServiceUserList){
					// Only the first record matching both school and class triggers the dialog,
					// because of the break. The message quotes just the first comma-separated fee
					// name, so "A,B" shows "A".
					if(feeServiceUser.getSchoolName().equals(schoolName) && feeServiceUser.getClassName().equals(className)){
						String[] feeServiceName = feeServiceUser.getFeeServiceName().split(",");
						String message = "您的号码目前在该班级已经订购了"+feeServiceName[0]+"，不允许重复订购！";
						// The dialog has a single confirm button that finishes the activity, and
						// with outside touches disabled it blocks further picking.
						commonTwoBtnDialog = new CommonTwoBtnDialog(QueryByMealActivity.this, R.style.dialog, message, "确定", finishAct(), "", null);
						commonTwoBtnDialog.setCanceledOnTouchOutside(false);
						commonTwoBtnDialog.show();
						break;
					}
				}
			}
		});
		getOrderFeeNameTask.execute(new Params(websiteConfig));
		// Each filter starts from allMealInfoList, so switching tabs never narrows the previous
		// result further. Before loading finishes, a tab change shows an empty list.
		businessTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showMealInfoList = getMealInfoListByBusByKind(allMealInfoList, checkedId);
				mealListAdapter.notifyDataSetChanged(showMealInfoList);
			}
		});
	}
	
	/**
	 * The returned listener ignores the dialog and the button index and just finishes the
	 * activity.
	 */
	private DialogInterface.OnClickListener finishAct(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
	}
	
	/**
	 * Every tab drops names containing "辅". btnAll1 keeps everything else, and the other three
	 * tabs also require their version text in the name. For example, under btnPrimary, "小学版A" is
	 * kept and "小学版辅A" is dropped. Any other id matches no branch and returns an empty list.
	 */
	private static List<MealInfo> getMealInfoListByBusByKind(List<MealInfo> mealInfoList,int checkedId){
		List<MealInfo> returnList = new ArrayList<MealInfo>();
		if(checkedId == R.id.btnAll1){
			for(int i = 0; i < mealInfoList.size(); i++){
				MealInfo mealInfo = mealInfoList.get(i);
				if(!mealInfo.getName().contains("辅")){
					returnList.add(mealInfo);
				}
			}
		}
		if(checkedId == R.id.btnPreschool){
			for(int i = 0; i < mealInfoList.size(); i++){
				MealInfo mealInfo = mealInfoList.get(i);
				if(mealInfo.getName().contains("幼教版") && !mealInfo.getName().contains("辅")){
					returnList.add(mealInfo);
				}
			}
		}
		if(checkedId == R.id.btnPrimary){
			for(int i = 0; i < mealInfoList.size(); i++){
				MealInfo mealInfo = mealInfoList.get(i);
				if(mealInfo.getName().contains("小学版") && !mealInfo.getName().contains("辅")){
					returnList.add(mealInfo);
				}
			}
		}
		if(checkedId == R.id.btnMidlle){
			for(int i = 0; i < mealInfoList.size(); i++){
				MealInfo mealInfo = mealInfoList.get(i);
				if(mealInfo.getName().contains("中学版") && !mealInfo.getName().contains("辅")){
					returnList.add(mealInfo);
				}
			}
		}
		return returnList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing when the activity is destroyed keeps it from
		// outliving its window.
		if(commonTwoBtnDialog != null && commonTwoBtnDialog.isShowing()){
			commonTwoBtnDialog.dismiss();
		}
	}

}
