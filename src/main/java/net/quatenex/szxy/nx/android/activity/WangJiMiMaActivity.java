/*
 * Lets a user ask for a verification code sent to a phone number and then submit that number with
 * the entered code, showing the server's reply as a toast. onCreate loads the site configuration
 * and registers an SMS observer before wiring the buttons in initWidgets. The code button
 * validates the number with checkPhone, runs GetEtohUserYzmTask, and on success starts a 60-second
 * countdown that locks the button. The submit button runs GetPasswordByYzmTask with the phone and
 * code. Both tasks get a fresh LoginedUser carrying the shared websiteConfig, and onDestroy
 * removes the observer.
 */
package net.quatenex.szxy.nx.android.activity;

import android.net.Uri;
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
import net.quatenex.szxy.nx.android.util.StringUtil;

public class WangJiMiMaActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.phoneNumEditText)
	private EditText phoneNumEditText;

	@InjectView(R.id.checkNumEditText)
	private EditText checkNumEditText;

	@InjectView(R.id.huoQuYzmBtn)
	private Button huoQuYzmBtn;

	@InjectView(R.id.quHuiMMBtn)
	private Button quHuiMMBtn;

	/**
	 * Loaded once in onCreate for the current custom edition and attached to every request built
	 * by the two buttons.
	 */
	private WebsiteConfig websiteConfig;

	/**
	 * Both values are re-read from the fields on each button press, so they only hold what was
	 * last submitted.
	 */
	String phoneNum = "";
	String checkNum = "";

	/**
	 * Created with the activity on the main thread, so the countdown posted to it is built and
	 * ticks on the main thread.
	 */
	private final Handler handler = new Handler();
	private SmsContent content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjimima);
		//获取websiteConfig
		WebsiteConfigModel websiteConfigModel= new WebsiteConfigModel();
		// Must run before any button press, because both click handlers copy websiteConfig into
		// the request.
		websiteConfig= websiteConfigModel.getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

		// The observer gets its own Handler and the code field, and the true flag means changes
		// under any SMS sub-URI notify it; it stays registered until onDestroy.
		content = new SmsContent(new Handler(), this, checkNumEditText);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("取回密码");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The exit animation is set right after finish so it applies to this close.
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		// One listener is shared by both fields: gaining focus selects the whole text, so typing
		// replaces the old value.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				}
			}
		};
		phoneNumEditText.setOnFocusChangeListener(onFocusChangeListener);
		checkNumEditText.setOnFocusChangeListener(onFocusChangeListener);

		huoQuYzmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(WangJiMiMaActivity.this,
						checkNumEditText, false);
				// The previous code is cleared before a new one is requested.
				checkNumEditText.setText("");
				phoneNum = phoneNumEditText.getText().toString();
				// checkPhone shows its own toast on failure, so an invalid number ends here with
				// no request sent.
				boolean isPhoneNotEmpty = checkPhone(phoneNum);
				if (isPhoneNotEmpty) {
					GetEtohUserYzmTask getEtohUserYzmTask = new GetEtohUserYzmTask(
							WangJiMiMaActivity.this);
					getEtohUserYzmTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@Override
								public void successCallback(Result result) {
									ToastUtils.displayTextShort(
											WangJiMiMaActivity.this, "验证码已发送");
									// The success callback may not run on the main thread; posting
									// here makes the timer deliver ticks on the main looper, where
									// the button can be changed.
									handler.post(new Runnable() {
										public void run() {

											// Runs 60 s with a tick every second; the label uses
											// integer division, e.g. 42500 ms left shows 42. Every
											// tick keeps the button grey and disabled, and
											// onFinish restores its text, style and enabled state.
											CountDownTimer cdt = new CountDownTimer(
													60000, 1000) {
												@Override
												public void onTick(
														long millisUntilFinished) {
													huoQuYzmBtn
															.setBackgroundResource(R.drawable.btn_grey20);
													huoQuYzmBtn.setText(millisUntilFinished
															/ 1000 + "秒后可重发");
													huoQuYzmBtn.setEnabled(false);
												}

												@Override
												public void onFinish() {
													huoQuYzmBtn.setEnabled(true);
													huoQuYzmBtn.setText("获取验证码");
													huoQuYzmBtn
															.setBackgroundResource(R.drawable.btn_style_two);
												}
											};
											cdt.start();
										}
									});
								}
							});
					getEtohUserYzmTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(
											WangJiMiMaActivity.this,
											result.getMessage());
								}
							});
					// The code request carries only the phone number and site configuration.
					LoginedUser loginedUser =new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phoneNum);
					Params params = new Params(loginedUser);
					getEtohUserYzmTask.execute(params);
				}
			}
		});

		quHuiMMBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrameHelper.showSoftInput(WangJiMiMaActivity.this,
						phoneNumEditText, false);
				phoneNum = phoneNumEditText.getText().toString();
				checkNum = checkNumEditText.getText().toString();
				// Only emptiness is checked here, phone first then code; the phone format check in
				// checkPhone is not applied on submit.
				if (Validators.isEmpty(phoneNum)) {
					ToastUtils.displayTextShort(WangJiMiMaActivity.this,
							"请先输入手机号");
				} else if (Validators.isEmpty(checkNum)) {
					ToastUtils.displayTextShort(WangJiMiMaActivity.this,
							"请先输入验证码");
				} else {
					// 提交服务器。。。
					GetPasswordByYzmTask getPasswordByYzmTask = new GetPasswordByYzmTask(
							WangJiMiMaActivity.this);
					getPasswordByYzmTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@Override
								public void successCallback(Result result) {
									ToastUtils.displayTextShort(
											WangJiMiMaActivity.this,
											result.getMessage());
								}
							});
					getPasswordByYzmTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(
											WangJiMiMaActivity.this,
											result.getMessage());
								}
							});
					LoginedUser loginedUser =new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phoneNum);
					// The entered code travels in the extend field of the user object.
					loginedUser.setExtend(checkNum);
					Params params = new Params(loginedUser);
					getPasswordByYzmTask.execute(params);
				}
			}

		});
	}

	/**
	 * Returns true only when the string is non-empty and StringUtil.isPhoneNumber accepts it. Each
	 * failure shows a different toast, e.g. "" gives the empty-number message and false.
	 */
	private boolean checkPhone(String phoneStr) {
		boolean isPhoneNotEmpty = false;
		if (Validators.isEmpty(phoneStr)) {
			ToastUtils.displayTextShort(this, "请输入手机号码");
		} else {// 手机号不能为空
			if (!StringUtil.isPhoneNumber(phoneStr)) {// 手机号码格式不对
				ToastUtils.displayTextShort(this, "你输入的手机号码有误，请重新输入");
			} else {
				isPhoneNotEmpty = true;
			}
		}
		return isPhoneNotEmpty;
	}

	@Override
	protected void onDestroy() {
		// The guard skips unregistering when no observer was created.
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
		super.onDestroy();
	}

}
