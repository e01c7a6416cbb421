/*
 * Shows the leave records returned for the logged-in user by GetParLeaveListTask, which is sent
 * only the user's Params. Every onResume rebinds a fresh adapter to the current list and fetches
 * again, so the list refreshes whenever the screen comes back into view. An empty result hides the
 * list and shows the no-message placeholder, while a failed fetch only shows the server message.
 */
package net.quatenex.szxy.nx.android.activity.exleave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.leave.ExLeaveListAdapter;
import net.quatenex.szxy.nx.android.asynctask.exleave.GetParLeaveListTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class ExLeaveListActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentArea)
    private ListView contentArea;
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    /**
     * Replaced by each successful fetch; it starts empty, so the first adapter has no rows.
     */
    List<ExLeave> exLeaveList = new ArrayList<ExLeave>();
    private ExLeaveListAdapter exLeaveListAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.par_ex_leave_list);
        initWidgits();
    }

    /**
     * Configures only the title bar; the data is loaded from onResume so it is reloaded on every
     * return.
     */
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
        title.setText("请假记录");

    }

    private void getExLeaveList() {
        GetParLeaveListTask getParLeaveListTask = new GetParLeaveListTask(this, true);
        getParLeaveListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The result object is cast to a list of ExLeave and passed to the adapter through
                // its notifyDataSetChanged overload.
                exLeaveList = (List<ExLeave>) result.getObject();
                if (exLeaveList.size() > 0) {
                    contentArea.setVisibility(View.VISIBLE);
                    noMsgLayout.setVisibility(View.GONE);
                    exLeaveListAdapter.notifyDataSetChanged(exLeaveList);
                } else {
                    contentArea.setVisibility(View.GONE);
                    noMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        getParLeaveListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                // On failure the list keeps its previous rows and only the message is shown.
                ToastUtils.displayTextShort(ExLeaveListActivity.this, result.getMessage());
            }
        });
        getParLeaveListTask.execute(new Params(getLoginedUser()));
    }

    @Override
    protected void onResume() {
        // Rebinding before the fetch keeps the last loaded rows on screen until the new reply
        // replaces them.
        exLeaveListAdapter = new ExLeaveListAdapter(this, exLeaveList);
        contentArea.setAdapter(exLeaveListAdapter);
        getExLeaveList();
        super.onResume();
    }

}
