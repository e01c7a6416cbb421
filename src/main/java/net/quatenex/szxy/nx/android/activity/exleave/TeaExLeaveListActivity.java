/*
 * Shows a teacher's leave requests in two tabs, pending and handled, and loads each tab's list
 * from the server through GetTeaLeaveListTask using an approval-result filter. The filter string
 * and the isWaitApp flag are shared by the two tab click handlers and onResume, so coming back to
 * the screen reloads whichever tab was last selected. onResume rebuilds the adapter before it
 * starts a request, so the adapter exists before any success callback can notify it. Each
 * successful result replaces the list and shows either the ListView or the empty-state layout.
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
import net.quatenex.szxy.nx.android.asynctask.exleave.GetTeaLeaveListTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class TeaExLeaveListActivity extends BaseActivity {

    @InjectView(R.id.waitApp)
    private TextView waitApp;
    @InjectView(R.id.haveApp)
    private TextView haveApp;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.contentArea)
    private ListView contentList;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;
    /**
     * Replaced as a whole by each successful result, and handed to the new adapter built in
     * onResume.
     */
    List<ExLeave> exLeaveList = new ArrayList<ExLeave>();
    private ExLeaveListAdapter exLeaveListAdapter;
    // 待审批的值
    private String approveResult = "0";
    // 待审批标识
    private boolean isWaitApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_ex_leave_list);
        initWidgits();
    }

    @SuppressLint("UseSparseArrays")
    private void initWidgits() {
        // Only the return button is shown in the title bar; it goes through onBackPress so the
        // screen closes with the shared exit animation.
        this.returnBtn.setVisibility(View.VISIBLE);
        this.rightBtn.setVisibility(View.GONE);
        this.returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        this.title.setText("审批");
        // The pending tab starts highlighted, to match the initial isWaitApp of true and the
        // filter "0".
        this.waitApp.setBackgroundResource(R.drawable.bg_nav_contacts);
        this.waitApp.setTextColor(getResources().getColor(R.color.color_tab_text_sel));
        this.waitApp.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TeaExLeaveListActivity.this.waitApp.setBackgroundResource(R.drawable.bg_nav_contacts);
                TeaExLeaveListActivity.this.waitApp.setTextColor(getResources().getColor(R.color.color_tab_text_sel));
                TeaExLeaveListActivity.this.haveApp.setBackgroundResource(R.color.color_white);
                TeaExLeaveListActivity.this.haveApp.setTextColor(getResources().getColor(R.color.approve_list));
                // The list is reloaded only when switching over from the other tab; tapping the
                // tab that is already selected just restyles it and sends no request.
                if(!TeaExLeaveListActivity.this.isWaitApp ){
                    TeaExLeaveListActivity.this.approveResult = "0";
                    TeaExLeaveListActivity.this.getExLeaveList(approveResult);
                }
                TeaExLeaveListActivity.this.isWaitApp = true;
            }
        });
        this.haveApp.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TeaExLeaveListActivity.this.haveApp.setBackgroundResource(R.drawable.bg_nav_contacts);
                TeaExLeaveListActivity.this.haveApp.setTextColor(getResources().getColor(R.color.color_tab_text_sel));
                TeaExLeaveListActivity.this.waitApp.setBackgroundResource(R.color.color_white);
                TeaExLeaveListActivity.this.waitApp.setTextColor(getResources().getColor(R.color.approve_list));
                // This mirrors the pending tab: from the pending tab (isWaitApp true), a tap sets
                // the filter to "1,2" and fetches, and further taps on this tab send nothing.
                if(TeaExLeaveListActivity.this.isWaitApp ){
                    TeaExLeaveListActivity.this.approveResult = "1,2";
                    TeaExLeaveListActivity.this.getExLeaveList(approveResult);
                }
                TeaExLeaveListActivity.this.isWaitApp = false;
            }
        });
    }
    
    /**
     * Builds one task for the given filter, attaches the success and failure callbacks, and runs
     * it with the logged-in user as its parameters.
     */
    private void getExLeaveList(String approveResult) {
        GetTeaLeaveListTask getTeaLeaveListTask = new GetTeaLeaveListTask(this, true,approveResult);
        getTeaLeaveListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                // On an empty list the adapter is not notified, so it keeps its previous items
                // while the ListView is hidden behind noMsgLayout.
                exLeaveList = (List<ExLeave>) result.getObject();
                if(exLeaveList.size() > 0){
                    contentList.setVisibility(View.VISIBLE);
                    noMsgLayout.setVisibility(View.GONE);
                    exLeaveListAdapter.notifyDataSetChanged(exLeaveList);
                }else{
                    contentList.setVisibility(View.GONE);
                    noMsgLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        getTeaLeaveListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                // A failure only shows the server message as a short toast and leaves the list and
                // its visibility as they were.
                ToastUtils.displayTextShort(TeaExLeaveListActivity.this, result.getMessage());
            }
        });
        getTeaLeaveListTask.execute(new Params(getLoginedUser()));
    }
    @Override
    protected void onResume() {
        // A fresh adapter is bound on every resume, and then the current tab's filter is fetched
        // again.
        exLeaveListAdapter = new ExLeaveListAdapter(this,exLeaveList);
        contentList.setAdapter(exLeaveListAdapter);
        getExLeaveList(approveResult);
        super.onResume();
    }
    
}
