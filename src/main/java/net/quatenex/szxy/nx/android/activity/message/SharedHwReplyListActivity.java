/*
 * Lists the replies to a shared homework. onCreate reads the homework id and name from the intent,
 * then initWidgits binds an adapter over an empty list and runs GetSharedHwByClassTask for that
 * id. On success a non-empty result is pushed into the adapter. An empty result or a failure hides
 * the list and shows the no-message layout instead.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.message.SharedHwReplyListAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.GetSharedHwByClassTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 分享作业回复列表
 */
public class SharedHwReplyListActivity extends BaseActivity {

    /**
     * Intent extra keys: the homework id is used as the request's message id, and the homework
     * name is shown as the title.
     */
    public static final String HOMEWORK_ID = "homework_id";// 作业
    public static final String HOMEWORK_NAME = "homework_name";// 作业

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.hwReplyList)
    private ListView hwReplyList;
    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout2;

    /**
     * Starts empty so the adapter has a list to bind before the request finishes; the success
     * callback replaces it with the returned list.
     */
    private List<MessageDto> msgDtoList;

    private String messageId;
    private String homeworkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hw_reply);

        messageId = getIntent().getStringExtra(HOMEWORK_ID);
        homeworkName = getIntent().getStringExtra(HOMEWORK_NAME);
        initWidgits();
    }

    private void initWidgits() {
        title.setText(homeworkName);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        rightBtn.setVisibility(View.GONE);
        msgDtoList = new ArrayList<MessageDto>();
        // The adapter is final because the success callback captures it to push the loaded list.
        final SharedHwReplyListAdapter adapter = new SharedHwReplyListAdapter(
                this, msgDtoList, getLoginedUser());
        hwReplyList.setAdapter(adapter);
        // The request is made for messageId with true, an empty string and 1, all passed as they
        // stand.
        GetSharedHwByClassTask task = new GetSharedHwByClassTask(this, true,
                "", 1, messageId);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                msgDtoList = (List<MessageDto>) result.getObject();
                // An empty or missing list shows the same no-message layout as a failure, and the
                // adapter then keeps its initial empty list.
                if (!Validators.isEmpty(msgDtoList)) {
                    adapter.notifyDataSetChanged(msgDtoList);
                } else {
                    hwReplyList.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }

            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // Failure shows the server message in a short toast and swaps the list for the
                // no-message layout.
                ToastUtils.displayTextShort(SharedHwReplyListActivity.this,
                        result.getMessage());
                hwReplyList.setVisibility(View.GONE);
                noMsgLayout2.setVisibility(View.VISIBLE);
            }
        });
        // The request runs with the logged-in user's params.
        task.execute(new Params(getLoginedUser()));
    }

}
