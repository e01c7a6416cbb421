/*
 * Shows the accounts the signed-in user can switch to. onCreate sets the layout, configures the
 * title bar, then starts one ChoiceOtherAccountTask for the current user. Its success callback
 * fills the list through AccountListAdapter when accounts come back. An empty result or a failed
 * task shows the no-message layout instead.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.AccountListAdapter;
import net.quatenex.szxy.nx.android.asynctask.user.ChoiceOtherAccountTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 账号列表
 */
public class ChangeAccountActivity extends TitleBaseActivity {

    /**
     * accountListView and noMsgLayout2 are always set as a pair in the callbacks below, so after a
     * load exactly one of them is visible.
     */
    @InjectView(R.id.accountList)
    private ListView accountListView;
    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout2;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget runs, because initWidget works on the injected
        // views from this layout.
        setContentView(R.layout.change_account);
        initWidget();
        getAccountList();
    }

    private void initWidget() {
        rightBtn.setVisibility(View.GONE);
        title.setText("切换账号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

    }

    private void getAccountList() {
        // A new task is built on each call, and both callbacks are registered before execute so
        // neither outcome is missed.
        ChoiceOtherAccountTask choiceOtherAccountTask = new ChoiceOtherAccountTask(this, true);
        choiceOtherAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Result result) {
                // The raw cast relies on the task returning an ArrayList of LoginedUser as the
                // result object.
                ArrayList<LoginedUser> allUserArray = (ArrayList) result.getObject();
                // For example, three accounts make the list visible and hide the placeholder,
                // while zero accounts take the else branch.
                if (allUserArray.size() > 0) {
                    accountListView.setVisibility(View.VISIBLE);
                    noMsgLayout2.setVisibility(View.GONE);
                    setAdapter(allUserArray);
                } else {
                    accountListView.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }
            }
        });
        choiceOtherAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // A failure is shown exactly like an empty account list, with no message to the
                // user.
                accountListView.setVisibility(View.GONE);
                noMsgLayout2.setVisibility(View.VISIBLE);
            }
        });
        // The signed-in user is the only parameter the task receives.
        choiceOtherAccountTask.execute(new Params(getLoginedUser()));
    }

    private void setAdapter(ArrayList<LoginedUser> allUserArray) {
        AccountListAdapter accountListArray = new AccountListAdapter(this, allUserArray);
        accountListView.setAdapter(accountListArray);
    }
}
