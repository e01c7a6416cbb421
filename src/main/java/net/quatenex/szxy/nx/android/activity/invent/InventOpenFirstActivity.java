/*
 * Runs the first step of the family-group flow. The user asks for an SMS verification code, enters
 * it, and submits it for checking. The int extra stored under FAMILYGROUPTYPE picks the screen
 * title and also the screen that opens once the code is accepted: InventOpenSecondActivity when
 * the group has not been ordered yet, InventOpenThirdActivity when it has. An SmsContent observer
 * on the SMS content provider is registered in onCreate and unregistered in onDestroy, so those
 * two calls must stay paired. A meal list from TextsResource is shown under the form.
 */
package net.quatenex.szxy.nx.android.activity.invent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.InventFirstListAdapter;
import net.quatenex.szxy.nx.android.asynctask.familyGroup.CheckVerifyCodeTask;
import net.quatenex.szxy.nx.android.asynctask.familyGroup.GetFamilyGroupVerifyCodeTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.FamilyGroupEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.resourse.TextsResource;
import net.quatenex.szxy.nx.android.util.SmsContent;

/** 创建家庭网界面
 * 
 * 
 */
public class InventOpenFirstActivity extends BaseActivity {
    
    /**
     * Intent extra key that callers use to pass a FamilyGroupEnum value. Both initWidgets and the
     * next-button callback branch on that value.
     */
    public final static String FAMILYGROUPTYPE = "family.group.type";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.nextBtn)
    private Button nextBtn;
    @InjectView(R.id.mealList)
    private ListView mealList;
    @InjectView(R.id.yzm)
    private EditText yzm;
    @InjectView(R.id.yzmBtn)
    private Button yzmBtn;
    
    /**
     * This Handler is bound to the thread that built the activity. The verify-code callback posts
     * the countdown through it so the button changes run on that thread.
     */
    private final Handler handler = new Handler();
    private SmsContent content;
    /**
     * -1 means no type was given. With -1, or with any value other than the two FamilyGroupEnum
     * values tested, neither title branch and neither next-screen branch matches.
     */
    private int familyGroupType = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_first);
        // Falls back to -1 when the extra is absent.
        familyGroupType = getIntent().getIntExtra(FAMILYGROUPTYPE, -1);
        content = new SmsContent(new Handler(), this, yzm);
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
        
        // Must run after familyGroupType is read, because the title and the next-button callback
        // depend on it.
        initWidgets();
    }
    
    private void initWidgets() {
        if(familyGroupType == FamilyGroupEnum.HASNOTBEENORDER.getValue()) {
            title.setText("创建家庭网");
        } else if(familyGroupType == FamilyGroupEnum.HASBEENORDER.getValue()) {
            title.setText("邀请家庭网成员订购");
        }
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventOpenFirstActivity.this.finish();
                // Applies the slide animation to this finish instead of the default transition.
                InventOpenFirstActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        // Requests a code for the logged-in user. Only a non-empty String result starts the
        // 60-second resend lock.
        yzmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Params params = new Params(getLoginedUser());
                GetFamilyGroupVerifyCodeTask task = new GetFamilyGroupVerifyCodeTask(InventOpenFirstActivity.this);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The result object is cast to String. An empty result skips the countdown
                        // and leaves the button enabled for another try.
                        if(!Validators.isEmpty((String)result.getObject())) {
                            // 防止按钮点击过快，设置为不可点击  
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer runs 60000 ms with a 1000 ms tick, and the first
                                    // onTick fires at start, so the button is disabled at once.
                                    // For example, 59000 ms left gives 59000 / 1000 = 59 and the
                                    // label reads "59秒后可重发".
                                    new CountDownTimer(60000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            yzmBtn.setBackgroundResource(R.drawable.btn_inoperable);
                                            yzmBtn.setText((millisUntilFinished / 1000) + "秒后可重发");
                                            yzmBtn.setEnabled(false);
                                        }
                                        // Puts back the enabled state, the original label and the
                                        // normal background once the 60 seconds are over.
                                        public void onFinish() {
                                            yzmBtn.setEnabled(true);
                                            yzmBtn.setText("获取验证码");
                                            yzmBtn.setBackgroundResource(R.drawable.btn_style_two);
                                        }
                                    }.start();
                                }
                            });
                        }
                            
                    }
                });
                task.execute(params);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = yzm.getText().toString();
                // A blank code only shows a toast. No request is sent.
                if(Validators.isEmpty(verifyCode)) {
                    ToastUtils.displayTextShort(InventOpenFirstActivity.this, "请输入验证码");
                } else {
                    Params params = new Params(getLoginedUser());
                    // The entered code goes into the task constructor, while Params carries the
                    // logged-in user.
                    CheckVerifyCodeTask task = new CheckVerifyCodeTask(InventOpenFirstActivity.this, verifyCode);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            Intent intent = new Intent();
                            // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on
                            // this activity. This activity is not finished here, so it stays on
                            // the stack until InventOpenForthActivity closes it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            if(familyGroupType == FamilyGroupEnum.HASNOTBEENORDER.getValue()) {
                                intent.setClass(InventOpenFirstActivity.this, InventOpenSecondActivity.class);
                            } else if(familyGroupType == FamilyGroupEnum.HASBEENORDER.getValue()) {
                                intent.setClass(InventOpenFirstActivity.this, InventOpenThirdActivity.class);
                            }
                            InventOpenFirstActivity.this.startActivity(intent);
                        }
                    });
                    task.execute(params);
                }
            }
        });
        
        // Despite the method name, the meals arrive as a List of strings and feed the adapter
        // directly.
        List<String> meals = TextsResource.getMealTypeMap();
        InventFirstListAdapter adapter = new InventFirstListAdapter(this, meals);
        mealList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check before unregistering, so onDestroy does not pass a null observer.
        if (content != null) {
            getContentResolver().unregisterContentObserver(content);
        }
    }
    
}
