/*
 * Lists the teacher's message modules, each with its latest message and unread count. initWidgets
 * builds the module list for the logged-in user, reads the cached unread counts and binds a
 * ContentAreaAdapter, then getLatestMsgList runs LatestMsgTask. onResume calls getLatestMsgList
 * again, so both a fresh start and every return to the screen request new data. The title bar
 * comes from TitleBaseActivity through initTitle.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.LatestMsgTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.MsgShowModuleResource;
import net.quatenex.szxy.nx.android.util.CacheUtils;

public class TeaSaidForTeacherActivity extends TitleBaseActivity {
    @InjectView(R.id.contentList)
    private ListView msgListView;

    private ContentAreaAdapter contentAreaAdapter;

    /**
     * Computed once in initWidgets from the logged-in user. Every refresh passes this same list
     * back to the adapter.
     */
    private List<EtohShowModule> msgShowModules;

    private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_said_teacher_list);
        initWidgets();
    }

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("教师说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
    }

    private void initWidgets() {
        msgShowModules = MsgShowModuleResource.getTeaShow(getLoginedUser());

        // Unread counts are read from the cache under "latest.msg.count" plus the account id. With
        // no entry an empty map is used, so the list still shows, just without counts.
        Object obs = CacheUtils.getObjectFromCache("latest.msg.count"
                + getLoginedUser().getAccountId());
        Map<String, Integer> msgUnreadCount = new HashMap<String, Integer>();
        if (obs != null) {
            msgUnreadCount = (Map<String, Integer>) obs;
        }
        contentAreaAdapter = new ContentAreaAdapter(this, msgShowModules,
                latestMsgList, msgUnreadCount);
        msgListView.setAdapter(contentAreaAdapter);

        getLatestMsgList();
    }

    public void getLatestMsgList() {
        Params params = new Params(getLoginedUser());
        LatestMsgTask latestMsgTask = new LatestMsgTask(TeaSaidForTeacherActivity.this, false);
        latestMsgTask
                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        List<MessageDto> resultMsg = (List<MessageDto>) result
                                .getObject();
                        // Reassigning the field does not reach the adapter, which still holds the
                        // list it was built with. That is why the new list is passed to it
                        // explicitly.
                        latestMsgList = resultMsg;
                        contentAreaAdapter.notifyDataSetChanged(msgShowModules,
                                latestMsgList);
                    }
                });
        latestMsgTask.execute(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLatestMsgList();
    }
}
