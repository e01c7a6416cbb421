package net.quatenex.szxy.nx.android.activity.mainPage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.frame.EtohJxhdGridViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.exleave.GetLeaveParamsTask;
import net.quatenex.szxy.nx.android.asynctask.message.GetUnReadMsgNumTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewShareMessage;

public class JxhdActivity extends TitleBaseActivity {
	@InjectView(R.id.msgGridView)
	private GridView msgGridView;
	@InjectView(R.id.communicateGridView)
	private GridView communicateGridView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;

	private EtohJxhdGridViewAdapter msgGridViewAdapter;
	private EtohJxhdGridViewAdapter communicateGridViewAdapter;

	private NewNumReceiver newNumReceiver = null;

	private NewShareReceiver newShareReceiver = null;
	private int newNum;
	private int newShare;

	private Activity activity;

	/**
	 * 当Activity第一次被创建的时候被回调
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_4_interaction);
		this.activity = this;
		initWidigets();
	}

	private void initWidigets() {
		// 系统返回按钮
		returnBtn.setVisibility(View.VISIBLE);
		title.setText("家校互动");
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
				return;
			}
		});

		final List<EtohShowModule> msgList = EtohShowModuleResource.getEtohMsgList(getLoginedUser());
		msgGridViewAdapter = new EtohJxhdGridViewAdapter(activity, msgList);
		msgGridView.setAdapter(msgGridViewAdapter);
		msgGridView.setOnItemClickListener(new EtohListViewItemClickListener(activity, this.getLoginedUser()));

		List<EtohShowModule> communicateList = EtohShowModuleResource.getEtohCommunicateList(getLoginedUser());
		communicateGridViewAdapter = new EtohJxhdGridViewAdapter(activity, communicateList);
		// 沟通交流gridview
		communicateGridView.setAdapter(communicateGridViewAdapter);
		communicateGridView.setOnItemClickListener(new EtohListViewItemClickListener(activity, this.getLoginedUser()));

		// 根据请假参数判断是否显示请假图标
		GetLeaveParamsTask leaveParamsTask = new GetLeaveParamsTask(this, false);
		leaveParamsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				ExLeave leaveParams = (ExLeave) result.getObject();
				List<EtohShowModule> communicateList = EtohShowModuleResource
						.getEtohCommunicateList(getLoginedUser());
				if (loginedUser.isParent() && !Validators.isEmpty(leaveParams.getApproveUserId())) {
					communicateList.add(new EtohShowModule(R.drawable.icon_moretools_leave,
							ModuleType.MODULE_QJ.toString(), ModuleType.MODULE_QJ, "请假"));
					communicateGridViewAdapter.notifyDataSetChanged(communicateList);
					communicateGridView.setOnItemClickListener(new EtohListViewItemClickListener(activity,
							getLoginedUser()));
				} else if (loginedUser.isTeacher() && leaveParams.isCharged()) {
					communicateList.add(new EtohShowModule(R.drawable.icon_moretools_leave,
							ModuleType.MODULE_QJSP.toString(), ModuleType.MODULE_QJSP, "请假审批"));
					communicateGridViewAdapter.notifyDataSetChanged(communicateList);
					communicateGridView.setOnItemClickListener(new EtohListViewItemClickListener(activity,
							getLoginedUser()));
				}
			}
		});
		leaveParamsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Result result) {
			}
		});
		leaveParamsTask.execute(new Params(getLoginedUser()));
	}

	@Override
	public void onBackPress() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(JxhdActivity.this, FrameMainActivity.class);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		startActivity(intent);
		return ;
	}

	@SuppressWarnings("unchecked")
	public void getUnReadMsgNum() {
		Object countInfo = CacheUtils.getObjectFromCache("latest.msg.count"
				+ getLoginedUser().getAccountId());
		if (countInfo != null) {
			Map<String, Integer> countInfoMap = (Map<String, Integer>) countInfo;
			msgGridViewAdapter.notifyDataSetChanged(countInfoMap);
		}
		Params params = new Params(getLoginedUser());
		GetUnReadMsgNumTask getUnReadMsgNumTask = new GetUnReadMsgNumTask(activity, false);
		getUnReadMsgNumTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				Map<String, Integer> countInfo = (Map<String, Integer>) result.getObject();
				msgGridViewAdapter.notifyDataSetChanged(countInfo);
				CacheUtils.setObjectToCache("latest.msg.count" + getLoginedUser().getAccountId(),
						countInfo);
			}
		});
		getUnReadMsgNumTask.execute(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ApplicationConfigHelper.isLoginedEdition(activity)) {
			newNumReceiver = new NewNumReceiver();
			ReceiverUtils.registerReceiver(activity, newNumReceiver, "broadcast_new_num");

			newShareReceiver = new NewShareReceiver();
			ReceiverUtils.registerReceiver(activity, newShareReceiver, "broadcast_new_share");

			getUnReadMsgNum();

			ClassShareModel cfh = ClassShareModel.instance(activity);
			final List<ClassShare> classShares = cfh.getClassShare(getLoginedUser().getUserId());
			if (!Validators.isEmpty(classShares)) {
				final String lastShareId = classShares.get(0).getId();

				new Thread() {
					public void run() {
						/*
						 * 发送socket消息
						 */
						MsgClient client = MsgClient.getInstance();
						client.sendMessage(null, null, new FromClientGetNewNumMessage());
						client.sendMessage(null, null, new FromClientGetNewShareMessage(lastShareId));
					};
				}.start();
			} else {
				new Thread() {
					public void run() {
						/*
						 * 发送socket消息
						 */
						MsgClient client = MsgClient.getInstance();
						client.sendMessage(null, null, new FromClientGetNewNumMessage());
					};
				}.start();
				newShare = 0;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ReceiverUtils.unregisterReceiver(activity, newNumReceiver);
		ReceiverUtils.unregisterReceiver(activity, newShareReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class NewNumReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_num")) {
				/*
				 * 广播消息后的操作
				 */
				Bundle bundle = intent.getExtras();
				newNum = bundle.getInt("new_num_count");
				communicateGridViewAdapter.notifyDataSetChanged(newNum, newShare);
			}
		}
	}

	class NewShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_share")) {
				/*
				 * 广播消息后的操作
				 */
				Bundle bundle = intent.getExtras();
				newShare = bundle.getInt("is_need_point");
				communicateGridViewAdapter.notifyDataSetChanged(newNum, newShare);
			}
		}
	}
}
