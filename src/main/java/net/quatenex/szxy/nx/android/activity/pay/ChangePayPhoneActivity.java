/*
 * Lets the user replace the phone number tied to a payment account in two steps: request a
 * verification code for the new number with GetYzmTask, then submit number and code with
 * CheckYzmTask. The click listeners and getYzm share the phone, yzm and oldPhone fields, which are
 * refilled from the inputs on each tap. A successful check returns the new number to the calling
 * activity under "payPhone" with RESULT_OK and closes this screen. Once a code is sent, a
 * 60-second countdown keeps the request button disabled.
 */
package net.quatenex.szxy.nx.android.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetYzmTask;
import net.quatenex.szxy.nx.android.asynctask.yzm.CheckYzmTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;

/**
 * 更改支付账户手机号页面
 *
 */
public class ChangePayPhoneActivity extends BaseActivity {
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; getYzm uses it to create the countdown timer there.
     */
    private final Handler handler = new Handler();

    private @InjectView(R.id.returnBtn) Button returnBtn;
    private @InjectView(R.id.title) TextView title;
    private @InjectView(R.id.rightBtn) Button rightBtn;
    private @InjectView(R.id.mobilePhoneInput) EditText mobilePhoneInput;
    private @InjectView(R.id.btnGetYzm) Button btnGetYzm;
    private @InjectView(R.id.yzmInput) EditText yzmInput;
    private @InjectView(R.id.btnConfirm) Button btnConfirm;

    /*
     * 数据临时存放
     */
    private String phone;// 新手机号
    /**
     * Replaced in onCreate by the "phone" extra, which may be null; checkPhone tests it with
     * Validators.isEmpty before comparing, so a missing old number turns off the same-number
     * check.
     */
    private String oldPhone = "";// 旧手机号
    private String yzm;// 验证码

    /**
     * Loaded once in onCreate and attached to every LoginedUser sent by both the send-code and
     * check-code tasks.
     */
    private WebsiteConfig websiteConfig;// 定制信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pay_phone);
        websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());// 获取定制信息
        oldPhone = getIntent().getStringExtra("phone");

        initWidgets();
    }

    private void initWidgets() {
        title.setText("更改支付号码");
        returnBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        btnGetYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so getYzm and checkPhone see the current text rather than an
                // earlier value.
                phone = mobilePhoneInput.getText().toString();
                getYzm();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameHelper.showSoftInput(ChangePayPhoneActivity.this, mobilePhoneInput, false);
                phone = mobilePhoneInput.getText().toString();
                yzm = yzmInput.getText().toString();
                // Only emptiness is checked here before the network call; the new-versus-old
                // comparison in checkPhone runs only when a code is requested, not on confirm.
                if (Validators.isEmpty(phone)) {
                    ToastUtils.displayTextShort(ChangePayPhoneActivity.this, "请先输入手机号");
                }

                else if (Validators.isEmpty(yzm)) {
                    ToastUtils.displayTextShort(ChangePayPhoneActivity.this, "请先输入验证码");
                }
                else {

                    CheckYzmTask checkYzmTask = new CheckYzmTask(ChangePayPhoneActivity.this, 1);
                    checkYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            /**
                             * 将此手机号传回上层activity
                             */
                            getIntent().putExtra("payPhone", phone);
                            setResult(RESULT_OK, getIntent());
                            net.quatenex.szxy.nx.android.util.ToastUtils.displayTextShort(ChangePayPhoneActivity.this,
                                    "修改成功");
                            finish();
                        }

                    });
                    checkYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            net.quatenex.szxy.nx.android.util.ToastUtils.displayTextShort(ChangePayPhoneActivity.this,
                                    result.getMessage());// 失败显示消息体
                        }
                    });

                    // The check request carries the new phone, the typed code in the extend field
                    // and the account id of the currently logged-in user.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setPhone(phone);
                    loginedUser.setExtend(yzm);
                    loginedUser.setAccountId(getLoginedUser().getAccountId());
                    checkYzmTask.execute(new Params(loginedUser));

                }
            }
        });
    }

    // 获取验证码
    private void getYzm() {
        FrameHelper.showSoftInput(ChangePayPhoneActivity.this, mobilePhoneInput, false);
        // Clearing the code field on every request keeps an older code from being submitted
        // together with a newly requested one.
        yzmInput.setText("");
        if (checkPhone(phone)) {
            GetYzmTask getYzmTask = new GetYzmTask(ChangePayPhoneActivity.this, 1);
            getYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    ToastUtils.displayTextShort(ChangePayPhoneActivity.this, "验证码已发送");
                    /* 验证码获取成功后倒计时 */
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 60000 ms with a tick every 1000 ms; at millisUntilFinished
                            // 59000 the button reads "59秒后可重发". Each tick keeps it disabled and
                            // grey until onFinish re-enables it and restores its text and
                            // background.
                            CountDownTimer c = new CountDownTimer(60 * 1000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    btnGetYzm.setBackgroundResource(R.drawable.btn_grey20);
                                    btnGetYzm.setText((millisUntilFinished / 1000) + "秒后可重发");
                                    btnGetYzm.setEnabled(false);
                                }

                                @Override
                                public void onFinish() {
                                    btnGetYzm.setEnabled(true);
                                    btnGetYzm.setText("获取验证码");
                                    btnGetYzm.setBackgroundResource(R.drawable.btn_style_two);
                                }
                            };

                            c.start();
                        }
                    });
                }

            });
            getYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(ChangePayPhoneActivity.this, result.getMessage());// 失败显示消息体
                }
            });

            LoginedUser loginedUser = new LoginedUser();
            loginedUser.setWebsiteConfig(websiteConfig);
            loginedUser.setPhone(phone);
            getYzmTask.execute(new Params(loginedUser));
        }
    }

    /**
     * Returns false, with a toast, for an empty number or one equal to oldPhone (for example both
     * "13800000000"); any other non-empty text passes, as no format is checked.
     */
    private boolean checkPhone(String phone) {
        if (Validators.isEmpty(phone)) {
            ToastUtils.displayTextShort(this, "请输入手机号码");
            return false;
        }
        if (!Validators.isEmpty(oldPhone) && phone.equals(oldPhone)) {
            ToastUtils.displayTextShort(this, "您输入的新手机号与旧手机号相同");
            return false;
        }
        return true;
    }

}
