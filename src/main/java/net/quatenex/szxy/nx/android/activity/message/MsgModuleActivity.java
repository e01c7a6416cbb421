/*
 * Shows a list of message modules for the logged-in user, filled in with the latest messages
 * fetched in the background. On creation it sets the shared list layout, builds the adapter from
 * the user's show modules and a still-empty message list, and then starts the fetch. When the
 * fetch succeeds, the adapter is handed the new list. The title bar's back action closes the
 * screen with a slide-out animation.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.LatestMsgTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.MsgShowModuleResource;

public class MsgModuleActivity extends TitleBaseActivity {

    //最新消息list
    private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();

    //消息列表
    @InjectView(R.id.contentList)
    private ListView msgListView;

    //展示模块
    private List<EtohShowModule> msgShowModules;

    private ContentAreaAdapter contentAreaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        // Runs after setContentView because it uses msgListView, which is bound from an id in that
        // layout.
        initWidgets();
    }

    @Override
    protected TitleBarWraper initTitle() {
        TitleBarWraper titleBarWraper = new TitleBarWraper("教师说", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish() comes first and the transition is set right after, so the closing
                // screen slides out to the right.
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }

        });

        return titleBarWraper;
    }

    private void initWidgets() {
        msgShowModules = MsgShowModuleResource.getTeaShow(getLoginedUser());
        // The adapter receives the current (empty) list reference here; later results reach it
        // only through notifyDataSetChanged.
        contentAreaAdapter = new ContentAreaAdapter(MsgModuleActivity.this, msgShowModules, latestMsgList, getLoginedUser());
        msgListView.setAdapter(contentAreaAdapter);
        // The fetch starts last, so the adapter is already attached when the success callback
        // runs.
        getLatestMsgList();
    }

    /**
     * 最新消息获取
     */
    public void getLatestMsgList() {
        Params params = new Params(getLoginedUser());
        LatestMsgTask latestMsgTask = new LatestMsgTask(this, true);
        latestMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings({ "unchecked" })
            @Override
            public void successCallback(Result result) {
                // Unchecked cast: this relies on the task putting a List of MessageDto into the
                // result object.
                List<MessageDto> resultMsg = (List<MessageDto>) result.getObject();
                latestMsgList = resultMsg;
                // Both the modules and the new list are passed in, because the adapter still holds
                // the old list reference.
                contentAreaAdapter.notifyDataSetChanged(msgShowModules, latestMsgList);
            }
        });
        // Runs asynchronously. Only a success callback is set, so on failure the list keeps what
        // it had.
        latestMsgTask.execute(params);
    }
}
