/*
 * Lists the chat conversations that belong to the user's class system groups. On the first open
 * for an account and class, a SystemGroupTask runs. On success, SystemGroupModel.initSystemGroup
 * sets up the groups and a preference flag records that this was done, so later opens go straight
 * to the listing. getSystemGroupList reads the locally stored message lists, keeps those whose
 * target id is a known system group and hands them to CommChatListAdapter.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.frame.CommChatListAdapter;
import net.quatenex.szxy.nx.android.asynctask.clazz.SystemGroupTask;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.MsgList4SystemGroup;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.SystemGroup;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 班级群聊消息列表界面 .
 *
 */
public class SystemGroupListActivity extends TitleBaseActivity {
	
	/**
	 * Intent extra key for an image URL; the value read from it is passed to the list adapter.
	 */
	public static final String SHARE_SYSGROUP_IMAGE_URL = "share_sysgroup_imageUrl";

	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private	Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.contentList)
	private ListView contentList;
	
	private CommChatListAdapter commChatListAdapter;
	
	protected MsgListDaoAdapter msgListDaoAdapter;
	
	/** 分享到的图片 */
	private String shareImageUrl = null;
	
	List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		msgListDaoAdapter = new MsgListDaoAdapter();
		shareImageUrl = getIntent().getStringExtra(SHARE_SYSGROUP_IMAGE_URL);
		initWidget();
	}
	

	/**
	 * 初始化.
	 */
	private void initWidget() {
		rightBtn.setVisibility(View.GONE);
		
		title.setText("班级群聊");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				onBackPress();
			}
		});
		
		// The adapter is created with the still-empty list. getSystemGroupList later replaces the
		// field with a new list and passes that list to the adapter explicitly.
		this.commChatListAdapter = new CommChatListAdapter(this, this.systemGroupList, getLoginedUser(), shareImageUrl);
		this.contentList.setAdapter(commChatListAdapter);
		
		//是否已经初始化过
		boolean needExecuteInit = (Boolean) PreferenceModel.instance(this).getSystemProperties("init.systemgroup.first.sign"
				+ getLoginedUser().getAccountId() +  getLoginedUser().getClassId(), false, Types.BOOLEAN);
        // The flag is stored under a key built from the account id and the class id, so each
        // account and class pair is initialised once. It reads false until the success callback
        // below saves true.
        if(!needExecuteInit) {
        	 Params params = new Params(getLoginedUser());
			 SystemGroupTask task = new SystemGroupTask(this, false);
			 task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				
				@Override
				public void successCallback(final Result result) {
					//初始化班级群组讨论组
					SystemGroupModel.initSystemGroup(SystemGroupListActivity.this, getLoginedUser().getAccountId());
					//初始化过了，置个标志
					PreferenceModel preferenceModel = PreferenceModel.instance(SystemGroupListActivity.this);
					// The flag is saved only on success, so after a failure it stays unset and the
					// next open runs the task again.
					preferenceModel.saveSystemProperties("init.systemgroup.first.sign" + getLoginedUser().getAccountId() +  getLoginedUser().getClassId(), true, Types.BOOLEAN);
					getSystemGroupList();
				}
			});
			 task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					
					@Override
					public void failCallback(final Result result) {
						// On this failure path the group list is not loaded at all; only the toast
						// is shown.
						ToastUtils.displayTextShort(SystemGroupListActivity.this, "初始化班级群组失败，求重新登录");
					}
				});
			 task.execute(params);
        }else {
        	//已经初始化过，获取最新的班级群组列表
        	getSystemGroupList();
        }
	}
	
	/**
	 * 获取系统班级讨论组列表
	 */
	private void getSystemGroupList(){
		//第一步，获取缓存的消息列表-cache
		List<MsgList> localCachedMsgList = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());
		//第二步，过滤消息，拿到属于系统群组的消息列表-filter
		this.systemGroupList = new ArrayList<MsgList4SystemGroup>();
		// Maps group id to SystemGroup. A message list counts as a group chat when its toId is a
		// key: with keys "g1" and "g2", lists aimed at "g1" or "g2" are kept and tagged with their
		// group's type, and all others are skipped.
		Map<String, SystemGroup> systemGroupMap = SystemGroupModel.getSystemGroup(this, getLoginedUser().getAccountId());//拿到缓存的系统班级信息
		// An explicit Iterator is used so a matched entry can be removed during the loop without a
		// ConcurrentModificationException.
		for(final Iterator<MsgList> it = localCachedMsgList.iterator(); it.hasNext();) {
			MsgList msgList = it.next();
			if(systemGroupMap.containsKey(msgList.getToId())) {
				SystemGroup systemGroup = systemGroupMap.get(msgList.getToId());
				MsgList4SystemGroup _msgList4SystemGroup = new MsgList4SystemGroup(msgList);
				_msgList4SystemGroup.setType(systemGroup.getType());//消息列表数据
				
				systemGroupList.add(_msgList4SystemGroup);
				it.remove();//同时将匹配的元素剔除，以避免在普通会话列表出现
			}
		}
		//第三步，通知刷新消息列表
		commChatListAdapter.notifyDataSetChanged(systemGroupList);
	}
	
	/**
	 * Android calls this after onCreate and on every return to the screen, so the list is rebuilt
	 * from the local store each time it becomes visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getSystemGroupList();
	}
}
