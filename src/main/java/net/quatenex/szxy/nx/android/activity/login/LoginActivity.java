/*
 * Runs the login screen, which offers three ways in: an SMS verification code, a username and
 * password, or WeChat authorization. Each way builds a request, runs an async task and waits for
 * its success callback. When exactly one account comes back it goes straight to
 * LoginHelper.doLoginAfter; when several come back a single-choice dialog lets the user pick one.
 * The radio tabs flip the shared isYzmLogin flag, which decides which form the login button reads.
 * onCreate loads the site config shared by the code and WeChat paths, and initWidgets may register
 * an SMS observer that onDestroy unregisters.
 */
package net.quatenex.szxy.nx.android.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.nx.android.activity.meset.SettingActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserFirstActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.nx.android.activity.user.WangJiMiMaActivity;
import net.quatenex.szxy.nx.android.asynctask.login.GetLoginUserTask;
import net.quatenex.szxy.nx.android.asynctask.login.GetOpenTokenTask;
import net.quatenex.szxy.nx.android.asynctask.login.LoginVerifyTask;
import net.quatenex.szxy.nx.android.asynctask.yzm.GetLoginPhoneYzm;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.OpenLoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.SmsContent;
import net.quatenex.szxy.nx.android.util.login.WXLogin;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.apache.commons.lang.StringUtils;

/**
 * getLoginedUser and the overridden onBackPress hook come from BaseActivity or a type above it.
 */
public class LoginActivity extends BaseActivity {

	@InjectView(R.id.textUsername)
	private EditText username;
	@InjectView(R.id.textPassword)
	private EditText password;
	@InjectView(R.id.btnShowPsd)
	private CheckBox btnShowPsd;
	@InjectView(R.id.psdLayout)
	private View psdLayout;
	@InjectView(R.id.yzmLayout)
	private View yzmLayout;
	@InjectView(R.id.btnLogin)
	private Button btnLogin;

	@InjectView(R.id.homePageText)
	private TextView homePageText;
	@InjectView(R.id.wangJiMiMaText)
	private TextView wangJiMiMaText;
	@InjectView(R.id.openAccountBtn)
	private Button openAccountBtn;
	@InjectView(R.id.activateAccountBtn)
	private Button activateAccountBtn;
	@InjectView(R.id.weixinLogin)
	private ImageView weixinLogin;

	private RadioGroup loginRadioGroup;

	/**
	 * Index 0 is the verification-code tab and index 1 is the password tab, matching the indexes
	 * passed to setQueryCurrentTab.
	 */
	private RadioButton[] loginTabBtns;

	@InjectView(R.id.btnGetYzm)
	private Button btnGetYzm;
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;

	private SystemConfigModel systemConfigModel;

	/**
	 * Read once in onCreate and attached to verification-code logins and the WeChat token request;
	 * if the map has no entry for the current edition, Map.get leaves it null.
	 */
	private WebsiteConfig websiteConfig;
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;
	List<WebsiteConfig> websiteConfigList = new ArrayList<WebsiteConfig>();

	/**
	 * Index of the tab currently drawn as selected; it starts at 0 to match isYzmLogin starting
	 * true.
	 */
	private int currentLoginTab = 0;
	/**
	 * True means verification-code login; only the radio group listener changes it after creation.
	 */
	private boolean isYzmLogin = true;

	public static final String LOGOUT_USER = "logout.user";
	public static final String AUTO_LOGIN_USERNAME = "auto.login.username";
	public static final String AUTO_LOGIN_PASSWORD = "auto.login.password";
	public static final String IS_AUTO_LOGIN = "is.auto.login";
	public static final String SYSTEM_AUTO_LOGIN = "system.auto.login";

	/**
	 * Set by the first back press and cleared by a delayed runnable two seconds later, so only a
	 * second press inside that window exits.
	 */
	private volatile boolean backPressed;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables (the
	 * resend countdown and the back-press reset) run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Stays null unless initWidgets registered the observer, which is why onDestroy checks for
	 * null before unregistering.
	 */
	private SmsContent content = null;

	/**
	 * The same code is used for the first request and for every re-request, so retries come back
	 * into onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_AUDIO_PERMISSION = 999;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initBtnClick and initWidgets touch any view.
		setContentView(R.layout.login);
		// 防止截屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		systemConfigModel = SystemConfigModel.instance(this);
		websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
		// The cast is needed because the map's value type is not declared as WebsiteConfig at this
		// call.
		websiteConfig = (WebsiteConfig) websiteConfigDaoAdapter.getAllWebsiteConifgsMap().get(ApplicationConfigHelper.getCustomEdition());
		// Both methods only attach listeners and set initial view state; neither starts a network
		// request.
		initBtnClick();
		initWidgets();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the permission dialog was interrupted, so nothing is
		// re-requested in that case.
		if (grantResults.length > 0) {
			List<String> shouldRequestPermissions = new ArrayList<String>();
			if (requestCode == REQUEST_CAMERA_AUDIO_PERMISSION) {
				// For each denied permission: if a rationale may be shown, it is queued for
				// another request; otherwise the user chose not to be asked again and the
				// app-details settings screen is opened. For example, if CAMERA is denied with a
				// rationale and RECORD_AUDIO is permanently denied, CAMERA is requested again and
				// settings opens.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, permissions[i])) {
							ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
							shouldRequestPermissions.add(permissions[i]);
						} else {
							ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
							// 用户选择了不再询问，跳转到应用详情设置界面手动授权
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + LoginActivity.this.getPackageName()));
							startActivity(intent);
						}
					}
				}
				if (shouldRequestPermissions.size() > 0) {
					// Re-requesting with the same code brings the answer back here, so the loop
					// continues until each permission is granted or permanently denied.
					ActivityCompat.requestPermissions(this, shouldRequestPermissions.toArray(new String[shouldRequestPermissions.size()]), requestCode);
				}
			}
		}
	}

	private void initWidgets() {
		// Storage, camera, microphone, SMS reading and phone state are all asked for in one batch
		// at startup.
		List<String> needRequestPermissionList = new ArrayList<String>();
		needRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		needRequestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		needRequestPermissionList.add(Manifest.permission.CAMERA);
		needRequestPermissionList.add(Manifest.permission.RECORD_AUDIO);
		needRequestPermissionList.add(Manifest.permission.READ_SMS);
		needRequestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
		// The SMS observer is registered only when this call returns true; otherwise content stays
		// null for the life of the activity.
		if(PermissionUtils.requestPermission(this, needRequestPermissionList, REQUEST_CAMERA_AUDIO_PERMISSION)) {
			// The observer gets the code input box and a main-thread Handler, so whatever it does
			// with an incoming SMS can touch yzmInput.
			content = new SmsContent(new Handler(), this, yzmInput);
			// 注册短信变化监听
			this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
		}
		
		
		loginRadioGroup = (RadioGroup) this.findViewById(R.id.loginTabs);
		loginTabBtns = new RadioButton[] { (RadioButton) this.findViewById(R.id.loginTabBtn0), (RadioButton) this.findViewById(R.id.loginTabBtn1), };
		// The field is pre-filled with the last logged-in user's phone, or their username when the
		// phone is empty.
		if (getLoginedUser() != null) {
			username.setText(!Validators.isEmpty(getLoginedUser().getPhone()) ? getLoginedUser().getPhone() : getLoginedUser().getUsername());
		}
		// Because isYzmLogin starts true, the screen opens in code mode; yzmLayout is not touched
		// here and keeps whatever visibility the layout file gives it.
		if (isYzmLogin) {
			wangJiMiMaText.setVisibility(View.GONE);
			psdLayout.setVisibility(View.GONE);
			username.setHint("手机号码");
		} else {
			username.setHint("用户名/手机号码");
			psdLayout.setVisibility(View.VISIBLE);
		}
		weixinLogin.setVisibility(View.VISIBLE);
		weixinLogin.setOnClickListener(wxLogin());

		// Switches between plain and masked password text, then moves the cursor back to the end
		// because changing the transformation method moves it.
		btnShowPsd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnShowPsd.isChecked()) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					password.setSelection(password.getText().toString().length());
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					password.setSelection(password.getText().toString().length());
				}
			}
		});

		// Keeps isYzmLogin, the username hint, the forgot-password link, the visible input block
		// and the tab highlight in step for both tabs.
		loginRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.loginTabBtn0:
					isYzmLogin = true;
					username.setHint("手机号码");
					wangJiMiMaText.setVisibility(View.GONE);
					psdLayout.setVisibility(View.GONE);
					yzmLayout.setVisibility(View.VISIBLE);
					setQueryCurrentTab(0);
					break;
				case R.id.loginTabBtn1:
					isYzmLogin = false;
					username.setHint("用户名/手机号码");
					wangJiMiMaText.setVisibility(View.VISIBLE);
					psdLayout.setVisibility(View.VISIBLE);
					yzmLayout.setVisibility(View.GONE);
					setQueryCurrentTab(1);
					break;
				default:
					break;
				}
			}
		});

		// One listener serves both fields: gaining focus selects the whole text, and losing focus
		// trims the username only.
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				} else {
					// 失去焦点去掉空格，防止不必要的空格.
					if (v.equals(username)) {
						username.setText(StringUtils.trim(username.getText().toString()));
					}
				}
			}
		};
		username.setOnFocusChangeListener(focusListener);
		password.setOnFocusChangeListener(focusListener);

		// The login logic lives in onNoDoubleClick, the callback this listener type calls on a
		// tap.
		btnLogin.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View arg0) {
				// With no network, a dialog that can open wireless settings is shown and the login
				// stops here.
				if (!ContextUtils.hasNetwork(LoginActivity.this)) {
					new AlertDialog.Builder(LoginActivity.this).setCancelable(true).setTitle("无网络连接").setMessage("此应用程序需要网络接入，请启动移动网络或WIFI连接网络。")
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 启动设置
									Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
									LoginActivity.this.startActivity(intent);
									LoginActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
					return;
				}

				// This local shadows the username field, which is why the field is reached as
				// LoginActivity.this.username.
				final String username = LoginActivity.this.username.getText().toString();
				if (StringUtils.isEmpty(username)) {
					ToastUtils.displayTextShort(LoginActivity.this, "请输入用户名或手机号码");
					return;
				}
				if (isYzmLogin) {
					String verifyCode = yzmInput.getText().toString();
					if (StringUtils.isEmpty(verifyCode)) {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入验证码");
						return;
					}
					// Username and code are trimmed, and the site config loaded in onCreate goes
					// with the request.
					LoginUser loginUser = new LoginUser();
					loginUser.setUsername(StringUtils.trim(username));
					loginUser.setVerifyCode(StringUtils.trim(verifyCode));
					loginUser.setWebsiteConfig(websiteConfig);
					LoginVerifyTask loginVerifyTask = new LoginVerifyTask(LoginActivity.this);
					loginVerifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void successCallback(Result r) {
							List<LoginedUser> loginedUserList = (List<LoginedUser>) r.getObject();
							// An empty list means no user was found, one account logs in at once,
							// and several accounts go to a chooser.
							if (Validators.isEmpty(loginedUserList)) {
								AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
							} else if (loginedUserList.size() == 1) {
								LoginedUser loginedUser = loginedUserList.get(0);
								// The second argument is false on the code and WeChat paths and
								// true on the password path, where the password is first set on
								// the user.
								LoginHelper.instance(LoginActivity.this).doLoginAfter(loginedUser, false);
							} else {
								// 只保留列表中显示的帐号，使选中的下标与帐号对应
								final List<LoginedUser> loginedUserList2 = new ArrayList<LoginedUser>();
								List<String> userList = new ArrayList<String>();
								for (LoginedUser loginedUser : loginedUserList) {
									if (loginedUser.getUserType().getValue() != UserType.STUDENT.getValue()) {
										loginedUserList2.add(loginedUser);
										userList.add(loginedUser.getName());
									}
								}
								AlertDialogUtils.displayAlert4SingleChoice2(LoginActivity.this, "请选择您要登录的帐号", true, userList.toArray(new String[userList.size()]),
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												LoginedUser selectedLoginedUser = loginedUserList2.get(which);
												LoginHelper.instance(LoginActivity.this).doLoginAfter(selectedLoginedUser, false);
											}
										});
							}
						}
					});
					loginVerifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

						@Override
						public void failCallback(Result r) {
							String msg = r.getMessage();
							AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", msg, "确定");
						}
					});
					loginVerifyTask.execute(new Params(loginUser));
				} else {
					// The password is used as typed and, unlike the username, is not trimmed.
					final String password = LoginActivity.this.password.getText().toString();
					if (StringUtils.isEmpty(password)) {
						ToastUtils.displayTextShort(LoginActivity.this, "请输入密码");
						return;
					}
					LoginUser loginUser = new LoginUser();
					loginUser.setUsername(StringUtils.trim(username));
					loginUser.setPassword(password);

					// The second constructor argument is true here and on the WeChat token task;
					// its meaning lies inside the task classes.
					GetLoginUserTask getLoginUserTask = new GetLoginUserTask(LoginActivity.this, true);
					getLoginUserTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void successCallback(Result r) {
							List<LoginedUser> loginedUserList = (List<LoginedUser>) r.getObject();
							if (Validators.isEmpty(loginedUserList)) {
								AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
							} else if (loginedUserList.size() == 1) {
								LoginedUser loginedUser = loginedUserList.get(0);

								// A locked account gets the unlock message and is not logged in.
								if (loginedUser.isLocked()) {
									AlertDialogUtils.displayAlert(LoginActivity.this, "提示",
											"尊敬的和教育用户您好，您当前帐号已被平台锁定，如需解锁请编辑短信“ZHJS”发送到1065706102解锁", "确定");
								} else {
									// The typed password is copied onto the returned user before
									// the login is finished with true.
									loginedUser.setPassword(password);
									LoginHelper.instance(LoginActivity.this).doLoginAfter(loginedUser, true);
								}
							} else {
								// 只保留列表中显示的帐号，使选中的下标与帐号对应
								final List<LoginedUser> loginedUserList2 = new ArrayList<LoginedUser>();
								List<String> userList = new ArrayList<String>();
								for (LoginedUser loginedUser : loginedUserList) {
									// Unlike the code and WeChat paths, this chooser filters on a
									// non-empty display name instead of the user type, but the
									// index mapping works the same way.
									if (!Validators.isEmpty(loginedUser.getName())) {
										loginedUserList2.add(loginedUser);
										userList.add(loginedUser.getName());
									}
								}
								AlertDialogUtils.displayAlert4SingleChoice2(LoginActivity.this, "请选择您要登录的帐号", true, userList.toArray(new String[userList.size()]),
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												LoginedUser loginedUser = loginedUserList2.get(which);
												loginedUser.setPassword(password);
												LoginHelper.instance(LoginActivity.this).doLoginAfter(loginedUser, true);
											}
										});
							}

						}
					});

					getLoginUserTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Result r) {
							String msg = r.getMessage();
							// The server's failure message is shown as it is, under a "提示" title
							// instead of "登录失败".
							AlertDialogUtils.displayAlert(LoginActivity.this, "提示", msg, "确定");
						}
					});

					getLoginUserTask.execute(new Params(loginUser));
				}
			}
		});

		btnGetYzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the phone number format is not validated before
				// sending.
				String username = LoginActivity.this.username.getText().toString();
				if (Validators.isEmpty(username)) {
					ToastUtils.displayTextShort(LoginActivity.this, "请输入手机号码");
				} else {
					FrameHelper.showSoftInput(LoginActivity.this, LoginActivity.this.username, false);
					// The site config is read again from the DAO at click time instead of reusing
					// the websiteConfig field.
					WebsiteConfig cacheWebsiteConfig = (WebsiteConfig) websiteConfigDaoAdapter.getAllWebsiteConifgsMap().get(ApplicationConfigHelper.getCustomEdition());
					// The old code is cleared so a stale code is not submitted together with the
					// new request.
					yzmInput.setText("");
					GetLoginPhoneYzm getLoginPhoneYzm = new GetLoginPhoneYzm(LoginActivity.this);
					getLoginPhoneYzm.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result r) {
							ToastUtils.displayTextShort(LoginActivity.this, "验证码已发送");

							// The 60-second countdown starts only after the server confirms the
							// send, ticking once per second. The label uses integer division, so
							// 45,500 ms left shows "45秒后可重发".
							handler.post(new Runnable() {
								@Override
								public void run() {
									new CountDownTimer(60000, 1000) {
										@Override
										public void onTick(long millisUntilFinished) {
											// Each tick greys out and disables the button, so it
											// cannot be tapped again until onFinish restores its
											// text, background and enabled state.
											btnGetYzm.setBackgroundResource(R.drawable.btn_grey20);
											btnGetYzm.setText(millisUntilFinished / 1000 + "秒后可重发");
											btnGetYzm.setEnabled(false);
										}

										@Override
										public void onFinish() {
											btnGetYzm.setEnabled(true);
											btnGetYzm.setText("获取验证码");
											btnGetYzm.setBackgroundResource(R.drawable.btn_style_two);
										}
									}.start();
								}
							});

						}
					});
					// The request carries the site config and the phone number as typed.
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(cacheWebsiteConfig);
					loginedUser.setPhone(username);
					getLoginPhoneYzm.execute(new Params(loginedUser));
				}
			}
		});

	}

	/**
	 * Attaches navigation-only listeners; none of them reads the form fields.
	 */
	private void initBtnClick() {
		homePageText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION stops this screen's onUserLeaveHint from firing for
				// a launch that the app itself triggers.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginActivity.this, FrameMainActivity.class);
				startActivity(intent);
				LoginActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		wangJiMiMaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(LoginActivity.this, WangJiMiMaActivity.class);
				startActivity(intent);
				LoginActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		openAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				
				intent.setClass(LoginActivity.this, OpenNewUserActivity.class);
				startActivity(intent);
			}
		});
		activateAccountBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The "flag" extra is passed to OpenUserFirstActivity, where it is read.
				intent.putExtra("flag", 1);
				intent.setClass(LoginActivity.this, OpenUserFirstActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Does nothing when the index is already selected. Going from 0 to 1, button 1 gets the tab
	 * drawable, button 0's background is replaced, and currentLoginTab becomes 1.
	 */
	protected void setQueryCurrentTab(int index) {
		if (index != currentLoginTab) {
			loginTabBtns[index].setBackgroundResource(R.drawable.btn_login_labtable);
			loginTabBtns[currentLoginTab].setBackgroundResource(getResources().getColor(R.color.color_transparent));

			currentLoginTab = index;
		}

	}

	/**
	 * Returns a fresh listener; the WeChat callbacks it registers reach back to this activity
	 * through LoginActivity.this.
	 */
	private OnClickListener wxLogin() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测用户是否安装了微信客户端
				if (checkWx()) {
					WXLogin.getInstance().doLogin(new WXLogin.WXLoginResultCallBack() {
						@Override
						public void onSuccess(String code) {// 登录成功
							// The authorization code and site config go to the task through its
							// constructor, which is why execute is called with an empty Params.
							GetOpenTokenTask getOpenTokenTask = new GetOpenTokenTask(LoginActivity.this, true, code, "wxLogin", websiteConfig);
							getOpenTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@SuppressWarnings("unchecked")
								@Override
								public void successCallback(Result r) {
									OpenLoginUser openLoginUser = (OpenLoginUser) r.getObject();
									// There are three outcomes, checked in this order: phone
									// verification needed opens VerifyPhoneActivity, an
									// application needed opens OpenUserSecondActivity with the
									// known phone, and otherwise the account list is handled as in
									// code login.
									if (openLoginUser.getNeedVerifyPhone() == 1) {
										Intent intent = new Intent();
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
										intent.putExtra("type", 4);
										intent.putExtra("wxOpenId", openLoginUser.getWxOpenId());
										intent.putExtra("wxName", openLoginUser.getWxName());
										intent.setClass(LoginActivity.this, VerifyPhoneActivity.class);
										LoginActivity.this.startActivity(intent);
									} else if (openLoginUser.getNeedApply() == 1) {
										Intent intent = new Intent();
										intent.putExtra("type", 4);// 微信标志
										intent.putExtra("wxOpenId", openLoginUser.getWxOpenId());
										intent.putExtra("wxName", openLoginUser.getWxName());
										intent.putExtra("mobile.phone.number", openLoginUser.getPhone());
										intent.setClass(LoginActivity.this, OpenUserSecondActivity.class);
										LoginActivity.this.startActivity(intent);
									} else {

										List<LoginedUser> loginedUserList = openLoginUser.getLoginedUserList();
										if (Validators.isEmpty(loginedUserList)) {
											AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
										} else if (loginedUserList.size() == 1) {
											LoginedUser loginedUser = loginedUserList.get(0);
											LoginHelper.instance(LoginActivity.this).doLoginAfter(loginedUser, false);
										} else {
											// 只保留列表中显示的帐号，使选中的下标与帐号对应
											final List<LoginedUser> loginedUserList2 = new ArrayList<LoginedUser>();
											List<String> userList = new ArrayList<String>();
											for (LoginedUser loginedUser : loginedUserList) {
												// Student accounts are dropped, as in code login, so
												// the chooser index lines up with loginedUserList2.
												if (loginedUser.getUserType().getValue() != UserType.STUDENT.getValue()) {
													loginedUserList2.add(loginedUser);
													userList.add(loginedUser.getName());
												}
											}
											AlertDialogUtils.displayAlert4SingleChoice2(LoginActivity.this, "请选择您要登录的帐号", true,
													userList.toArray(new String[userList.size()]), new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															LoginedUser selectedLoginedUser = loginedUserList2.get(which);
															LoginHelper.instance(LoginActivity.this).doLoginAfter(selectedLoginedUser, false);
														}
													});
										}

									}
								}
							});
							getOpenTokenTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result r) {
									ToastUtils.displayTextShort(LoginActivity.this, r.getMessage());
								}
							});
							getOpenTokenTask.execute(new Params());
						}

						@Override
						public void onError(int errorCode) {
							// Only error codes 1 and 2 show a message; any other code is ignored
							// silently.
							switch (errorCode) {
							case 1:
								ToastUtils.displayTextShort(LoginActivity.this, "未安装微信或微信版本过低");
								break;
							case 2:
								ToastUtils.displayTextShort(LoginActivity.this, "用户拒绝使用微信登录");
								break;
							}
						}

						@Override
						public void onCancel() {// 取消登录
							ToastUtils.displayTextShort(LoginActivity.this, "登录取消");
						}
					});
				}
			}
		};
	}

	public boolean checkWx() {
		// WXLogin is initialized again on each check, so it is set up before WXLogin.check and
		// doLogin run.
		WXLogin.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
		return WXLogin.check();
	}

	@Override
	protected void onDestroy() {
		// The observer must be removed so the content resolver no longer keeps a reference to this
		// destroyed activity.
		super.onDestroy();
		if (content != null) {
			// 解除绑定短信变化监听
			this.getContentResolver().unregisterContentObserver(content);
		}
	}

	@Override
	public void onBackPress() {
		// Pressing back at 0 s shows the toast, and pressing again at 1.5 s exits; a second press
		// at 2.5 s just shows the toast again.
		if (backPressed) {
			LoginHelper.instance(this).exitApplication();
		} else {
			ToastUtils.displayTextShort(getApplicationContext(), "再按一次退出程序!");
			backPressed = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressed = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 清除通知
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1314312972);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 are the ones onOptionsItemSelected switches on.
		menu.add(0, 1, 0, "设置");
		menu.add(0, 2, 0, "关于");
		menu.add(0, 3, 0, "退出程序");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
		}
			break;
		case 2: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("关于");
			// The version name shown in the About dialog comes from systemConfigModel.
			builder.setMessage("宁夏和教育" + "Android版" + "V" + systemConfigModel.getVersionName() + "\n\n2014-2016 (c) 示例软件公司版权所有" + "");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
		case 3: {
			// Logs out the user that BaseActivity reports as currently logged in.
			LoginHelper.instance(this).logout(getLoginedUser());
		}
			break;
		default:
			break;
		}
		// The superclass is called after any item is handled, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}
}
