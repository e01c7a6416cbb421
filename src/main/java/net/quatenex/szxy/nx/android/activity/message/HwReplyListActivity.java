/*
 * Shows the replies to one homework, identified by the id passed in the intent, in a list backed
 * by HwReplyListAdapter. The adapter is created in onCreate over an empty list, together with the
 * receive type and the logged-in user. getReplyList then fetches the replies in the background.
 * onResume calls getReplyList as well, so the list is fetched again on every return to the screen,
 * including right after onCreate. An empty result or a failure hides the list and shows the
 * no-message layout.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.HwReplyListAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.HwReplyListTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 作业反馈
 */
public class HwReplyListActivity extends TitleBaseActivity
{

    /**
     * Intent extra key for the id of the homework whose replies are listed.
     */
    public static final String HOMEWORK_ID = "homework_id";

    /**
     * Intent extra key for the receive type; 0 is used when it is absent. The value is handed to
     * the adapter.
     */
    public static final String HOMEWORK_RECEIVE_TYPE = "homework_receive_type";

    private HwReplyListAdapter hwReplyListAdapter;

    @InjectView(R.id.hwReplyList)
    private ListView hwReplyList;

    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout2;

    private List<MessageDto> msgDtoList;

    /**
     * Homework message id from the intent, used as the parameter of the list task.
     */
    private String messageId; // 消息id

    // 接收方式，0表示无值
    private int receiveType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_reply);
        
        Intent intent = getIntent();
        messageId = intent.getStringExtra(HOMEWORK_ID);
        receiveType = intent.getIntExtra(HOMEWORK_RECEIVE_TYPE, 0);
        
        initWidgits();
    }
    
    @Override
    protected TitleBarWraper initTitle()
    {
        // The title bar's back action calls onBackPress. The empty string and null passed after it
        // set no right-hand button.
        return new TitleBarWraper("作业反馈记录", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPress();
            }
        }, "", null);
    }

    /** 初始化控件 */
    private void initWidgits()
    {
        msgDtoList = new ArrayList<MessageDto>();
        // The adapter starts with an empty list. Results are handed over later through its
        // notifyDataSetChanged(List) overload.
        hwReplyListAdapter = new HwReplyListAdapter(this, msgDtoList, receiveType, getLoginedUser());

        hwReplyList.setAdapter(hwReplyListAdapter);

        getReplyList();
    }

    /** 获取反馈列表 */
    @SuppressWarnings("unchecked")
    private void getReplyList()
    {

        HwReplyListTask hwReplyListTask = new HwReplyListTask(HwReplyListActivity.this, true, messageId);
        hwReplyListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Result result)
            {
                // Replaces the field with the list the server returns; the cast assumes the result
                // object is a List of MessageDto.
                msgDtoList = (List<MessageDto>)result.getObject();

                // Validators.isEmpty covers the empty case. An empty result hides the list and
                // shows the placeholder instead of an empty ListView.
                if (!Validators.isEmpty(msgDtoList))
                {
                    hwReplyListAdapter.notifyDataSetChanged(msgDtoList);
                }
                else
                {
                    hwReplyList.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }
            }
        });
        hwReplyListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Result result)
            {
                ToastUtils.displayTextShort(HwReplyListActivity.this, result.getMessage());
                // A failure shows the server message and then the same placeholder as an empty
                // result.
                hwReplyList.setVisibility(View.GONE);
                noMsgLayout2.setVisibility(View.VISIBLE);
            }
        });
        hwReplyListTask.execute(new Params(getLoginedUser()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The list is refetched each time the activity resumes. On first start this is a second
        // request, following the one from onCreate.
        getReplyList();
    }
}
