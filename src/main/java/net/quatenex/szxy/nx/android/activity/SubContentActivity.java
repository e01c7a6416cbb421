/*
 * Lets the user edit one field of an Account, with the title and starting text taken from the
 * intent. On save, the keyboard is hidden and the input is validated. It then sends the account
 * through SzxyHttpUtils.updateAccountV3 on a background thread and hands the result back to the
 * main thread through a Handler. On success the new text is put back on the intent and returned as
 * the activity result, and a prompt is shown.
 */
package net.quatenex.szxy.nx.android.activity;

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

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;

public class SubContentActivity extends BaseActivity {

	public static final String TITLE = "title";

	public static final String CONTENT = "content";

	public static final String ACCOUNTSTR = "account_str";

	private Account account;

	/**
	 * 显示标题
	 */
	@InjectView(R.id.title)
	private TextView title;

	/**
	 * 显示返回按钮
	 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	/**
	 * 显示保存按钮
	 */
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	/**
	 * 显示内容EditText
	 */
	@InjectView(R.id.contentEditText)
	private EditText contentEditText;

	/**
	 * 保存成功的提示
	 */
	@InjectView(R.id.promptText)
	private TextView promptText;

	/**
	 * 传过来的标题
	 */
	private String titleStr;
	/**
	 * 输入的内容
	 */
	private String contentStr;

	private android.os.Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_content);

		handler = new Handler();

		// The intent must carry extras with a serialized Account under ACCOUNTSTR; isContentLegal
		// writes into this object before it is sent.
		account = (Account) getIntent().getExtras().getSerializable(ACCOUNTSTR);

		initWidgits();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgits() {

		titleStr = getIntent().getStringExtra(TITLE);
		// 标题
		title.setText(titleStr);

		// 内容
		if (!"未知".equals(getIntent().getStringExtra(CONTENT))) {
			// The value 未知 is not copied into the editor, so the field starts empty instead of
			// showing it as text.
			contentEditText.setText(getIntent().getStringExtra(CONTENT));
		}

		// 返回
		returnBtn.setVisibility(View.VISIBLE);
		// 点击返回 关闭当前窗口
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubContentActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// 保存
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard using the clicked button's window token before validating the
				// input.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				contentStr = contentEditText.getText().toString();
				Boolean isSave = isContentLegal(titleStr, contentStr);

				if (isSave) {
					// The network call runs on a separate thread, so the UI thread is never
					// blocked while the account is being sent.
					new Thread() {
						@Override
						public void run() {
							try {
								final Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser());

								// Views may only be touched on the main thread, so the result is
								// handled through the Handler created in onCreate.
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (result.isSuccess()) {
											getIntent().putExtra(CONTENT, contentStr);
											// The value -1 equals RESULT_OK. The caller gets back
											// the same intent, now holding the saved text under
											// CONTENT.
											setResult(-1, getIntent());
											// 保存成功显示提示文字
											promptText.setVisibility(View.VISIBLE);
										}
									}
								});
							} catch (Exception e) {
								// A failed request is only logged, and the user sees no message.
								LogUtils.error(e);
							}

						}
					}.start();
				}
			}
		});

		// 打开键盘输入
		Timer timer = new Timer();
		// Opens the soft keyboard 200 ms after setup so the layout is in place first. The
		// TimerTask runs on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * 检验输入
	 */
	protected Boolean isContentLegal(String titleValue, String contentValue) {
		// Reads the titleStr and contentStr fields, not its parameters. Only the 性别 title is
		// checked: empty text or anything other than 男 or 女 shows a toast and returns false. 男
		// sets sex to 1 and 女 sets it to 2. Every other title returns true and leaves the account
		// unchanged.
		Boolean saveFlag = true;

		if ("性别".equals(titleStr)) {
			if (Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(SubContentActivity.this, "请输入性别");
				saveFlag = false;
			} else if (!"男".equals(contentStr) && !"女".equals(contentStr)) {
				ToastUtils.displayTextShort(SubContentActivity.this, "请输入正确性别");
				saveFlag = false;
			} else if ("男".equals(contentStr)) {
				account.setSex(1);
			} else if ("女".equals(contentStr)) {
				account.setSex(2);
			}
		}

		return saveFlag;
	}
}
