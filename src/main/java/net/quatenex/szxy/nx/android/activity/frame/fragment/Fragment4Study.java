/*
 * Shows study columns from two lists: group columns and the detail columns under them. Cached
 * lists are shown at once when both are non-empty. A task is then always run to fetch both column
 * types, and on success its results replace the cache and the display. setadapter joins each
 * detail to its group by id. Details under the group titled "在线学习" fill a grid, and the others
 * fill a list.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.StudyListViewAdapter;
import net.quatenex.szxy.nx.android.adapter.clazz.StudyGridViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyListView;

public class Fragment4Study extends BaseFragment {

    @InjectView(R.id.studyTextView)
    private TextView studyTextView;
    @InjectView(R.id.studyGridView)
    private GridView studyGridView;
    @InjectView(R.id.studyListView)
    private MyListView studyListView;

    StudyGridViewAdapter studyGridViewAdapter;
    StudyListViewAdapter studyListViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_4_study, container, false);
        ViewUtils.inject(this, view);
        initStudy();

        return view;
    }

    private void initStudy() {
        // Uses the same cache keys that the success callback writes.
        List<Column> xxlmglList = (List<Column>) CacheUtils.getObjectFromCache("xxlmglList");
        List<Column> xxlmxqList = (List<Column>) CacheUtils.getObjectFromCache("xxlmxqList");
        // True when either list is null or empty; the value is passed to the task, which runs
        // either way.
        boolean needFetch = xxlmxqList == null || xxlmglList == null || xxlmxqList.size() <= 0 || xxlmglList.size() <= 0 ? true : false;// 是否需要从服务器端抓取
        if (!needFetch) {
            // 显示数据
            setadapter(xxlmglList, xxlmxqList);
        }
        // Requests both column types as one comma-joined string.
        String levalues = ColumnTypeEnum.APP_XXLMXQ.getStringValue() + "," + ColumnTypeEnum.APP_XXLMGL.getStringValue();
        GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(getActivity(), levalues, needFetch);
        AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                @SuppressWarnings("unchecked")
                Map<String, List<Column>> columnData = (Map<String, List<Column>>) result.getObject();
                // The map is read with getValue() keys, while the request used getStringValue().
                List<Column> glColumns = columnData.get(ColumnTypeEnum.APP_XXLMGL.getValue());
                List<Column> xqColumns = columnData.get(ColumnTypeEnum.APP_XXLMXQ.getValue());

                // Null results are cached too, which makes needFetch true on the next visit.
                CacheUtils.setObjectToCache("xxlmglList", glColumns);
                CacheUtils.setObjectToCache("xxlmxqList", xqColumns);
                // 显示数据
                setadapter(glColumns, xqColumns);

            }
        };

        getEtohColumnMapTask.setAsyncTaskSuccessCallback(successCallback);
        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // On failure, any cached columns shown earlier stay on screen.
                ToastUtils.displayTextShort(getActivity(), result.getMessage());
            }
        };
        getEtohColumnMapTask.setAsyncTaskFailCallback(failCallback);
        // The logged-in edition sends the user's parameters; otherwise empty Params are sent.
        if (ApplicationConfigHelper.isLoginedEdition(getActivity())) {
            Params params = new Params(getLoginedUser());
            getEtohColumnMapTask.execute(params);
        } else {
            Params params = new Params();
            getEtohColumnMapTask.execute(params);
        }

    }

    private void setadapter(List<Column> xxlmglList, List<Column> xxlmxqList) {
        List<Column> studyColumns = new ArrayList<Column>();
        List<Column> theSameColumns = new ArrayList<Column>();// 除了在线学习外的其他栏目
        // If either list is null, both result lists stay empty: the grid is hidden and the list
        // gets an empty adapter.
        if (xxlmglList != null && xxlmxqList != null) {
            for (Column glColumn : xxlmglList) {
                for (Column xqColumn : xxlmxqList) {
                    // A matching detail takes its group's title. Under "在线学习", every match goes to
                    // the grid; other groups take only their first match. For example, group A
                    // "在线学习" with details 1 and 2 adds both to the grid, while group B with
                    // details 3 and 4 adds only 3 to the list.
                    if (xqColumn.getTitleTypeId().equals(glColumn.getId())) {
                        xqColumn.setTitle(glColumn.getTitle());
                        if (glColumn.getTitle().equals("在线学习")) {
                            studyColumns.add(xqColumn);
                        } else {
                            theSameColumns.add(xqColumn);
                            break;
                        }
                    }
                }
            }
        }
        // The heading and grid are shown only when at least one online-study item matched.
        if (studyColumns.size() > 0) {
            studyTextView.setVisibility(View.VISIBLE);
            studyGridView.setVisibility(View.VISIBLE);
            studyGridViewAdapter = new StudyGridViewAdapter(getActivity(), studyColumns, getLoginedUser());
            studyGridView.setAdapter(studyGridViewAdapter);
        } else {
            studyTextView.setVisibility(View.GONE);
            studyGridView.setVisibility(View.GONE);
        }

        // The list adapter is replaced on every call, so a later fetch overwrites what the cache
        // showed.
        studyListViewAdapter = new StudyListViewAdapter(getActivity(), theSameColumns, getLoginedUser());
        studyListView.setAdapter(studyListViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
