/*
 * Shows the logged-in user's conversation list for class group chat, with system-group
 * conversations pinned first and the rest ordered newest first. On first entry for an account and
 * class pair, SystemGroupTask sets up the system groups, and a preference flag records success.
 * After that, loads read the local database directly. A broadcast receiver, registered when the
 * views are set up and unregistered in onDestroy, reloads the list whenever a new message arrives.
 * Deleting a conversation updates the list on the UI thread. Its rows and media files are then
 * removed on a background thread, and for groups an exit message is sent.
 */
package net.quatenex.szxy.nx.android.activity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.frame.EtohChatListAdapter;
import net.quatenex.szxy.nx.android.asynctask.clazz.SystemGroupTask;
import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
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
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;

/**
 * 
 * 班级群聊
 *
 */
public class ClassChatMsgActivity extends BaseActivity {
	
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.contentList)
    private ListView contentList;
    
	/**
	 * Starts as the immutable empty list so the adapter can be built before any data loads.
	 * refreshMsgList replaces this reference with a fresh list from the database rather than
	 * filling this one.
	 */
	private List<MsgList> msgLists = Collections.emptyList();
	protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	protected MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	protected Handler handler = new Handler();
	private BroadcastReceiver newMessageReceiver;
	
	private EtohChatListAdapter etohChatListAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        
        initWidgits();
    }
    
    private void initWidgits() {
    	newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshMsgList();
			}
		};
		// The receiver only calls refreshMsgList, so every new-message broadcast reloads the whole
		// list from the database. The matching unregister happens in onDestroy.
		ReceiverUtils.registerReceiver(this, newMessageReceiver, "action.new.weixin.message");
    	title.setText("班级群聊");
    	returnBtn.setVisibility(View.VISIBLE);
    	returnBtn.setVisibility(View.VISIBLE);
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    onBackPress();
			}
		});
    	
    	rightBtn.setVisibility(View.GONE);
    	
    	// The adapter's delete callback goes through delMsg, so group conversations get a
    	// confirmation dialog before anything is removed.
    	etohChatListAdapter = new EtohChatListAdapter(this, msgLists, new EtohChatListAdapter.DelMshListener() {
			@Override
			public void deleteMsg(MsgList msgList) {
				delMsg(msgList);
			}
		}, getLoginedUser(), etohUserDaoAdapter);
    	
    	contentList.setAdapter(etohChatListAdapter);
    	initChatList();
    }

    
    
    
    
    private void initChatList() {
    	// The flag key joins the account id and the class id, so each account and class pair gets
    	// one initialisation. It defaults to false when never saved.
    	final boolean initedFirstFlag = (Boolean) PreferenceModel.instance(this).getSystemProperties("init.systemgroup.first.sign" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), false, Types.BOOLEAN);
    	if (!initedFirstFlag) {
    		Params params = new Params(getLoginedUser());
    		SystemGroupTask systemGroupTask = new SystemGroupTask(this, false);
    		systemGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// The flag is saved only after the system groups are initialised and the list
					// refreshed. On failure it stays false, and the task runs again the next time
					// this screen is created.
					SystemGroupModel.initSystemGroup(ClassChatMsgActivity.this, getLoginedUser().getAccountId());
					refreshMsgList();
					PreferenceModel.instance(ClassChatMsgActivity.this).saveSystemProperties("init.systemgroup.first.sign" + getLoginedUser().getAccountId() + getLoginedUser().getClassId(), true, Types.BOOLEAN);
				}
			});
    		systemGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(ClassChatMsgActivity.this, "初始化班级群组失败");
				}
			});
    		systemGroupTask.execute(params);
    	} else {
    		refreshMsgList();
    	}
    }
    
    public void delMsg(final MsgList msgList) {
		// One-to-one conversations are deleted at once, while group conversations ask first
		// because deleting also leaves the group. A toType matching neither value does nothing.
		if (msgList.getToType() == ToType.USER.getValue()) {
			delMsgReally(msgList);
		} else if (msgList.getToType() == ToType.GROUP.getValue()) {
			new AlertDialog.Builder(this)
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									delMsgReally(msgList);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setTitle(msgList.getName())
					.setMessage("确定要删除所有消息并退出该群组？")
					.setCancelable(true)
					.create().show();
		}
	}
    
    private void delMsgReally(final MsgList msgList) {
	    // The in-memory removal is posted to a Handler created on the activity's thread, so the
	    // adapter change runs on the UI thread and not on the worker thread started below.
	    handler.post(new Runnable() {
	        public void run() {
	        	msgLists.remove(msgList);
	        	etohChatListAdapter.notifyDataSetChanged();
	        }
	    });

	    new Thread(new Runnable() {
			@Override
			public void run() {
				 msgListDaoAdapter.removeMsgListIfExists(msgList.getToId(), msgList.getToType(), msgList.getAccountId());
		         // The details are read before the rows are deleted because their contents hold
		         // the image and voice file references that are deleted in the loop that follows.
		         List<MsgDetail> details = msgDetailDaoAdapter.getMsgDetails(msgList.getAccountId(), msgList.getToType(), msgList.getToId());
		         msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(msgList.getAccountId(), msgList.getToType(), msgList.getToId());
		         for (MsgDetail detail : details) {
		        	 if (MsgType.IMAGE.getValue() == detail.getMsgType()) {
		 	        	FileUtils.deleteDrawable(detail.getContent());
		 	        } else if (MsgType.VOICE.getValue() == detail.getMsgType()) {
		 	        	FileUtils.deleteVoice((String) detail.getContentObj());
		 	 		}
		         }
		        if (ToType.GROUP.getValue() == msgList.getToType()) {
		        	// Only group conversations send an exit message, matching the dialog text that
		        	// deleting a group also leaves it.
		        	MsgClient.getInstance().sendMessage(null, null, new GroupExitMessage(msgList.getToId(), getLoginedUser().getAccountId()));
		        }
			}
	    }).start();
    }
    

    public void refreshMsgList() {
    	msgLists = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());
    	List<MsgList> result = new ArrayList<MsgList>();
    	// This call removes the system-group entries from msgLists as a side effect, so the sort
    	// below orders only the ordinary conversations.
    	List<MsgList4SystemGroup> msgList4SystemGroup = getSystemGroupList(msgLists);
    	Collections.sort(msgLists, new Comparator<MsgList>() {
			@Override
			public int compare(MsgList lhs, MsgList rhs) {
				// Comparing rhs against lhs reverses the natural order. For example, modify times
				// 5 and 9 sort as 9 then 5.
				return rhs.getModifyTime().compareTo(lhs.getModifyTime());
			}
    		
    	}); //按时间降序排序
    	// System-group entries are inserted at the head in the order the database returned them;
    	// they are not time-sorted.
    	msgLists.addAll(0, msgList4SystemGroup);
    	etohChatListAdapter.notifyDataSetChanged(msgLists);
    }
    
    public List<MsgList4SystemGroup> getSystemGroupList(List<MsgList> msgListsArg) {
    	List<MsgList4SystemGroup> result = new ArrayList<MsgList4SystemGroup>();
    	// The map is keyed by conversation target id. A conversation is treated as a system group
    	// exactly when its toId is a key.
    	Map<String, SystemGroup> map = SystemGroupModel.getSystemGroup(ClassChatMsgActivity.this, getLoginedUser().getAccountId());
		Iterator<MsgList> iterator = msgListsArg.iterator();
		while (iterator.hasNext()) {
			MsgList msgList = iterator.next();
			if (map.containsKey(msgList.getToId())) {
				SystemGroup systemGroup = map.get(msgList.getToId());
				MsgList4SystemGroup msgList4SystemGroup = new MsgList4SystemGroup(msgList);
				msgList4SystemGroup.setType(systemGroup.getType());
				result.add(msgList4SystemGroup); //如果有放入系统群组的然后在移除掉，防止重复
				// Removing through the iterator avoids a ConcurrentModificationException, and it
				// requires msgListsArg to be a modifiable list.
				iterator.remove();
			}
		}
		return result;
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made while another screen was in front, such
		// as messages read or sent inside a chat.
		refreshMsgList();
	}

    @Override
    protected void onDestroy() {
	    super.onDestroy();
	    
	    ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
    }
}
