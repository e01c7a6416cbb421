/*
 * Changes the signed-in user's password from three inputs: the old password, the new one, and the
 * new one repeated. Pressing the save button hides the keyboard and copies the inputs into fields.
 * isContentLegal then checks them in a fixed order, and only a valid set starts
 * ModifyPasswordTask. On success a dialog is shown, and confirming it calls
 * LoginHelper.logoutForLogin. On failure the task's message is shown in a dialog.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.passport.ModifyPasswordTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AlertDialogUtils;

/**
 * 修改密码界面
 *
 */
public class ModifyPswActivity extends BaseActivity {
	@InjectView(R.id.oldPswEditText)
	private EditText oldPswEditText;// 原密码
	@InjectView(R.id.newPsw1EditText)
	private EditText newPsw1EditText;// 新密码
	@InjectView(R.id.newPsw2EditText)
	private EditText newPsw2EditText;// 新密码
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.promptText)
	private TextView promptText;// 提示文本

	/**
	 * These three fields are overwritten from the inputs on every save click and are only read
	 * within that same click.
	 */
	private String oldPassword;// 原密码
	private String newPassword1;// 输入的新密码
	private String newPassword2;// 再次输入的新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("修改密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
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
				// The keyboard is dismissed using the clicked button's window token.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				oldPassword = oldPswEditText.getText().toString();
				newPassword1 = newPsw1EditText.getText().toString();
				newPassword2 = newPsw2EditText.getText().toString();

				// isContentLegal stops at the first failing rule and shows a toast for it, so the
				// task runs only when every rule passes.
				if (isContentLegal(oldPassword, newPassword1, newPassword2)) {
					ModifyPasswordTask task = new ModifyPasswordTask(ModifyPswActivity.this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Result result) {
							AlertDialogUtils.showAlert(ModifyPswActivity.this, "修改密码成功，请重新登录",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface paramDialogInterface, int paramInt) {
											// Confirming the success dialog hands the current user
											// to LoginHelper.logoutForLogin.
											LoginHelper.instance(ModifyPswActivity.this).logoutForLogin(getLoginedUser());
										}
									});
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

						@Override
						public void failCallback(Result result) {
							// The dialog shows the failure message from the task result and has no
							// click listener.
							AlertDialogUtils.showAlert(ModifyPswActivity.this, result.getMessage(), null);
						}
					});
					// The parameters go in order: account id, old password, new password. The
					// repeated password is not sent because the equality check already passed.
					task.execute(new Params(getLoginedUser().getAccountId()), new Params(oldPassword), new Params(newPassword1));
				}
			}
		});

		// This one-shot Timer task toggles the soft keyboard 200 ms after the widgets are set up,
		// using HIDE_NOT_ALWAYS.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);

	}

	/**
	 * The checks run in order: old, new and confirm are each non-empty, new equals confirm, and
	 * the new password passes the strength pattern. Each failure shows its own toast.
	 */
	private Boolean isContentLegal(String oldPassword, String newPassword1, String newPassword2) {

		if (Validators.isEmpty(oldPassword)) {
			ToastUtils.displayTextShort(this, "请输入当前密码");
			return false;
		}

		if (Validators.isEmpty(newPassword1)) {
			ToastUtils.displayTextShort(this, "请输入新密码");
			return false;
		}

		if (Validators.isEmpty(newPassword2)) {
			ToastUtils.displayTextShort(this, "请输入确认密码");
			return false;
		}

		// The comparison is exact and case-sensitive, so "Abc1" and "abc1" count as different.
		if (!newPassword1.equals(newPassword2)) {
			ToastUtils.displayTextShort(this, "两次输入的新密码不一致");
			return false;
		}
		// A password made only of letters ("abcdef"), only of digits ("123456") or only of
		// non-word symbols ("!!!") is rejected. A mix such as "abc123" matches none of the three
		// patterns and passes.
		if (Pattern.matches("[A-Za-z]+", newPassword1) || Pattern.matches("\\d+", newPassword1) || Pattern.matches("[^\\w]+", newPassword1)) {
			ToastUtils.displayTextShort(this, "密码设置过于简单");
			return false;
		}
		return true;
	}
}
