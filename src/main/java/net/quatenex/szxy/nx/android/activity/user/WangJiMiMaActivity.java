/*
 * Lets a user recover a password using a phone verification code. onCreate loads the site
 * configuration for the current edition, registers an SmsContent observer on the SMS provider with
 * the code field, and wires the buttons. One button checks that a phone number was entered and
 * runs a task to request a code; on success it locks itself behind a three-minute countdown. The
 * other button sends the phone number and the typed code to a second task and shows the server's
 * message. The observer registered in onCreate is removed in onDestroy.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.yzm.GetEtohUserYzmTask;
import net.quatenex.szxy.nx.android.asynctask.yzm.GetPasswordByYzmTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.SmsContent;

/**
 * 忘记密码界面
 */

public class WangJiMiMaActivity extends BaseActivity {

	@InjectView(R.id.quHuiMMBtn)
	private Button quHuiMMBtn;
	@InjectView(R.id.huoQuYzmBtn)
	private Button huoQuYzmBtn;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.phoneNumEditText)
	private EditText phoneNumEditText;

	@InjectView(R.id.checkNumEditText)
	private EditText checkNumEditText;

	/**
	 * Both fields start empty and are overwritten from the text fields on each click, so they only
	 * hold what was read at the last click.
	 */
	String phoneNum = "";
	String checkNum = "";

	/**
	 * Loaded once in onCreate and attached to every LoginedUser handed to the two tasks.
	 */
	private WebsiteConfig websiteConfig;
	/**
	 * Kept as a field so onDestroy can unregister the exact observer instance registered here.
	 */
	private SmsContent content;

	/**
	 * Created with the activity, so it posts to the thread that constructs it, which for
	 * activities is the main thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjimima);

		websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

		content = new SmsContent(new Handler(), this, checkNumEditText);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);

		initWidgets();
	}

	/**
	 * 初始化组件
	 */
	private void initWidgets() {

		this.title.setText("取回密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Applied right after finish so the screen leaves with the slide-back animation
				// pair.
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// Shared by both fields: selecting all text on focus means the next keystrokes replace the
		// old value.
		OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}
		};
		phoneNumEditText.setOnFocusChangeListener(focusChangeListener);
		checkNumEditText.setOnFocusChangeListener(focusChangeListener);

		huoQuYzmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(WangJiMiMaActivity.this, checkNumEditText, false);
				// Any previous code is cleared before a new one is requested.
				checkNumEditText.setText("");
				phoneNum = phoneNumEditText.getText().toString();
				// checkPhone only rejects empty input, so any non-empty text reaches the server.
				if (checkPhone(phoneNum) == false) {
					return;
				}

				// 从网络端获取验证码
				GetEtohUserYzmTask task = new GetEtohUserYzmTask(WangJiMiMaActivity.this);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						ToastUtils.displayTextShort(WangJiMiMaActivity.this, "验证码已发送");
						// The countdown is started through the handler, so its callbacks run on
						// that handler's thread.
						handler.post(new Runnable() {
							public void run() {
								// 1000 * 60 * 3 = 180000 ms with a tick every 1000 ms, so the
								// button stays disabled for about three minutes.
								new CountDownTimer(1000 * 60 * 3, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										huoQuYzmBtn.setBackgroundResource(R.drawable.btn_grey20);
										// Integer division of the remaining milliseconds, e.g.
										// 179600 / 1000 shows 179.
										huoQuYzmBtn.setText((millisUntilFinished / 1000) + "秒后可重发");
										huoQuYzmBtn.setEnabled(false);
									}

									@Override
									public void onFinish() {
										huoQuYzmBtn.setEnabled(true);
										huoQuYzmBtn.setText("获取验证码");
										huoQuYzmBtn.setBackgroundResource(R.drawable.btn_style_two);
									}
								}.start();
							}
						});
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Result result) {
						ToastUtils.displayTextShort(WangJiMiMaActivity.this, result.getMessage());
					}
				});
				// The code request carries only the site configuration and the phone number.
				LoginedUser loginedUser = new LoginedUser();
				loginedUser.setWebsiteConfig(websiteConfig);
				loginedUser.setPhone(phoneNum);
				task.execute(new Params(loginedUser));
			}

		});

		quHuiMMBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(WangJiMiMaActivity.this, phoneNumEditText, false);
				phoneNum = phoneNumEditText.getText().toString();
				checkNum = checkNumEditText.getText().toString();
				// Checks run in order, so only the first missing value is reported and no task
				// starts until both are filled.
				if (Validators.isEmpty(phoneNum)) {
					ToastUtils.displayTextShort(WangJiMiMaActivity.this, "请先输入手机号");
				} else if (Validators.isEmpty(checkNum)) {
					ToastUtils.displayTextShort(WangJiMiMaActivity.this, "请先输入验证码");
				} else {
					GetPasswordByYzmTask task = new GetPasswordByYzmTask(WangJiMiMaActivity.this);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							// Success and failure both just toast the server message; the screen
							// stays open either way.
							ToastUtils.displayTextShort(WangJiMiMaActivity.this, result.getMessage());
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Result result) {
							ToastUtils.displayTextShort(WangJiMiMaActivity.this, result.getMessage());
						}
					});

					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phoneNum);
					// The entered verification code travels in the extend field of the user
					// object.
					loginedUser.setExtend(checkNum);

					task.execute(new Params(loginedUser));
				}

			}

		});

	}


	/**
	 * 检测手机号
	 */
	private boolean checkPhone(String phone) {
		// Returns false after showing a toast only when the number is empty; no format check is
		// done.
		if (Validators.isEmpty(phone)) {
			ToastUtils.displayTextShort(this, "请输入手机号码");
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so the observer stops receiving SMS changes once the
		// screen is gone.
		getContentResolver().unregisterContentObserver(content);
		super.onDestroy();
	}

}
