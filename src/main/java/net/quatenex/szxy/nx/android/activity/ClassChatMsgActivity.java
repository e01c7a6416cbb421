/*
 * Shows the logged-in user's chat conversation list, with system groups pinned above the others.
 * On first use for an account it runs SystemGroupTask to set up system groups, then loads the list
 * from MsgListDaoAdapter. The list is reloaded on resume and whenever the new-message broadcast
 * arrives. Deleting a row removes it from the screen at once, then clears the database rows and
 * media files on a worker thread. For a group, that worker also sends a group-exit message to the
 * server.
 */
package net.quatenex.szxy.nx.android.activity;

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
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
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

public class ClassChatMsgActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.contentList)
    private ListView contentList;

    private EtohChatListAdapter etohChatListAdapter;
    /**
     * Starts as an empty list handed to the adapter. refreshMsgList replaces it with a fresh
     * database list and passes the new reference to the adapter, and delMsgReally removes entries
     * from it.
     */
    private List<MsgList> msgLists = Collections.emptyList();
    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    protected MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private BroadcastReceiver newMessageReceiver;

    /**
     * Created during field initialisation on the thread that builds the activity, so the runnables
     * posted in delMsgReally change the list on that thread rather than on the worker.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);

        initWidgits();
    }

    private void initWidgits() {
    	// Any broadcast with the new-message action reloads the whole list. The receiver is
    	// unregistered in onDestroy.
    	newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMsgList();
            }
        };
        ReceiverUtils.registerReceiver(this, newMessageReceiver, "action.new.weixin.message");

        title.setText("班级群聊");

        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens FrameMainActivity instead of calling finish, so this activity stays
                // on the stack.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(ClassChatMsgActivity.this, FrameMainActivity.class);
                startActivity(intent);
            }
        });

        rightBtn.setVisibility(View.GONE);

        // Row deletions from the adapter come back through delMsg, which decides whether a
        // confirmation dialog is needed.
        etohChatListAdapter = new EtohChatListAdapter(this, msgLists, new EtohChatListAdapter.DelMshListener() {
            @Override
            public void deleteMsg(MsgList msgList) {
                ClassChatMsgActivity.this.delMsg(msgList);
            }
        }, getLoginedUser(), etohUserDaoAdapter);
        contentList.setAdapter(etohChatListAdapter);

        initChatList();

    }

    private void initChatList() {
        // The flag key has the account id appended, so each account runs the system-group setup
        // once. A missing key reads as false, which starts the task.
        boolean isInit = (Boolean) PreferenceModel.instance(this).getSystemProperties("init.systemgroup.first.sign" + getLoginedUser().getAccountId(), false, Types.BOOLEAN);
        if (!isInit) {
            Params params = new Params(getLoginedUser());
            SystemGroupTask systemGroupTask = new SystemGroupTask(this, false);
            systemGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    // 初始化系统群组
                    SystemGroupModel.initSystemGroup(ClassChatMsgActivity.this, getLoginedUser().getAccountId());
                    // Refreshing after initSystemGroup means the new system groups are known when
                    // getSystemGroupList splits the list.
                    refreshMsgList();
                    // The flag is saved only on success. After a failure it stays false, so the
                    // next visit runs the task again.
                    PreferenceModel.instance(ClassChatMsgActivity.this).saveSystemProperties("init.systemgroup.first.sign" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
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

    /**
     * A one-to-one chat is deleted without asking. A group needs confirmation, because deleting it
     * also leaves the group. Any other type is ignored.
     */
    public void delMsg(final MsgList m) {
        if (m.getToType() == ToType.USER.getValue()) {
            delMsgReally(m);
        } else if (m.getToType() == ToType.GROUP.getValue()) {
            AlertDialog dlg = new AlertDialog.Builder(this).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    delMsgReally(m);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setTitle(m.getName()).setMessage("确定要删除所有消息并退出该群组？").setCancelable(true).create();
            dlg.show();
        }
    }

    /**
     * Updates the screen first, then does database, file and network work off the main thread.
     */
    private void delMsgReally(final MsgList m) {
        // 界面上删除，再异步删除
        handler.post(new Runnable() {

            @Override
            public void run() {
                msgLists.remove(m);
                etohChatListAdapter.notifyDataSetChanged();
            }
        });

        // 起线程去删除消息
        new Thread(new Runnable() {

            @Override
            public void run() {
                msgListDaoAdapter.removeMsgListIfExists(m.getToId(), m.getToType(), m.getAccountId());

                // The details are read before their rows are deleted, because the loop below needs
                // their stored file paths.
                List<MsgDetail> msgDetailList = msgDetailDaoAdapter.getMsgDetails(m.getAccountId(), m.getToType(), m.getToId());
                msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(m.getAccountId(), m.getToType(), m.getToId());

                // 删除图片和语音文件
                for (MsgDetail msgDetail : msgDetailList) {
                    // An image's path is its content. A voice message's path is its content
                    // object, cast to String.
                    if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                        FileUtils.deleteDrawable(msgDetail.getContent());
                    } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                        FileUtils.deleteVoice((String) msgDetail.getContentObj());
                    }
                }

                // 通知服务器，该用户退出群组
                if (ToType.GROUP.getValue() == m.getToType()) {
                    // Only group conversations notify the server. One-to-one chats are removed
                    // locally only.
                    MsgClient.getInstance().sendMessage(null, null, new GroupExitMessage(m.getToId(), getLoginedUser().getAccountId()));
                }
            }
        }).start();
    }

    /**
     * Reloads the conversations from the database, moves the system-group entries to the front,
     * and sorts the rest by modification time.
     */
    public void refreshMsgList() {
        msgLists = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());

        List<MsgList> msgLists = new ArrayList<MsgList>();
        // This call removes the system-group entries from this.msgLists. It must run before the
        // sort so that only ordinary chats get sorted.
        List<MsgList4SystemGroup> systemGroupList = getSystemGroupList(this.msgLists);
        // Sorts newest first: modify times 3, 1, 2 come out as 3, 2, 1. System groups keep the
        // order in which they were found.
        Collections.sort(this.msgLists, new Comparator<MsgList>() {

            @Override
            public int compare(MsgList object1, MsgList object2) {
                return object2.getModifyTime().compareTo(object1.getModifyTime());
            }

        });
        // 保持系统群在第一位
        this.msgLists.addAll(0, systemGroupList);
        // The adapter receives the new list reference because this.msgLists was reassigned above.
        etohChatListAdapter.notifyDataSetChanged(this.msgLists);
    }

    /**
     * Splits the given list in place. Each entry whose toId is a key in the account's system-group
     * map is wrapped with that group's type, moved into the returned list, and removed from the
     * input through the iterator.
     */
    public List<MsgList4SystemGroup> getSystemGroupList(List<MsgList> msgLists) {
        List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();

        Map<String, SystemGroup> systemGroupMap = SystemGroupModel.getSystemGroup(this, getLoginedUser().getAccountId());

        Iterator<MsgList> iter = msgLists.iterator();
        while (iter.hasNext()) {
            MsgList msgList = iter.next();
            if (systemGroupMap.containsKey(msgList.getToId())) {
                SystemGroup sg = systemGroupMap.get(msgList.getToId());

                MsgList4SystemGroup msg4Sg = new MsgList4SystemGroup(msgList);
                msg4Sg.setType(sg.getType());

                systemGroupList.add(msg4Sg);

                iter.remove();
            }
        }

        return systemGroupList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume reloads the list every time, so on first start it also runs after the load
        // triggered in onCreate.
        refreshMsgList();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ReceiverUtils.unregisterReceiver(this, newMessageReceiver);
	}
}
