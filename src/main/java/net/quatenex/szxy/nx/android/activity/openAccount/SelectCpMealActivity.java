/*
 * Lets the user choose third-party apps and returns the chosen service ids and display names. The
 * incoming comma-separated cpId is split into cpIdList, which is handed to the list adapter. Two
 * chained background tasks then fetch the already-ordered app ids and the third-party app columns;
 * ordered apps and apps whose remark lacks the section are dropped, and the rest are shown. The
 * confirm button rebuilds cpId and cpName from cpIdList and the shown columns and returns them
 * under SELECT_CP_ID and SELECT_CP_NAME.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.CpAppListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.asynctask.cp.GetHasOrderCpIdsTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SelectCpMealActivity extends TitleBaseActivity {

	@InjectView(R.id.appListView)
	private ListView appListView;

	private List<Column> cpAppColumnList = new ArrayList<Column>();
	private String section = "";
	private String cpId = "";
	private String cpName = "";
	/**
	 * Selected service ids, seeded from the incoming cpId; the same list instance goes to
	 * CpAppListViewAdapter and is read again on confirm.
	 */
	private List<String> cpIdList = new ArrayList<String>();
	private LoginedUser loginedUser = new LoginedUser();

	public static final String SELECT_CP_ID = "select.cp.id";
	public static final String SELECT_CP_NAME = "select.cp.name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_cp_meal);
		section = getIntent().getStringExtra("section");
		cpId = getIntent().getStringExtra("cpId");
		cpName = getIntent().getStringExtra("cpName");
		loginedUser = (LoginedUser) getIntent().getSerializableExtra("loginedUser");
		if (!StringUtils.isEmpty(cpId)) {
			// For example "12,34" gives ["12","34"]; an empty or null cpId leaves the list empty.
			String[] cpIds = cpId.split(",");
			Collections.addAll(cpIdList, cpIds);
		}
		initWidgets();
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("应用选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both results are rebuilt from scratch on each confirm.
				cpId = "";
				cpName = "";
				if (!Validators.isEmpty(cpIdList)) {
					for (String id : cpIdList) {
						// Names are looked up only in cpAppColumnList, the filtered list on
						// screen, so an id with no shown column adds to cpId but not to cpName.
						// For example ids ["12","34"] with sources "A" and "B" give "12,34," and
						// "A、B、".
						cpId = cpId + id + ",";
						for (Column column : cpAppColumnList) {
							if (id.equals(column.getServiceId())) {
								cpName = cpName + column.getSource() + "、";
							}
						}
					}
					// Trailing separators are cut only when both strings are non-empty, turning
					// the example into "12,34" and "A、B".
					if (cpId.length() > 0 && cpName.length() > 0) {
						cpId = cpId.substring(0, cpId.length() - 1);
						cpName = cpName.substring(0, cpName.length() - 1);
					}
				}
				getIntent().putExtra(SELECT_CP_ID, cpId);
				getIntent().putExtra(SELECT_CP_NAME, cpName);
				setResult(Activity.RESULT_OK, getIntent());
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
	}

	// 初始化控件
	private void initWidgets() {
		// 已订购的第三方应用，其余的可供选择
		GetHasOrderCpIdsTask hasOrderCpIdsTask = new GetHasOrderCpIdsTask(SelectCpMealActivity.this, false);
		hasOrderCpIdsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result rs) {
				final String hasOrderCpIds = (String) rs.getObject();
				// Started inside the first callback so hasOrderCpIds is known before filtering;
				// this task uses getLoginedUser() rather than the user passed in the intent.
				GetEtohColumnMapTask task = new GetEtohColumnMapTask(SelectCpMealActivity.this, false, ColumnTypeEnum.APP_THIRD_PART_APP.getStringValue());
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void successCallback(Result rs) {
						Map<String, List<Column>> etohColumnMap = (Map<String, List<Column>>) rs.getObject();
						List<Column> columnList = etohColumnMap.get(ColumnTypeEnum.APP_THIRD_PART_APP.getValue());
						// An explicit Iterator lets entries be removed during the loop without a
						// ConcurrentModificationException.
						for (Iterator<Column> iter = columnList.iterator(); iter.hasNext();) {
							Column t = iter.next();
							// Already-ordered apps are dropped, matched against the
							// comma-separated ids of the returned string.
							if (containsId(hasOrderCpIds, t.getServiceId())) {
								iter.remove();
							} else {
								// These two checks look for the id as a substring of the whole
								// string and drop an app by its content value, even when the app's
								// own service id is not among the ordered ids.
								if (hasOrderCpIds.contains("6469") && t.getContent().equals("klxt")) {
									iter.remove();
								} else if (hasOrderCpIds.contains("6468") && t.getContent().equals("ymf")) {
									iter.remove();
								}
							}
						}
						initAdapter(columnList);
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Result rs) {
						ToastUtils.displayTextShort(SelectCpMealActivity.this, rs.getMessage());
					}
				});
				task.execute(new Params(getLoginedUser()));
			}
		});
		hasOrderCpIdsTask.execute(new Params(loginedUser));
		
	}

	/**
	 * Exact match against each trimmed comma-separated part: "12, 34" contains "34" but not "3". A
	 * null or empty ids string yields false, since StringUtils.split then returns null or an empty
	 * array.
	 */
	private static boolean containsId(String ids, String id) {
		String[] parts = StringUtils.split(ids, ",");
		if (parts != null) {
			for (String part : parts) {
				if (part.trim().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps only columns whose remark contains section, and an empty section matches every remark.
	 * The list is cleared first so a reload does not add duplicate rows.
	 */
	private void initAdapter(List<Column> columnList) {
		cpAppColumnList.clear();
		for (Column appColumn : columnList) {
			if (appColumn.getRemark().contains(section)) {
				cpAppColumnList.add(appColumn);
			}
		}
		CpAppListViewAdapter cpAppListViewAdapter = new CpAppListViewAdapter(SelectCpMealActivity.this, cpAppColumnList, cpIdList);
		appListView.setAdapter(cpAppListViewAdapter);
	}
}
