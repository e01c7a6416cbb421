/*
 * Lists education news items fetched from the server. ColumnListTask is started in onCreate with
 * the EDU_NEWS column type and the logged-in user, and its success callback hands the resulting
 * list to setAdapter. setAdapter shows either the empty-state layout or the list with a fresh
 * adapter. The title bar comes from TitleBaseActivity through initTitle, whose back action closes
 * the screen with a slide-out animation.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.EduNewsListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.ColumnListTask;
import net.quatenex.szxy.nx.android.entity.EduNews;
import net.quatenex.szxy.nx.android.enums.ColumnTypeSxEnum;

public class EduNewsActivity extends TitleBaseActivity {

    @InjectView(R.id.listLayout)
    private LinearLayout listLayout;
    @InjectView(R.id.contentList)
    private ListView newsListView;
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        initWidget();
    }

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("教育新闻", new View.OnClickListener() {
            public void onClick(View v) {
                EduNewsActivity.this.finish();
                EduNewsActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    private void initWidget() {
        // The gray background is set on the container so it shows behind the divider-less rows.
        listLayout.setBackgroundResource(R.color.color_gray);
        ColumnListTask columnListTask = new ColumnListTask(EduNewsActivity.this, ColumnTypeSxEnum.EDU_NEWS.getValue());
        columnListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The task's result value is assumed to be an ArrayList of EduNews. The list is
                // only filled when this success callback runs.
                ArrayList<EduNews> itemList = (ArrayList<EduNews>)result.getValue();
                setAdapter(itemList);
            }
        });
        columnListTask.execute(getLoginedUser());
    }

    private void setAdapter(ArrayList<EduNews> itemList) {
        // An empty result hides the ListView and shows the no-message layout. A non-empty one does
        // the reverse.
        if (itemList.size() == 0) {
            newsListView.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        } else {
            // Divider height 0 removes the lines between rows.
            newsListView.setDividerHeight(0);
            newsListView.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
            EduNewsListViewAdapter eduNewsListViewAdapter = new EduNewsListViewAdapter(EduNewsActivity.this, itemList);
            newsListView.setAdapter(eduNewsListViewAdapter);
        }
    }

}
