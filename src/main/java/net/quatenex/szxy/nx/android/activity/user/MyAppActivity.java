/*
 * Shows the user's application list in a grid. The column list is read from the "cp.apps" cache,
 * or fetched once with GetEtohColumnMapTask and then cached. setOrderedAppList rebuilds
 * orderedAppList, the list given to the grid adapter, according to edition and user role.
 * Non-teachers are filtered by the service ids in serviceId. When that id is empty, the user info
 * is fetched first and the grid is updated from that callback.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.AccountListAdapter;
import net.quatenex.szxy.nx.android.adapter.frame.EtohWdyyGridViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.asynctask.login.GetLoginUserInfoTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyGridView;

/**
 * 我的应用
 */
public class MyAppActivity extends TitleBaseActivity {

    @InjectView(R.id.wdyyGridView)
    private MyGridView wdyyGridView;
    @InjectView(R.id.noYYlayout)
    private RelativeLayout noYYlayout;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;
    private EtohWdyyGridViewAdapter etohWdyyGridViewAdapter;
    /**
     * orderedAppList is the list passed to the adapter in initWidget. It is refilled in place and
     * followed by notifyDataSetChanged, so it must not be replaced by a new list.
     */
    List<Column> orderedAppList = new ArrayList<Column>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_application);
        initWidget();
        setWdyyList();
    }

    private void initWidget() {
        rightBtn.setVisibility(View.GONE);
        title.setText("我的应用");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // The adapter is created with an empty list before any data loads. Later fills mutate that
        // same list.
        etohWdyyGridViewAdapter = new EtohWdyyGridViewAdapter(MyAppActivity.this, orderedAppList, getLoginedUser());
        wdyyGridView.setAdapter(etohWdyyGridViewAdapter);
    }

    public void setWdyyList() {
        @SuppressWarnings("unchecked")
        List<Column> wdyyList = (List<Column>) CacheUtils.getObjectFromCache("cp.apps");
        // Only a missing or empty cached list triggers the network request.
        if (!Validators.isEmpty(wdyyList)) {
            setOrderedAppList(wdyyList);
        } else {
            // The request uses the enum's getStringValue, while the returned map is read below by
            // getValue.
            GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(this, false, ColumnTypeEnum.APP_THIRD_PART_APP.getStringValue());
            getEtohColumnMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Result result) {
                    Map<String, List<Column>> map = (Map<String, List<Column>>) result.getObject();
                    List<Column> wdyyList = map.get(ColumnTypeEnum.APP_THIRD_PART_APP.getValue());
                    // The fetched list is cached before ordering, so the next call to setWdyyList
                    // takes the cache branch.
                    CacheUtils.setObjectToCache("cp.apps", wdyyList);

                    setOrderedAppList(wdyyList);
                }
            });
            getEtohColumnMapTask.execute(new Params(getLoginedUser()));
        }
    }

    @SuppressWarnings("unchecked")
    private void setOrderedAppList(List<Column> wdyyList) {
        // Clearing first prevents duplicate entries when the list is rebuilt.
        orderedAppList.clear();
        if (ApplicationConfigHelper.isLoginedEdition(this)) {
            String serviceId = getLoginedUser().getServiceId();
            if (getLoginedUser().isTeacher()) {
                // In the logged-in edition teachers get every column unfiltered.
                orderedAppList.addAll(wdyyList);

                // Nursery-related teachers get one extra column with content "hbb", appended after
                // the fetched columns.
                if (getLoginedUser().isAboutNursery()) {
                    Column column = new Column();
                    column.setContent("hbb");
                    column.setSource("宁夏和宝贝");
                    orderedAppList.add(column);
                }
            } else {
                // An empty serviceId leads to a user-info fetch, and filtering waits for that
                // callback.
                if (Validators.isEmpty(serviceId)) {
                    GetLoginUserInfoTask getLoginUserInfoTask = new GetLoginUserInfoTask(this, false);
                    getLoginUserInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result r) {
                            LoginedUser user = (LoginedUser) r.getObject();
                            // The filter uses the freshly fetched service id, and the grid is
                            // shown here because the code below has already run with an empty
                            // list.
                            initOrder(wdyyList, orderedAppList, user.getServiceId());
                            noYYlayout.setVisibility(View.GONE);
                            wdyyGridView.setVisibility(View.VISIBLE);
                            etohWdyyGridViewAdapter.notifyDataSetChanged();
                        }
                    });
                    getLoginUserInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Result r) {
                            ToastUtils.displayTextShort(MyAppActivity.this, r.getMessage());
                        }
                    });
                    getLoginUserInfoTask.execute(new Params(getLoginedUser()));
                } else {
                    // A known serviceId is filtered synchronously, so the visibility check below
                    // sees the result.
                    initOrder(wdyyList, orderedAppList, serviceId);
                }
            }
        } else {
            // Outside the logged-in edition every column is shown as received.
            orderedAppList.addAll(wdyyList);
        }

        // In the asynchronous path this check runs while the list is still empty, so the
        // placeholder shows until the user-info callback switches to the grid.
        if (!Validators.isEmpty(orderedAppList)) {
            noYYlayout.setVisibility(View.GONE);
            wdyyGridView.setVisibility(View.VISIBLE);
            etohWdyyGridViewAdapter.notifyDataSetChanged();
        } else {
            noYYlayout.setVisibility(View.VISIBLE);
            wdyyGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 按用户开通的业务筛选应用列表
     */
    private void initOrder(List<Column> wdyyList, List<Column> orderedAppList, String serviceId) {
        // All matching uses String.contains on serviceId, so the tests are substring tests. For
        // example, serviceId "6468,6500" matches "6468" for a column whose content is "ymf".
        for (Column column : wdyyList) {
            // The first two branches tag the column with the matched id through setYearServiceId
            // before adding it.
            if (serviceId.contains("6468") && column.getContent().equals("ymf")) {
                column.setYearServiceId("6468");
                orderedAppList.add(column);
            } else if (serviceId.contains("6469") && column.getContent().equals("klxt")) {
                column.setYearServiceId("6469");
                orderedAppList.add(column);
            } else if (serviceId.contains(column.getServiceId()) && !orderedAppList.contains(column)) {
                orderedAppList.add(column);
            }
        }
        // 宁夏和宝贝
        if (serviceId.contains("6505") || serviceId.contains("6506") || serviceId.contains("6507") || serviceId.contains("6508")) {
            Column column = new Column();
            column.setContent("hbb");
            column.setSource("宁夏和宝贝");
            orderedAppList.add(column);
        }

        if (serviceId.contains("6543") || serviceId.contains("6544") || serviceId.contains("6545") || serviceId.contains("6563")
                || serviceId.contains("6564")) {
            Column column = new Column();
            column.setContent("zx");
            column.setSource("紫星");
            column.setThirdPartUrl("http://www.dayunzhonglian.com/app/index.php?i=1&c=entry&do=Login&m=xht");
            orderedAppList.add(column);
        }
    }

    private void setAdapter(ArrayList<LoginedUser> allUserArray) {
        AccountListAdapter accountListArray = new AccountListAdapter(this, allUserArray);
        wdyyGridView.setAdapter(accountListArray);
    }
}
