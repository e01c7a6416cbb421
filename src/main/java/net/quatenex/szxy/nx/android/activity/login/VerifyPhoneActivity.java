/*
 * Verifies a phone number with an SMS code during an open-id login. The user requests a code
 * through GetWxLoginYzmTask, then submits phone and code to CheckWxLoginVerifyTask together with
 * the open id from the intent and the website config for the current custom edition. Depending on
 * the returned OpenLoginUser, the screen forwards to OpenUserSecondActivity to register, logs the
 * single matching account in through LoginHelper, or lets the user pick among non-student
 * accounts. The phone field is shared state that getYzm and the next button each re-read from the
 * input before use, and a successful code request locks the resend button for a 60-second
 * countdown.
 */
package net.quatenex.szxy.nx.android.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.nx.android.asynctask.login.CheckWxLoginVerifyTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetWxLoginYzmTask;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.OpenLoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;

public class VerifyPhoneActivity extends BaseActivity {

    //标题
    @InjectView(R.id.title)
    private TextView title;
    //返回按钮
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.mobilePhoneInput)
    private EditText phoneInput;

    @InjectView(R.id.yzmInput)
    private EditText yzmInput;

    @InjectView(R.id.btnGetYzm)
    private Button getYzmText;

    @InjectView(R.id.btnNext)
    private Button btnNext;

    @InjectView(R.id.showWord)
    private TextView showWord;

    /**
     * Refreshed from the inputs on every click; these empty defaults only matter before the first
     * read.
     */
    private String phone = "";
    private String yzm = "";

    /**
     * Replaced in onCreate by the intent extras, which are null when the caller did not supply
     * them.
     */
    private String wxOpenId = "";
    private String wxName = "";

    /**
     * Caller-supplied value, 0 when the extra is absent; it is only forwarded to
     * OpenUserSecondActivity.
     */
    private int type;
    /**
     * Created along with the activity, so runnables posted to it, including the countdown setup,
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private WebsiteConfig websiteConfig;
    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone);
        type = getIntent().getIntExtra("type", 0);
        wxName = getIntent().getStringExtra("wxName");
        wxOpenId = getIntent().getStringExtra("wxOpenId");
        // Looked up once here and reused by both tasks; it is the entry whose key is the current
        // custom edition, and a missing key leaves it null.
        websiteConfig = (WebsiteConfig) websiteConfigDaoAdapter.getAllWebsiteConifgsMap().get(ApplicationConfigHelper.getCustomEdition());
        initWidgets();
    }

    private void initWidgets() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        title.setText("手机号验证");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then reads both inputs fresh, so edits made after an earlier
                // failed attempt are picked up.
                showSoftInput(VerifyPhoneActivity.this, phoneInput, false);
                phone = phoneInput.getText().toString();
                yzm = yzmInput.getText().toString();

                // checkPhone only rejects empty text and shows its own toast; any non-empty text
                // passes.
                if (!checkPhone(phone)) {
                    ToastUtils.displayTextShort(VerifyPhoneActivity.this, "请先输入手机号");

                    return;
                }

                if (Validators.isEmpty(yzm)) {
                    ToastUtils.displayTextShort(VerifyPhoneActivity.this, "请先输入验证码");

                    return;
                }

                // Phone, code, config and open id go in through the constructor; the Params given
                // at execute only wrap the current logged-in user.
                CheckWxLoginVerifyTask checkWxLoginVerifyTask = new CheckWxLoginVerifyTask(VerifyPhoneActivity.this, true, yzm, phone, websiteConfig, wxOpenId);
                checkWxLoginVerifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        OpenLoginUser openLoginUser = (OpenLoginUser) result.getObject();
                        if (openLoginUser.getNeedApply() == 1) {
                            //需要注册
                            Intent intent = new Intent();
                            intent.putExtra("type", type);
                            intent.putExtra("wxOpenId", wxOpenId);
                            intent.putExtra("wxName", wxName);
                            // The verified phone travels under the key mobile.phone.number, while
                            // type, open id and name are passed along unchanged; finishing
                            // afterwards keeps this screen out of the back stack.
                            intent.putExtra("mobile.phone.number", phone);
                            intent.setClass(VerifyPhoneActivity.this, OpenUserSecondActivity.class);
                            startActivity(intent);
                            VerifyPhoneActivity.this.finish();
                        } else {
                            final List<LoginedUser> loginedUserList = openLoginUser.getLoginedUserList();

                            // No accounts shows a failure alert, exactly one logs in directly, and
                            // two or more open a chooser.
                            if (Validators.isEmpty(loginedUserList)) {
                                AlertDialogUtils.displayAlert(VerifyPhoneActivity.this, "登录失败", "用户不存在", "确定");
                            } else if (loginedUserList.size() == 1) {
                                LoginHelper.instance(VerifyPhoneActivity.this).doLoginAfter(loginedUserList.get(0), false);
                            } else {
                                List<String> userNames = new ArrayList<String>();
                                // 与 userNames 一一对应，供选择时取用
                                final List<LoginedUser> selectableUsers = new ArrayList<LoginedUser>();
                                for (LoginedUser loginedUser : loginedUserList) {
                                    // Student accounts are skipped: with three accounts of which
                                    // one is a student, the chooser lists two names. The
                                    // comparison is made on the enum's numeric value.
                                    if (loginedUser.getUserType().getValue() == UserType.STUDENT.getValue()) {
                                        continue;
                                    }

                                    userNames.add(loginedUser.getName());
                                    selectableUsers.add(loginedUser);
                                }

                                AlertDialogUtils.displayAlert4SingleChoice2(VerifyPhoneActivity.this, "请选择您要登录的帐号", true,
                                        userNames.toArray(new String[userNames.size()]), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which indexes the filtered list, not
                                                // loginedUserList, which is why selectableUsers is
                                                // kept in step with userNames.
                                                final LoginedUser loginUser = selectableUsers.get(which);
                                                LoginHelper.instance(VerifyPhoneActivity.this).doLoginAfter(loginUser, false);
                                            }
                                        });
                            }
                        }
                    }
                });
                checkWxLoginVerifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        // Shows the message carried by the failed Result; the inputs stay as
                        // entered so the user can retry.
                        ToastUtils.displayTextShort(VerifyPhoneActivity.this, result.getMessage());
                    }

                });

                checkWxLoginVerifyTask.execute(new Params(getLoginedUser()));

            }
        });

        getYzmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYzm();
            }
        });
    }

    private void getYzm() {
        showSoftInput(VerifyPhoneActivity.this, phoneInput, false);
        // Clears any earlier code so a stale one is not submitted together with the newly
        // requested one.
        yzmInput.setText("");
        phone = phoneInput.getText().toString();

        // An empty number stops here after checkPhone's toast, before any task is created.
        if (!checkPhone(phone)) {
            return;
        }

        GetWxLoginYzmTask getWxLoginYzmTask = new GetWxLoginYzmTask(VerifyPhoneActivity.this);
        getWxLoginYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                ToastUtils.displayTextShort(VerifyPhoneActivity.this, "验证码已发送");
                // The countdown is built inside a runnable posted to the activity's handler, so it
                // is created on the handler's thread whichever thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts down 60000 ms in 1000 ms steps; the button stays disabled until
                        // onFinish.
                        final CountDownTimer timer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Shows whole seconds left: with 45500 ms remaining, integer
                                // division 45500 / 1000 gives 45.
                                getYzmText.setText((millisUntilFinished / 1000) + "秒后可重发");
                                getYzmText.setBackgroundResource(R.drawable.btn_grey20);
                                getYzmText.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                // Re-enabling, the original label and the normal background make
                                // the button usable for another request.
                                getYzmText.setEnabled(true);
                                getYzmText.setText("获取验证码");
                                getYzmText.setBackgroundResource(R.drawable.btn_style_two);
                            }
                        };
                        timer.start();
                    }
                });
            }
        });
        getWxLoginYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(VerifyPhoneActivity.this, result.getMessage());
            }
        });
        // A fresh LoginedUser, not the logged-in one, carries only the website config and the
        // typed phone as the request input.
        LoginedUser loginedUser = new LoginedUser();
        loginedUser.setWebsiteConfig(websiteConfig);
        loginedUser.setPhone(phone);
        getWxLoginYzmTask.execute(new Params(loginedUser));
    }

    /**
     * Returns false, with a toast, only for empty text; no format check is made.
     */
    private boolean checkPhone(String phone) {
        if (Validators.isEmpty(phone)) {
            ToastUtils.displayTextShort(VerifyPhoneActivity.this, "请输入手机号码");
            return false;
        }

        return true;
    }

    /**
     * 显示或者关闭键盘
     */
    public static void showSoftInput(Activity activity, EditText et, boolean isShow) {
        // With isShow true it shows the keyboard for et using SHOW_IMPLICIT; with false it hides
        // the keyboard for the activity's window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the decor view's window token rather than et, so it works whichever
            // field has focus; HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
