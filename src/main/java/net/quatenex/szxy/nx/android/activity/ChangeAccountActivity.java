/*
 * Lists the accounts the logged-in user can switch to. onCreate sets the layout and the title bar,
 * then, if the network is available, runs ChoiceOtherAccountTask. On success with a non-empty
 * list, the ListView is filled through AccountListAdapter. An empty list, a failure or a null
 * result hides the list and shows noMsgLayout2. Without a network only a toast appears.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.AccountListAdapter;
import net.quatenex.szxy.nx.android.asynctask.user.ChoiceOtherAccountTask;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 类描述：更换账号的页面
 *
 */
public class ChangeAccountActivity extends TitleBaseActivity
{
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;

    // 列表数据需要的
    @InjectView(R.id.accountList)
    private ListView accountListView;

    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout2;

    // 加载用户账号的列表数据
    private ArrayList<LoginUser> userList = new ArrayList<LoginUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_account);

        initWidget();
        getAccountList();
    }

    private void initWidget() {

        rightBtn.setVisibility(View.GONE);
        title.setText("切换帐号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回到上一页面
                ChangeAccountActivity.this.finish();
                // Calling overridePendingTransition right after finish replaces the default close
                // animation with a slide-in-left, push-out-right pair.
                ChangeAccountActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    /*
     * 获取切换帐号列表的信息
     */
    private void getAccountList() {
        Params params = new Params(getLoginedUser());
        // With no network only the toast shows; the list and the empty-state layout keep whatever
        // visibility the layout file gave them.
        if (!ContextUtils.hasNetwork(ChangeAccountActivity.this)) {
            ToastUtils.displayTextShort(this, "请确认网络");
        } else {
            ChoiceOtherAccountTask choiceOtherAccountTask = new ChoiceOtherAccountTask(this, true);
            choiceOtherAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {

                    // The unchecked cast assumes the task put an ArrayList of LoginUser in the
                    // Result; the size() call below also needs it to be non-null.
                    userList = (ArrayList<LoginUser>) result.getObject();
                    // 如果已经登陆的用户的List集合大于0的话
                    if (userList.size() > 0) {
                        // 把列表数据显示出来
                        accountListView.setVisibility(View.VISIBLE);
                        // 没有数据的提示去掉
                        noMsgLayout2.setVisibility(View.GONE);
                        // 为列表设置adapter
                        setAdapter(userList);
                    } else {
                        accountListView.setVisibility(View.GONE);
                        noMsgLayout2.setVisibility(View.VISIBLE);
                    }
                }
            });
            choiceOtherAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Result result) {
                    // 把列表数据隐藏起来
                    accountListView.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }
            });

            // A null task result is treated the same as an empty list or a failure: the list is
            // hidden and the empty message is shown.
            choiceOtherAccountTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

                @Override
                public void resultNullCallback() {
                    accountListView.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);

                }
            });
            // All three callbacks are set before execute, so each possible outcome has a handler
            // when the task completes.
            choiceOtherAccountTask.execute(params);
        }
    }

    // 向列表填充数据
    private void setAdapter(ArrayList<LoginUser> list) {
        // A new adapter is built on each call and replaces any adapter already set on the list.
        AccountListAdapter accountListAdapter = new AccountListAdapter(this, list);
        accountListView.setAdapter(accountListAdapter);
    }
}
