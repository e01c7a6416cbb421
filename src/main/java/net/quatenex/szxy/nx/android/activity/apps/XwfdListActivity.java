/*
 * Shows a paged list of APP_XWFD columns fetched ten at a time with ColumnsByTypeAndPageTask.
 * Pulling down resets pageIndex to 1 and reloads the list. Scrolling to the bottom while idle
 * increments pageIndex and fetches the next page, while a footer row reports the loading state.
 * getXwfdList's callbacks append each page to xwfdList, the list the adapter shows, and set the
 * static isLoadMore flag that gates further paging. hasMore compares a full page with the page
 * before it by id to detect repeated data.
 */
package net.quatenex.szxy.nx.android.activity.apps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.XwfdListAdapter;
import net.quatenex.szxy.nx.android.asynctask.extend.ColumnsByTypeAndPageTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 校外辅导列表
 */
public class XwfdListActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.contentList)
    private PullToRefreshListView contentList;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    // 显示没有消息内容
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    /**
     * This footer row sits below the list, and its text and progress bar show whether more pages
     * can load.
     */
    private View pull2refresh_footer;
    private TextView pull2refresh_footer_textview;
    private ProgressBar pull2refresh_footer_progress;

    /**
     * This is sent as the page size and also used as the threshold: a page shorter than this is
     * taken to be the last one.
     */
    private final int PAGE_SIZE = 10;

    /**
     * Holds the page most recently requested; it is incremented before a load-more and rolled back
     * if that request fails.
     */
    private int pageIndex = 1;
    // 默认有下一页数据
    private static boolean isLoadMore = true;

    private XwfdListAdapter xwfdListAdapter;
    /**
     * Holds the page from the latest successful response; hasMore reads it.
     */
    List<Column> newColumnList = new ArrayList<Column>();
    /**
     * Holds the last page appended to the display, for hasMore to compare with the next page.
     */
    List<Column> lastColumnList = new ArrayList<Column>();
    /**
     * The adapter is given this same list, so addAll followed by notifyDataSetChanged updates what
     * is shown.
     */
    List<Column> xwfdList = new ArrayList<Column>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        initWidgits();
    }

    /**
     * 初始化界面组件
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
        title.setText("校外辅导");
        // isLoadMore is static and shared by every instance of the activity, so each new screen
        // resets it here before its first load.
        isLoadMore = true;
        
        pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        contentList.addFooterView(pull2refresh_footer);
        xwfdListAdapter = new XwfdListAdapter(this,xwfdList,false);
        contentList.setAdapter(xwfdListAdapter);
        
        // 页码从1开始
        pageIndex = 1;
        // Loads the first page; any failure ends the refresh header in failCallback.
        getXwfdList(pageIndex);

        contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh starts again from page 1, and the success callback then clears xwfdList.
                pageIndex = 1;
                getXwfdList(pageIndex);
            }
        });
        contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Because this listener takes the scroll events, each one is passed on to
                // contentList's own handler.
                contentList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // 如果全部显示则隐藏底部
                if (visibleItemCount == totalItemCount) {
                    // When every row fits on screen there is nothing to load more, so the footer
                    // is hidden.
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                contentList.onScrollStateChanged(view, scrollState);
                // 如果没有数据，直接返回
                if (!isLoadMore) {
                    return;
                }

                // 是否主动加载
                boolean isLoad = false;
                // A load needs the scroll to have stopped with the last row, the footer, in view.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
                    // If every row is already visible, the user has not scrolled past a screenful,
                    // so no load starts.
                    if (contentList.getVisibleItemCount() == view.getCount()) {
                        isLoad = false;
                    } else {
                        isLoad = true;
                        if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
                            pull2refresh_footer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // 加载更多数据
                if (isLoad) {
                    pull2refresh_footer_textview.setText("努力加载中");
                    pull2refresh_footer_progress.setVisibility(View.VISIBLE);

                    pageIndex++;
                    // Clearing the flag before the request stops further idle scroll events from
                    // starting a second load. The success or failure callback sets it again.
                    isLoadMore = false;
                    getXwfdList(pageIndex);
                }
            }
        });
    }

    private void getXwfdList(final int pageIndex) {
        // One task is created per request, and the final pageIndex parameter lets the callbacks
        // tell which page they answer.
        ColumnsByTypeAndPageTask task = new ColumnsByTypeAndPageTask(this,false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                newColumnList = (List<Column>) result.getObject();
                // A first page replaces the list, so pull-to-refresh drops any pages loaded
                // earlier.
                if (pageIndex == 1) {
                    xwfdList.clear();
                }
                // An empty page stops further loading; an empty first page shows the no-content
                // layout in place of the list.
                if (newColumnList.size() == 0) { // 没数据
                    if (pageIndex == 1) {
                        contentList.setVisibility(View.GONE);
                        noMsgLayout.setVisibility(View.VISIBLE);
                    }
                    isLoadMore = false;
                } else if (newColumnList.size() > 0 && newColumnList.size() < PAGE_SIZE) {
                    // A short page, for example 4 items against a PAGE_SIZE of 10, is the last
                    // one: it is appended and paging stops.
                    isLoadMore = false;
                    xwfdList.addAll(newColumnList);
                    xwfdListAdapter.notifyDataSetChanged();
                    // The appended page is remembered so the next full page can be checked for
                    // repeats by hasMore.
                    lastColumnList.clear();
                    lastColumnList.addAll(newColumnList);
                } else if (pageIndex != 1 && !hasMore()) {
                    // A full later page that shares any id with the previous page is treated as
                    // data already shown, so it is not appended and paging stops.
                    isLoadMore = false;
                    xwfdListAdapter.notifyDataSetChanged();
                } else {
                    // A full page with no repeated ids is appended, and scrolling may request the
                    // next one.
                    isLoadMore = true;
                    xwfdList.addAll(newColumnList);
                    xwfdListAdapter.notifyDataSetChanged();
                    lastColumnList.clear();
                    lastColumnList.addAll(newColumnList);
                }

                // 设置更新时间
                if (pageIndex == 1) {
                    // Only page 1 comes from the pull-to-refresh header, so only then is the
                    // header closed with the update time.
                    contentList.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                }

                // 加载数据成功后，不可见
                if (isLoadMore) {
                    pull2refresh_footer_textview.setText("上滑加载更多");
                } else {
                    pull2refresh_footer_textview.setText("没有更多记录啦");
                }
                pull2refresh_footer_progress.setVisibility(View.GONE);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(XwfdListActivity.this, result.getMessage());
                if (pageIndex == 1) {
                    contentList.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                } else if (XwfdListActivity.this.pageIndex == pageIndex) {
                    // The rollback happens only if no newer request has changed the field. For
                    // example, if page 3 fails while the field is still 3, it goes back to 2, and
                    // the next load-more scroll asks for page 3 again.
                    XwfdListActivity.this.pageIndex--;
                    isLoadMore = true;
                    pull2refresh_footer_textview.setText("上滑加载更多");
                }
                pull2refresh_footer_progress.setVisibility(View.GONE);
            }
        });

        // The parameters go in the order user, column type value as a string, page size, then page
        // number.
        task.execute(new Params(getLoginedUser()), new Params(ColumnTypeEnum.APP_XWFD.getValue() + ""), new Params(PAGE_SIZE), new Params(pageIndex));
    }

    /**
     * 判断是否还有更多记录
     * 
     * @return
     */
    private boolean hasMore() {
        // 前后的内容比较，ID一样说明已经全部显示
        for (int i = 0; i < lastColumnList.size(); i++) {
            String id = lastColumnList.get(i).getId();
            for (int j = 0; j < newColumnList.size(); j++) {
                String thisId = newColumnList.get(j).getId();
                // A single shared id between the two pages is enough to report that there is no
                // more.
                if (id.equals(thisId)) {
                    return false;
                }
            }
        }
        // No shared id was found, including when lastColumnList is empty, so the new page counts
        // as unseen data.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
