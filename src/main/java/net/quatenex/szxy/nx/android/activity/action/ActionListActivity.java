/*
 * Shows a paged list of activities. The first load and each pull-to-refresh request page 1, and
 * reaching the footer while the list is idle requests the next page; both go through
 * GetExAppActListTask with a page size of 5. The success callback either replaces allActionList
 * (refresh) or appends to it (load more), then sets the footer text and the isLoadMore flag and
 * notifies the adapter that wraps allActionList. lastActionList keeps the previous response so
 * that hasMore can detect a repeated page. Scrolling triggers a load-more request only while
 * isLoadMore is true.
 */
package net.quatenex.szxy.nx.android.activity.action;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.ActionListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.action.GetExAppActListTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExAppAct;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.pull2refresh.PullToRefreshListView;

public class ActionListActivity extends TitleBaseActivity {

    /**
     * Sent with every request and compared with the response size: a page shorter than 5 means the
     * end has been reached.
     */
    private static int PAGE_SIZE = 5; // 每页5条数据
    /**
     * Static, so one value is shared by all instances; onRefresh and initWidigets set it to true,
     * and the success callback clears it once no further pages exist.
     */
    private static boolean isLoadMore = true;

    @InjectView(R.id.actionListView)
    private PullToRefreshListView actionListView;

    private View pull2refresh_footer;
    private TextView pull2refresh_footer_textview;
    private ProgressBar pull2refresh_footer_progress;

    private List<ExAppAct> allActionList = new ArrayList<ExAppAct>();
    /**
     * Replaced by each response; allActionList holds the accumulated rows that the adapter shows.
     */
    private List<ExAppAct> actionList = new ArrayList<ExAppAct>();// 即此次从服务器抓取的信息
    /**
     * Copy of the previous response, compared by id in hasMore.
     */
    private List<ExAppAct> lastActionList =  new ArrayList<ExAppAct>();
    private ActionListViewAdapter actionListViewAdapter;
    private boolean hasFooterView = false;// 是否已经添加了“没有更多数据”视图
    /**
     * Incremented before each load-more request and reset to 1 on refresh; sent as the page
     * number.
     */
    private int pageIndex = 1;// 分页加载，分页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_list);
        initWidigets();
    }

    @Override
    protected TitleBaseActivity.TitleBarWraper initTitle() {

        return new TitleBaseActivity.TitleBarWraper("活动", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPress();
            }

        });
    }

    private void initWidigets() {
        // The footer is inflated and added only once, and it stays hidden until a response decides
        // its text.
        if (!hasFooterView) {
            pull2refresh_footer = this.getLayoutInflater().inflate(R.layout.pull2refresh_footer, null);
            pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
            pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
            actionListView.addFooterView(pull2refresh_footer);
            hasFooterView = true;
        }
        pull2refresh_footer.setVisibility(View.GONE);
        // A refresh restarts paging, and its response replaces the whole list.
        actionListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1; // 重置页
                isLoadMore = true;
                getActionList(EventTypeEnum.PAGE_DOWN.getValue());
                pull2refresh_footer.setVisibility(View.GONE);
            }
        });

        isLoadMore = true;
        actionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so that the pull-to-refresh view keeps tracking the scroll
                // state.
                actionListView.onScrollStateChanged(view, scrollState);
                // 上拉加载更多的时候，放在这个方法里面
                // 通过pull2refresh_footer和visibleItemCount的大小来判断是否到最后一行，作为fling的执行条件，pull2refresh_footer列表的最后一项，visibleItemCount列表显示的所有item的条数
                if (!isLoadMore) { // 如果到了最后
                    return;
                }

                // Loads more only when scrolling stops with the last row (the footer) visible and
                // the list does not fit on one screen; when every row fits, the visible count
                // equals the count and nothing is requested.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) && actionListView.getVisibleItemCount() != (view.getCount())) {
                    if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
                        pull2refresh_footer.setVisibility(View.VISIBLE);
                    }
                    pull2refresh_footer_textview.setText("努力加载中");
                    pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                    pageIndex++;
                    getActionList(EventTypeEnum.PAGE_UP.getValue());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 用户滑动时，更新刷新状态
                actionListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                //解决ListView子项不满一页时上滑显示'更多'的问题
                if (visibleItemCount == totalItemCount) {
                    pull2refresh_footer.setVisibility(View.GONE);
                }
            }
        });

        // The adapter receives allActionList, which the callbacks change in place before notifying
        // it.
        actionListViewAdapter = new ActionListViewAdapter(this, allActionList, getLoginedUser());
        actionListView.setAdapter(actionListViewAdapter);

        getActionList(EventTypeEnum.PAGE_DOWN.getValue());
    }

    private void getActionList(final int eventType) {
        // Each call creates a new task, and both callbacks capture eventType to tell a refresh
        // from a load-more.
        final GetExAppActListTask task = new GetExAppActListTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Result result) {
                actionList = (List<ExAppAct>) result.getObject();

                // An empty first page clears the list, hides the footer, stops paging and shows a
                // toast.
                if (actionList.size() == 0 && EventTypeEnum.PAGE_DOWN.getValue() == eventType) {
                    allActionList.clear();
                    allActionList.addAll(actionList);
                    pull2refresh_footer.setVisibility(View.GONE);
                    isLoadMore = false;
                    ToastUtils.displayTextShort(ActionListActivity.this, "暂无活动上线");
                    actionListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                } else {
                    if (EventTypeEnum.PAGE_DOWN.getValue() == eventType) {
                        allActionList.clear();
                        allActionList.addAll(actionList);

                        // A refresh that returns 3 items (fewer than 5) shows the no-more footer
                        // and stops paging; one that returns exactly 5 shows the scroll-up prompt.
                        if (actionList.size() < PAGE_SIZE) {
                            pull2refresh_footer.setVisibility(View.VISIBLE);
                            pull2refresh_footer_textview.setText("没有更多记录啦");
                            isLoadMore = false;
                        } else {
                            pull2refresh_footer.setVisibility(View.VISIBLE);
                            pull2refresh_footer_textview.setText("上滑加载更多");
                        }
                        actionListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                    } else {
                        // If the new page repeats any id from the previous response, it is not
                        // appended and paging stops.
                        if (!hasMore()) {
                            pull2refresh_footer_textview.setText("没有更多记录啦");
                            isLoadMore = false;
                        } else {
                            allActionList.addAll(actionList);

                            // A page shorter than 5 is appended, then paging stops.
                            if (actionList.size() < PAGE_SIZE) {
                                pull2refresh_footer_textview.setText("没有更多记录啦");
                                isLoadMore = false;
                            } else {
                                pull2refresh_footer_textview.setText("上滑加载更多");
                            }
                        }

                        pull2refresh_footer_progress.setVisibility(View.GONE);
                    }
                }
                // Updated after every success, including a repeated page, so the next hasMore
                // compares against this response.
                lastActionList.clear();
                lastActionList.addAll(actionList);
                actionListViewAdapter.notifyDataSetChanged(allActionList);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // On failure the refresh header and the footer spinner are reset, and the task's
                // message is shown as a toast.
                actionListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                pull2refresh_footer_progress.setVisibility(View.GONE);
                ToastUtils.displayTextShort(ActionListActivity.this, result.getMessage());
            }
        });

        // pageIndex is read when the task starts, so a load-more requests the value that was just
        // incremented.
        task.execute(new Params(PAGE_SIZE), new Params(pageIndex), new Params(getLoginedUser()));
    }

    /**
     * Returns false as soon as any id of the previous response appears in the current one:
     * previous {a..e} and current {e, f} gives false. With an empty previous list the result is
     * always true.
     */
    private boolean hasMore() {
        boolean hasMore = true;
        for (int i = 0; i < lastActionList.size(); i++) {
            String lastId = lastActionList.get(i).getId();
            for (int j = 0; j < actionList.size(); j++) {
                if (lastId.equals(actionList.get(j).getId())) {
                    hasMore = false;
                    return hasMore;
                }
            }
        }
        return hasMore;
    }
}
