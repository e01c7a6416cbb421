/*
 * Shows a list of apps of the NEW_CP column type that fit the logged-in user's school section.
 * GetEtohColumnMapTask loads a map of column lists, and the success callback passes the NEW_CP
 * entry to initAdapter. initAdapter keeps a column only if its remark contains the section text
 * derived from the user's grade number and its service ids are not exactly three zeros. The
 * filtered list then backs a CpOrderListViewAdapter.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.CpOrderListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.TextsResource;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class OrderCpMealActivity extends BaseActivity{
	
	//获取选中业务
	public static final String SELECT_CP_NAME = "select.cp.name";
	//选中套餐ID
	public static final String SELECT_CP_ID = "select.cp.id";
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.appListView)
	private ListView appListView;
	
	private List<Column> cpAppColumnList = new ArrayList<Column>();
	
	/**
	 * Holds the section text computed from the user's grade number; every column's remark is
	 * matched against it.
	 */
	private String section = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_cp_meal);
		initWidgets();
	}
	
	private void initWidgets(){
		title.setText("应用选择");
		returnBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(OrderCpMealActivity.this,false, ColumnTypeEnum.NEW_CP.getStringValue());
		getEtohColumnMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The request passes NEW_CP's getStringValue, while the result map is read with
				// its getValue key.
				Map<String,List<Column>> etohcolumnMap = (Map<String,List<Column>>)result.getObject();
				List<Column> cpColumnList = etohcolumnMap.get(ColumnTypeEnum.NEW_CP.getValue());
				initAdapter(cpColumnList);
			}
		});
		getEtohColumnMapTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(OrderCpMealActivity.this, result.getMessage());
			}
		});
		getEtohColumnMapTask.execute(new Params(getLoginedUser()));
	}
	
	/**
	 * cpAppColumnList is cleared first, so calling this again rebuilds the list instead of
	 * appending duplicates.
	 */
	private void initAdapter(List<Column> cpColumnList){
		cpAppColumnList.clear();
		// Integer.parseInt throws NumberFormatException if the grade number is not a plain
		// integer.
		section = TextsResource.getSectionStr(Integer.parseInt(getLoginedUser().getGradeNum()));
		for(Column column : cpColumnList){
			// A column is kept only when both tests pass; a remark without the section text drops
			// it even when it has real service ids.
			if(column.getRemark().contains(section) && !isNoMutiFee(column.getServiceIds())){
				cpAppColumnList.add(column);
			}
		}
		CpOrderListViewAdapter adapter = new CpOrderListViewAdapter(OrderCpMealActivity.this,cpAppColumnList);
		appListView.setAdapter(adapter);
	}
	
	/**
	 * Returns true only for exactly three comma-separated parts that all equal "0". For example,
	 * "0,0,0" gives true and the column is excluded, while "0,0" and "0,1,0" give false.
	 * String.split discards trailing empty parts, so "0,0,0," also gives true.
	 */
	boolean isNoMutiFee(String serviceIds){
		String[] serviceIdsArr = serviceIds.split(",");
		if(serviceIdsArr.length == 3 && serviceIdsArr[0].equals("0") && serviceIdsArr[1].equals("0") && serviceIdsArr[2].equals("0")){
			return true;
		}else{
			return false;
		}
	}
	
}
