/*
 * Shows a paged list of personal homework messages with pull-to-refresh, and opens the
 * send-homework screen on request. Setup wires the listeners and loads page 1. A pull resets to
 * page 1 and replaces the list. Reaching the bottom while idle advances pageIndex and appends the
 * next page. Each load runs a GetHomeworkByClassTask whose callbacks change the shared
 * messageList, pageIndex and footer views, then notify the adapter. Returning from the send screen
 * reloads from the top, and a matching activity result removes one message both remotely and
 * locally.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.HomeworkInboxAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.GetHomeworkByClassTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkSendTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;

/**
 * @description: 个人作业
 */
public class PersonalHomeworkActivity extends TitleBaseActivity {

    @InjectParamThis(ProgressDialog.class)
    private ProgressDialog progressDlg;
    @InjectView(value = R.id.homeworkListView)
    private PullToRefreshListView homeworkListView;
    @InjectView(value = R.id.nullImage)
    private ImageView nullImage;
    @InjectView(value = R.id.sendPersonalHwBtn)
    private Button sendPersonalHwBtn;

    private View pull2refresh_footer;
    private TextView pull2refresh_footer_textview;
    private ProgressBar pull2refresh_footer_progress;

    /**
     * Rows backing the adapter. The same list is passed to the adapter at construction and on each
     * notify, so it is changed in place and never reassigned.
     */
    private List<MessageDto> messageList = new ArrayList<MessageDto>();
    /**
     * Page number for the next request. It starts at 1, is replaced by the page index the server
     * reports on each non-empty result, and -1 stops further paging.
     */
    private int pageIndex = 1;
    private HomeworkInboxAdapter adapter;
    /**
     * Set when the send button is tapped, so onResume reloads exactly once after the user returns.
     */
    private boolean isSendHomework = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_homework_manager);
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("个人作业", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        }, "", null);
    }

    private void initWidgits() {
        sendPersonalHwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSendHomework = true;
                Intent intent = new Intent();
                intent.setClass(PersonalHomeworkActivity.this, SendMultiHomeworkActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("homeworkType", HomeworkSendTypeEnum.TOPERSONAL.getValue());
                startActivity(intent);
                PersonalHomeworkActivity.this.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            }
        });
        adapter = new HomeworkInboxAdapter(this,messageList,getLoginedUser(),false);
        homeworkListView.setAdapter(adapter);
        // Inflated with no parent. Its visibility is driven by the scroll listener and its text
        // and spinner by the load callbacks.
        pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
        // Adds the footer only if the list has none, so setup never stacks two footers.
        if(homeworkListView.getFooterViewsCount() == 0){
            homeworkListView.addFooterView(pull2refresh_footer);
        }
        homeworkListView.setDividerHeight(0);
        homeworkListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // A pull always restarts at the first page and rebuilds the list from scratch.
                pageIndex = 1;
                updateMsgList(true);
            }
        });
        homeworkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards the event so the pull-to-refresh view keeps its own state before the
                // load-more check.
                homeworkListView.onScrollStateChanged(view, scrollState);
                boolean needupDate = false;
                // Load more only once scrolling stops with the last position (the footer) visible
                // and the list overflowing the screen. If every item already fits, no further page
                // is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && homeworkListView.getVisibleItemCount() != view.getCount()) {
                    needupDate = true;
                    if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
                        pull2refresh_footer.setVisibility(View.VISIBLE);
                    }
                }
                if (needupDate) {
                    pull2refresh_footer_textview.setText("努力加载中");
                    pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                    // -1 comes from a server page index, so paging stops here with a toast instead
                    // of a request.
                    if(pageIndex == -1){
                        pull2refresh_footer.setVisibility(View.GONE);
                        ToastUtils.displayTextShort(PersonalHomeworkActivity.this, "没有更多记录啦");
                    }else {
                        // Incremented before the request. The fail callback undoes it, so a failed
                        // page is retried on the next scroll.
                        pageIndex++;
                        updateMsgList(false);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                homeworkListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // When everything fits on screen there is nothing to load, so the footer is hidden
                // but keeps its space.
                if(visibleItemCount == totalItemCount){
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }
        });
        pageIndex = 1;
        updateMsgList(true);
    }

    /**
     * With fromHead true, the first page replaces the rows. Otherwise the result is appended below
     * the current ones. Either way pageIndex must already hold the page to fetch.
     */
    private void updateMsgList(final boolean fromHead){
        Params params = new Params(getLoginedUser());
        GetHomeworkByClassTask task = new GetHomeworkByClassTask(this,true,"",pageIndex,0);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The task's result object is used directly as the page of messages.
                List<MessageDto> list = (List<MessageDto>) result.getObject();
                if(fromHead){
                    messageList.clear();
                    messageList.addAll(list);
                    // An empty first page swaps the list for the placeholder image, and pageIndex
                    // keeps its value.
                    if(list.size() ==0 ){ //表明没有记录
                        homeworkListView.setVisibility(View.GONE);
                        nullImage.setVisibility(View.VISIBLE);
                    }else {
                        nullImage.setVisibility(View.GONE);
                        homeworkListView.setVisibility(View.VISIBLE);
                        homeworkListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                        // The page index reported on the first returned item becomes the new
                        // counter. For example, if page 3 returns items reporting -1, the next
                        // scroll shows "no more" instead of fetching.
                        pageIndex = list.get(0).getShowPageIndex();
                    }
                }else {
                    // Appends even when empty. An empty page leaves pageIndex as incremented, so a
                    // later scroll requests the page after it.
                    messageList.addAll(list);
                    if(list.size() ==0 ){//表明没有更多记录
                        pull2refresh_footer_textview.setText("没有更多记录啦");
                    }else {
                        pull2refresh_footer_textview.setText("上滑加载更多");
                        pageIndex = list.get(0).getShowPageIndex();
                    }
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged(messageList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(PersonalHomeworkActivity.this, "请稍后重试");
                // A failed refresh leaves the old rows in place and only closes the refresh
                // header.
                if(fromHead){
                    homeworkListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                }else {
                    // The page was not loaded, so the next load-more asks for it again.
                    pageIndex--;
                    pull2refresh_footer_textview.setText("上滑加载更多");
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                }
            }
        });
        task.execute(new Params[]{params});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when both the request and result codes are 1. It reads the message id from
        // the returned intent, deletes it on the server, then drops it locally.
        if(requestCode == 1 && resultCode==1){
            String msgId = data.getStringExtra("message_id");
            SzxyHttpUtils.removeSentboxMsg(msgId,getLoginedUser());
            removeData(msgId,true);
        }
    }

    /**
     * Removes every row with the given id, so duplicates go too. A row with a null id would throw
     * here. If the list becomes empty, page 1 is reloaded so the placeholder or fresh data
     * appears.
     */
    private void removeData(String msgId,boolean isOrigin){
        Iterator<MessageDto> iterator = messageList.iterator();
        while (iterator.hasNext()){
            MessageDto dto = iterator.next();
            if(dto.getMessageId().equals(msgId)){
                iterator.remove();
            }
        }
        if(messageList.size()>0){
            adapter.notifyDataSetChanged();
        }else {
            pageIndex = 1;
            updateMsgList(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, but the flag is false then, so setup's initial load
        // is not repeated.
        if(isSendHomework) {
            pageIndex = 1;
            updateMsgList(true);
            isSendHomework = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
