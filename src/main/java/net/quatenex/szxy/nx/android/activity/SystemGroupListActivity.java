/*
 * Lists the logged-in user's chat conversations that belong to class system groups. The first time
 * an account opens the screen, a preference flag keyed by the account id is false. SystemGroupTask
 * then runs, and on success the groups are set up through SystemGroupModel and the flag is saved.
 * getSystemGroupList rebuilds the list by matching stored message lists against the group map. It
 * runs from initWidget, from the task's success callback and from onResume.
 */
package net.quatenex.szxy.nx.android.activity;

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
 * 班级群聊列表
 * 
 * 
 */
public class SystemGroupListActivity extends TitleBaseActivity
{
    /**
     * Intent extra key for an image URL passed to the list adapter; it stays null when the extra
     * is missing.
     */
    public static final String SHARE_SYSGROUP_IMAGE_URL = "share_sysgroup_imageUrl";

    @InjectView(R.id.title)
    private TextView title;

    /**
     * 返回按钮
     */
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    // 隐藏右侧按钮
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.contentList)
    private ListView contentList;

    private CommChatListAdapter commChatListAdapter;
    
    protected MsgListDaoAdapter msgListDaoAdapter;
    
    private String shareImageUrl = null;

    /**
     * Replaced with a new list on each refresh; the adapter receives the new list through
     * notifyDataSetChanged.
     */
    List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        msgListDaoAdapter = new MsgListDaoAdapter();
        shareImageUrl = getIntent().getStringExtra(SHARE_SYSGROUP_IMAGE_URL);
        initWidget();
    }

    private void initWidget()
    {
        rightBtn.setVisibility(View.GONE);

        // 标题
        title.setText("班级群聊");

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        // 点击返回 关闭当前窗口
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        commChatListAdapter = new CommChatListAdapter(this, systemGroupList, getLoginedUser(),shareImageUrl);
        contentList.setAdapter(commChatListAdapter);

        // The key ends with the account id, so each account on the device sets up its groups once.
        // Until the setup succeeds, the flag stays false.
        boolean isInit = (boolean) PreferenceModel.instance(this).getSystemProperties(
                "init.systemgroup.first.sign" + getLoginedUser().getAccountId(), false,
                Types.BOOLEAN);

        if (!isInit)
        {
            Params params = new Params(getLoginedUser());
            SystemGroupTask systemGroupTask = new SystemGroupTask(SystemGroupListActivity.this, false);
            systemGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
            {
                @Override
                public void successCallback(Result result)
                {
                    // The order matters: the groups are set up locally, then the flag is saved,
                    // then the list is rebuilt with the new groups.
                    SystemGroupModel.initSystemGroup(SystemGroupListActivity.this,getLoginedUser().getAccountId());
                    PreferenceModel.instance(SystemGroupListActivity.this).saveSystemProperties(
                            "init.systemgroup.first.sign" + getLoginedUser().getAccountId(), true,
                            Types.BOOLEAN);

                    getSystemGroupList();
                }
            });
            systemGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
            {

                @Override
                public void failCallback(Result result)
                {
                    // The flag stays false when setup fails, so the task runs again the next time
                    // the screen opens.
                    ToastUtils.displayTextShort(SystemGroupListActivity.this, "初始化班级群组失败，求重新登录");
                }
            });
            systemGroupTask.execute(params);
        }
        // Runs at once without waiting for the task, showing whatever groups are already stored. A
        // successful first setup rebuilds the list again.
        getSystemGroupList();
    }

    
    //更新系统群列表
    private void getSystemGroupList()
    {
        // Keeps only the message lists whose toId is a key of the system group map. Each match is
        // wrapped as MsgList4SystemGroup carrying the group's type, and the list order is kept.
        List<MsgList> msgLists = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());

        systemGroupList =  new ArrayList<MsgList4SystemGroup>();
        Map<String, SystemGroup> systemGroupMap = SystemGroupModel.getSystemGroup(this,getLoginedUser().getAccountId());

        Iterator<MsgList> iter =  msgLists.iterator();
        while (iter.hasNext())
        {
           MsgList msgList =  iter.next();
           // Conversations with ids not in the map are skipped, so an empty map gives an empty
           // list.
           if(systemGroupMap.containsKey(msgList.getToId()))
           {
              SystemGroup sg = systemGroupMap.get(msgList.getToId());
              MsgList4SystemGroup msg4Sg=new MsgList4SystemGroup(msgList);
              msg4Sg.setType(sg.getType());
              systemGroupList.add(msg4Sg);
              // Removes the matched entry from the loaded msgLists through the iterator, which
              // avoids a concurrent modification during the loop.
              iter.remove();
           }
        }
        
        // Uses the adapter's own overload that takes the new list.
        commChatListAdapter.notifyDataSetChanged(systemGroupList);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs after onCreate, so the list is built twice when the screen opens.
        // Later visits pick up newly stored messages.
        getSystemGroupList();
    }

}
