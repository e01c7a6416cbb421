/*
 * Lets a logged-in user change their password. Tapping save reads the three fields and checks them
 * with isContentLegal on the UI thread. Only if they pass does a background thread call
 * SzxyHttpUtils.updatePassword; its Result is posted back through handler so toasts and dialogs
 * run on the UI thread. On success an alert asks the user to log in again and logs them out when
 * it is confirmed. About 200 ms after the screen is set up, a timer toggles the soft keyboard
 * open.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.util.AlertDialogUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;

public class ModifyPswActivity extends BaseActivity {
	@InjectView(R.id.oldPswEditText)
	private EditText oldPswEditText;
	@InjectView(R.id.newPsw1EditText)
	private EditText newPsw1EditText;
	@InjectView(R.id.promptText)
	private TextView promptText;
	@InjectView(R.id.newPsw2EditText)
	private EditText newPsw2EditText;

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	/**
	 * Refilled from the three inputs on every save tap. The worker thread reads oldPassword and
	 * newPassword1 only after they have been assigned, because the thread starts after validation.
	 */
	private String oldPassword, newPassword1, newPassword2;

	/**
	 * Created in onCreate on the UI thread, so runnables that the worker thread posts to it run on
	 * the UI thread, where views, toasts and dialogs may be used.
	 */
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		handler = new Handler();
		initWidgets();
	}

	private void initWidgets() {
		title.setText("修改密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		oldPswEditText.setHint("请输入原密码");
		newPsw1EditText.setHint("请输入新密码");
		newPsw2EditText.setHint("请确认新密码");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏弹出的键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Uses the tapped button's window token, so the keyboard is closed before any
				// toast or dialog for this tap appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// 获取所有输入框的值
				oldPassword = oldPswEditText.getText().toString();
				newPassword1 = newPsw1EditText.getText().toString();
				newPassword2 = newPsw2EditText.getText().toString();

				// 校验输入
				Boolean isSave = isContentLegal(oldPassword, newPassword1, newPassword2);
				if (isSave) {
					// The network request runs off the UI thread; only input that passed
					// isContentLegal gets here.
					new Thread() {
						public void run() {
							try {
								final Result<String> result = SzxyHttpUtils.updatePassword(oldPassword, newPassword1,
										getLoginedUser());
								// The toast and alert calls below must not run on the worker
								// thread, so the result is handed back through handler.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// 显示提示消息
										ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
										if (result.isSuccess()) {
											// 提示后退出登录
											ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
											// The user is logged out only when they press the
											// alert's button, after the server has reported
											// success.
											AlertDialogUtils.showAlert(ModifyPswActivity.this, "修改密码成功，请重新登录",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															LoginHelper.instance(ModifyPswActivity.this).logoutForLogin(
																	getLoginedUser());
														}
													});
										} else {
											// 显示提示消息
											ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
										}
									}
								});
							} catch (Exception e) {
								// A failure in the request is only logged here; nothing is posted
								// to the UI thread, so the screen shows no message for it.
								LogUtils.error(e);
							}

						};
					}.start();
				}
			}
		});
		// 延时弹出键盘
		Timer timer = new Timer();
		// Runs once, 200 ms later, on the Timer's own thread. toggleSoftInput opens the keyboard
		// if it is hidden; HIDE_NOT_ALWAYS lets a later toggle close it unless it was forced open.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * 判断修改密码页面各输入框的值是否符合
	 * 
	 * @param oldPassword
	 *            原密码
	 * @param newPassword1
	 *            新密码
	 * @param newPassword2
	 *            确认的新密码
	 * @return 是否合法
	 */
	private Boolean isContentLegal(String oldPassword, String newPassword1, String newPassword2) {
		// 判断输入密码是否为空
		if (Validators.isEmpty(oldPassword)) {
			// 显示提示消息
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入当前密码");
			return false;
		} else if (Validators.isEmpty(newPassword1)) {
			// 显示提示消息
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入新密码");
			return false;
		} else if (Validators.isEmpty(newPassword2)) {
			// 显示提示消息
			ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入确认密码");
			return false;
		} else {
			// Reached only when all three fields are non-empty. The checks stop at the first
			// failure, so at most one toast is shown per tap. equals compares exact text, so case
			// and spaces count.
			if (!newPassword1.equals(newPassword2)) {
				// 显示提示消息
				ToastUtils.displayTextShort(ModifyPswActivity.this, "两次输入的新密码不一致");
				return false;
			} else {
				// Each pattern must match the whole string. The check rejects a new password made
				// only of ASCII letters, only of digits, or only of non-word characters. For
				// example, "abcdef" and "123456" fail, while "abc123" passes.
				if(Pattern.matches("[A-Za-z]+", newPassword1)
				   ||	Pattern.matches("\\d+", newPassword1)
				   ||	Pattern.matches("[^\\w]+", newPassword1)
				)
				{
					// 显示提示消息
					ToastUtils.displayTextShort(ModifyPswActivity.this, "密码设置过于简单,必须为字母数字的组合");
					return false;
				}
			}
		}
		return true;
	}
}
