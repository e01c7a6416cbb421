/*
 * Sends a free-text feedback message for the logged-in user. The send button hides the keyboard
 * and checks that the text is neither empty nor longer than 1000 by StringUtils.getRealLength. It
 * then hands the text to AddAdviceTask, together with Params built from the logged-in user. On
 * success the callback shows a prompt and clears the input.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.extend.AddAdviceTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

public class FeedbackActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.adviceEditText)
    private EditText adviceEditText;
    @InjectView(R.id.promptText)
    private TextView promptText;

    /**
     * Holds the text read when send is tapped; reset to empty after a successful send.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_content);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("意见反馈");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays a slide-out-to-the-right transition in place of the default close
                // animation.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_style_two);
        rightBtn.setText("发送");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                content = adviceEditText.getText().toString();
                // Each rejected case shows a toast and starts no task.
                if (Validators.isEmpty(content)) {
                    ToastUtils.displayTextShort(FeedbackActivity.this, "请输入内容");
                } else if (StringUtils.getRealLength(content) > 1000) {
                    ToastUtils.displayTextShort(FeedbackActivity.this, "内容长度不能超过500字");
                } else {
                    // The logged-in user goes in Params passed to execute, while the feedback text
                    // goes in through the task constructor.
                    Params params = new Params(getLoginedUser());
                    AddAdviceTask addAdviceTask = new AddAdviceTask(FeedbackActivity.this, content);
                    addAdviceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            promptText.setVisibility(View.VISIBLE);
                            adviceEditText.setText("");
                            content = "";
                        }
                    });
                    addAdviceTask.execute(params);
                }
            }
        });

        // About 200 ms after setup, the soft keyboard is toggled from the timer thread, so it
        // usually opens for the feedback box without a tap.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
}
