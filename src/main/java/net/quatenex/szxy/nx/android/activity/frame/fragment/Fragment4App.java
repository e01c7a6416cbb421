/*
 * Shows apps in two radio-button tabs, one list built by initSNApp and one built by initQWApp, and
 * switches between their layouts. Each time a tab is selected its data is loaded again. The
 * initSNApp tab requests a column map, groups the NEW_CP columns under category names taken from
 * the result message, caches the grouping and binds a new adapter. The initQWApp tab uses the
 * cached id and name maps when both are present and non-empty; otherwise it fetches them, caches
 * them and then binds its adapter. The inflated root view is kept and reused across view
 * recreations.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.nx.android.adapter.NewCpListViewAdapter;
import net.quatenex.szxy.nx.android.adapter.QWAppListViewAdapter;
import net.quatenex.szxy.nx.android.adapter.SNAppListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.asynctask.extend.GetAllHejyAppUrlTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;

/**
 * 应用
 * 
 */
public class Fragment4App extends BaseFragment {

    @InjectView(R.id.appTabs)
    private RadioGroup appTabs;
    @InjectView(R.id.appTabBtn0)
    private RadioButton appTabBtn0;
    @InjectView(R.id.appTabBtn1)
    private RadioButton appTabBtn1;
    @InjectView(R.id.shengneiLayout)
    private RelativeLayout shengneiLayout;
    @InjectView(R.id.yyListView)
    private ListView yyListView;
    @InjectView(R.id.quanwangLayout)
    private LinearLayout quanwangLayout;
    @InjectView(R.id.qwyyListView)
    private ListView qwyyListView;

    /**
     * Taken in onCreate and passed to every task and adapter built later.
     */
    private Activity activity;
    private SNAppListViewAdapter hotAppListViewAdapter;
    private NewCpListViewAdapter newCpListViewAdapter;

    /**
     * Inflated once and reused by every later onCreateView.
     */
    View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and injects the views. Later calls detach the kept view from its
        // old parent, because an Android view can have only one parent and adding it again would
        // throw.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_4_app, container, false);
            ViewUtils.inject(this, rootView);
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null)
                group.removeView(rootView);
        }
        // This runs on every onCreateView, so the tab listener is registered again and the first
        // tab's data is reloaded each time the view is recreated.
        initWidigets();
        return rootView;
    }

    private void initWidigets() {
        // 应用tabs事件
        this.appTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.appTabBtn0:
                    shengneiLayout.setVisibility(View.VISIBLE);
                    quanwangLayout.setVisibility(View.GONE);
                    initSNApp();
                    break;
                case R.id.appTabBtn1:
                    shengneiLayout.setVisibility(View.GONE);
                    quanwangLayout.setVisibility(View.VISIBLE);
                    initQWApp();
                    break;
                default:
                    break;
                }
            }
        });
        // The view starts on the appTabBtn0 tab, showing its layout and loading its data.
        appTabBtn0.setChecked(true);
        shengneiLayout.setVisibility(View.VISIBLE);
        quanwangLayout.setVisibility(View.GONE);
        initSNApp();
    }

    /**
     * 初始化省内（新媒体）应用
     * 
     */
    private void initSNApp() {
        Map<String, List<Column>> mapResult = (Map<String, List<Column>>) CacheUtils.getObjectFromCache("new.cp.apps.kind");
        // This task requests the NEW_CP column type.
        GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(activity, false, ColumnTypeEnum.NEW_CP.getStringValue());
        getEtohColumnMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                Map<String, List<Column>> map = (Map<String, List<Column>>) result.getObject();
                // The message holds comma-separated category names, and each name becomes a key in
                // that order. For example, the message "a,b" with columns by source authors a, b
                // and c gives {a:[a's columns], b:[b's columns]}: c's columns are dropped, and a
                // name with no match gets an empty list.
                String[] columnNames = result.getMessage().split(",");
                List<Column> ss = map.get(ColumnTypeEnum.NEW_CP.getValue());
                List<Column> mlist = null;
                // LinkedHashMap keeps the categories in the order the server listed them.
                Map<String, List<Column>> resultMap = new LinkedHashMap<String, List<Column>>();
                for (String ml : columnNames) {
                    // A fresh list for each name keeps one category's columns out of another.
                    mlist = new ArrayList<Column>();
                    for (Column column : ss) {
                        if (ml.equals(column.getSourceAuthor())) {
                            mlist.add(column);
                        }
                    }
                    resultMap.put(ml, mlist);
                }
                // The grouping is cached under the same key read at the top of this method before
                // the adapter is built from it.
                CacheUtils.setObjectToCache("new.cp.apps.kind", resultMap);
                initsnListAdapter(resultMap);
            }
        });
        // A logged-in edition sends the user with the request; otherwise the task runs with empty
        // parameters.
        if(ApplicationConfigHelper.isLoginedEdition(activity)){
            getEtohColumnMapTask.execute(new Params(getLoginedUser()));
        }else{
            getEtohColumnMapTask.execute(new Params());
        }
    }

    private void initsnListAdapter(Map<String, List<Column>> resultMap) {
        // A new adapter replaces the old one on every load of this tab.
        newCpListViewAdapter = new NewCpListViewAdapter(activity, resultMap,getLoginedUser());
        this.yyListView.setAdapter(newCpListViewAdapter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化全网应用
     * 
     */
    private void initQWApp() {
        Map<String, String> appNameMap = (Map<String, String>) CacheUtils.getObjectFromCache("hejy.app.name");
        Map<String, String> appIdMap = (Map<String, String>) CacheUtils.getObjectFromCache("hejy.app.id");
        // The network is skipped only when both cached maps exist and both hold at least one
        // entry; a single missing or empty map triggers a full refetch.
        if ((appIdMap != null && appNameMap != null) && (appIdMap.size() != 0 && appNameMap.size() != 0)) {
            QWAppListViewAdapter QWAppListViewAdapter = new QWAppListViewAdapter(activity,
                    EtohShowModuleResource.getHjyAppItems(activity, getLoginedUser()),getLoginedUser());
            qwyyListView.setAdapter(QWAppListViewAdapter);
        } else {
            GetAllHejyAppUrlTask getAllHejyAppUrlTask = new GetAllHejyAppUrlTask(activity, false);
            getAllHejyAppUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Result result) {
                    // The result's object is the id map and object2 is the name map; they are
                    // cached under the keys checked above, so the next selection of this tab can
                    // skip the request.
                    Map<String, String> appIdMap = (Map<String, String>) result.getObject();
                    Map<String, String> appNameMap = (Map<String, String>) result.getObject2();
                    CacheUtils.setObjectToCache("hejy.app.id", appIdMap);
                    CacheUtils.setObjectToCache("hejy.app.name", appNameMap);
                    QWAppListViewAdapter QWAppListViewAdapter = new QWAppListViewAdapter(activity, EtohShowModuleResource.getHjyAppItems(activity, getLoginedUser()),getLoginedUser());
                    qwyyListView.setAdapter(QWAppListViewAdapter);
                }
            });
            // The same edition check as initSNApp decides whether the user is sent with the
            // request.
            if(ApplicationConfigHelper.isLoginedEdition(activity)){
                getAllHejyAppUrlTask.execute(new Params(getLoginedUser()));
            }else{
                getAllHejyAppUrlTask.execute(new Params());
            }
        }
    }
}
