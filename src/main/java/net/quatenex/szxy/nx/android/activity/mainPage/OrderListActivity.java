package net.quatenex.szxy.nx.android.activity.mainPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.OrderListAdapter;
import net.quatenex.szxy.nx.android.entity.Column;

public class OrderListActivity extends BaseActivity {
	@InjectView(R.id.contentList)
	private ListView contentList;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	// 没有服务时显示
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	private List<Column> columnList;
	private Activity activity;

	/**
	 * 当Activity第一次被创建的时候被回调
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_no_list);
		this.activity = this;
		columnList = (List<Column>) getIntent().getSerializableExtra("columnList");
		initWidigets();
	}

	private void initWidigets() {
		returnBtn.setVisibility(View.VISIBLE);
		title.setText("到期服务提醒");
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
				return;
			}
		});
		if (columnList != null && columnList.size() > 0) {
			OrderListAdapter messageListAdapter = new OrderListAdapter(activity, columnList, getLoginedUser());
			contentList.setAdapter(messageListAdapter);
		} else {
			noMsgLayout.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
		}
	}

}
