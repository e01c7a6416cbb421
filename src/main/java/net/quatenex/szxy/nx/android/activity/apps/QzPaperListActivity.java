/*
 * Lists the parent-child phone paper columns for the logged-in user. initWidigts shows only the
 * back button, then starts an asynchronous column task for the phone-paper type with an argument
 * of 20. Its success callback takes the list for that type from the returned map and either shows
 * the empty layout or binds an adapter. The page title is the first column's nickname when it has
 * one, and a default title otherwise.
 */
package net.quatenex.szxy.nx.android.activity.apps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.QZpaperListAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 亲子手机报
 * 
 */
public class QzPaperListActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	/** 右按钮，此页面隐藏 */
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.contentList)
	private ListView contentList;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	/**
	 * Created only when the result list is not empty.
	 */
	private QZpaperListAdapter qzPaperListAdapter;

	private List<Column> qzPaperList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		initWidgits();
	}

	@SuppressLint("UseSparseArrays")
	private void initWidgits() {
		returnBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		Params param = new Params(getLoginedUser());

		final GetEtohColumnMapTask task = new GetEtohColumnMapTask(this, ColumnTypeEnum.PHONE_PAPER.getStringValue(), 20);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// The new HashMap is replaced at once by the task's result object, which is cast
				// to a map from column type values to column lists.
				Map<Integer, List<Column>> columnMap = new HashMap<Integer, List<Column>>();
				columnMap = (Map<Integer, List<Column>>) result.getObject();
				// The map is looked up by the enum's integer value, while the task request was
				// given its string value.
				qzPaperList = columnMap.get(ColumnTypeEnum.PHONE_PAPER.getValue());
				if (qzPaperList.size() == 0) {
					title.setText("亲子手机报");
					noMsgLayout.setVisibility(View.VISIBLE);
				} else {
					noMsgLayout.setVisibility(View.GONE);
					qzPaperListAdapter = new QZpaperListAdapter(QzPaperListActivity.this, qzPaperList, getLoginedUser());
					contentList.setAdapter(qzPaperListAdapter);
					qzPaperListAdapter.notifyDataSetChanged(qzPaperList);
					String titleStr = "亲子手机报";
					// For example, a first column with nickname "X" gives the title "X"; an empty
					// nickname keeps the default title.
					if (!Validators.isEmpty(qzPaperList.get(0).getNickname())) {
						titleStr = qzPaperList.get(0).getNickname();
					}
					title.setText(titleStr);
				}
			}

		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(QzPaperListActivity.this, result.getMessage());
			}

		});

		// Both callbacks are set before execute, so either outcome of the task is handled.
		task.execute(param);
	}
}
