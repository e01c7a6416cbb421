/*
 * Lets a user enter a phone number and a verification code, then moves on to opening a new user or
 * activating an existing one, depending on the int extra "flag". An SMS content observer is given
 * the code field; it is registered in onCreate and unregistered in onDestroy. The get-code button
 * requests a code through getYzm. In mode 1, that request only happens after CheckPhoneTask
 * succeeds. The next button sends the phone and code to CheckYzmTask, and on success starts the
 * follow-up screen for the current mode.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.content.Intent;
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
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.openAccount.CheckPhoneTask;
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
import net.quatenex.szxy.nx.android.util.SmsContent;

public class OpenUserFirstActivity extends BaseActivity{

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.btnNext)
	private Button btnNext;
	
	@InjectView(R.id.btnGetYzm)
	private Button btnGetYzm;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.mobilePhoneInput)
	private EditText mobilePhoneInput;
	
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;
	
	private WebsiteConfig websiteConfig;
	
	/**
	 * phone and yzm start empty and are re-read from the input fields on each button click, so
	 * task callbacks use the values captured at the last click.
	 */
	private String phone = "";
	
	private String yzm = "";
	
	//标识1表示激活新用户，0表示开通新用户
	private int flag;
	
	/**
	 * This handler is created along with the activity, so runnables posted to it run on the thread
	 * that built the activity; getYzm starts its countdown timer through it.
	 */
	private final Handler handler = new Handler();

	private SmsContent content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_first);
		
		// When the extra is missing, flag defaults to 0, the open-new-user mode.
		flag = getIntent().getIntExtra("flag", 0);
		
		WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
		websiteConfig = websiteConfigModel.getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		
		// The observer gets yzmInput and watches the whole sms content tree, because
		// notifyForDescendants is true; onDestroy must unregister this same instance.
		content = new SmsContent(new Handler(),this,yzmInput);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content);
		
		initWidgets();
	}
	
	private void initWidgets(){
		if(flag == 0){
			title.setText("开通新用户");
		}else{
			title.setText("激活新用户");
		}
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
				phone = mobilePhoneInput.getText().toString();
				
				// In mode 1 the phone goes to CheckPhoneTask first, and a code is requested only
				// if that check succeeds. In mode 0 the code is requested at once. As a result, in
				// mode 1 the emptiness check in checkPhone runs only after the server check.
				if(flag==1){
					CheckPhoneTask checkPhoneTask = new CheckPhoneTask(OpenUserFirstActivity.this);
					checkPhoneTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							getYzm();
						}});
					checkPhoneTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Result result) {
							ToastUtils.displayTextShort(OpenUserFirstActivity.this, result.getMessage());
						}
					});
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setPhone(phone);
					checkPhoneTask.execute(new Params(loginedUser));
				}else{
					getYzm();
				}
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				FrameHelper.showSoftInput(OpenUserFirstActivity.this, mobilePhoneInput, false);

				phone = mobilePhoneInput.getText().toString();
				yzm = yzmInput.getText().toString();
				
				// Both fields must be non-empty before anything is sent; each empty field shows
				// its own toast and stops the click.
				if(Validators.isEmpty(phone)){
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入手机号");
					return;
				}
				if(Validators.isEmpty(yzm)){
					ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请先输入验证码");
					return;
				}
				CheckYzmTask checkYzmTask = new CheckYzmTask(OpenUserFirstActivity.this,0);
				checkYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						Intent intent = new Intent();
						intent.setFlags(262144);
						// Mode 0 goes to OpenUserSecondActivity with type 0, and any other mode
						// goes to ActivateUserActivity; both receive the phone under
						// "mobile.phone.number".
						if(flag == 0){
							intent.putExtra("type", 0);
							intent.putExtra("mobile.phone.number", phone);
							intent.setClass(OpenUserFirstActivity.this, OpenUserSecondActivity.class);
						}else{
							intent.putExtra("mobile.phone.number", phone);
							intent.setClass(OpenUserFirstActivity.this, ActivateUserActivity.class);
						}
						startActivity(intent);
					}
				});
				checkYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Result result) {
						ToastUtils.displayTextShort(OpenUserFirstActivity.this, result.getMessage());
					}
				});
				LoginedUser loginedUser = new LoginedUser();
				loginedUser.setWebsiteConfig(websiteConfig);
				loginedUser.setPhone(phone);
				// The typed code travels in LoginedUser's extend field, beside the phone.
				loginedUser.setExtend(yzm);
				checkYzmTask.execute(new Params(loginedUser));
			}
		});
	}
	
	private void getYzm(){
		FrameHelper.showSoftInput(OpenUserFirstActivity.this, mobilePhoneInput, false);
		// The code field is cleared before every request, even when the empty-phone check just
		// below then stops it.
		yzmInput.setText("");
		if(!checkPhone(phone))
			return;
		GetYzmTask getYzmTask = new GetYzmTask(OpenUserFirstActivity.this,0);
		getYzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result){
				ToastUtils.displayTextShort(OpenUserFirstActivity.this, "验证码已发送");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The timer runs for 60 s with 1 s ticks. Each tick greys out and disables
						// the button and shows the whole seconds left by integer division, so
						// 42,700 ms shows 42. onFinish re-enables the button and restores its
						// label and style.
						CountDownTimer cdt = new CountDownTimer(60000, 1000){
							@Override
							public void onTick(long millisUntilFinished) {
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
						};
						cdt.start();
					}
				});
			}
		});
		getYzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(OpenUserFirstActivity.this, result.getMessage());
			}
		});
		LoginedUser loginedUser = new LoginedUser();
		loginedUser.setWebsiteConfig(websiteConfig);
		loginedUser.setPhone(phone);
		getYzmTask.execute(new Params(loginedUser));
	}
	
	/**
	 * Only emptiness is checked, so any non-empty text passes regardless of length or format.
	 */
	private boolean checkPhone(String phone){
		if(Validators.isEmpty(phone)){
			ToastUtils.displayTextShort(OpenUserFirstActivity.this, "请输入手机号码");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; without it the observer would stay
		// registered after the activity is gone.
		getContentResolver().unregisterContentObserver(content);
	}
	
}
