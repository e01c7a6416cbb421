/*
 * Edits the user's email address. onCreate takes the Account and the current email from the
 * Intent, and initWidgits prefills the field. The save button validates with isContentLegal, which
 * also writes the address into the account, then runs ModifyProfileV3Task with the logged-in user
 * and that account. On success the new email is put into the Intent, returned with RESULT_OK, and
 * a prompt is shown. The soft keyboard is toggled open 200 ms after setup.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.user.ModifyProfileV3Task;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.view.EmailAutoCompleteTextView;

public class EmailActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.acTextView)
	private EmailAutoCompleteTextView acTextView;
	
	@InjectView(R.id.promptText)
	private TextView promptText;
	
	private Account account;

	/**
	 * Updated from the field on each save tap; the success callback reads it later to return the
	 * value that was sent.
	 */
	private String emailStr;
	/**
	 * Intent extra keys shared with callers: ACCOUNTSTR carries the Account in, and EMAIL carries
	 * the current address in and the saved one back.
	 */
	public static final String ACCOUNTSTR = "account_str";
	public static final String EMAIL = "email";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_content);
		// getExtras() returns null when the Intent has no extras, so this activity must be started
		// with the Account extra present.
		account = (Account)getIntent().getExtras().getSerializable(ACCOUNTSTR);
		emailStr = getIntent().getStringExtra(EMAIL);
        initWidgits();
	}
	
	private void initWidgits() {
		title.setText("邮箱");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		onBackPress();
	    	}
	  });
		// A null value or the placeholder "未知" is treated as no email, so the field starts empty.
		acTextView.setText(emailStr != null && !"未知".equals(emailStr) ? emailStr : "");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) EmailActivity.this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				emailStr = acTextView.getText().toString();
				
				if(isContentLegal(emailStr)){
					ModifyProfileV3Task task = new ModifyProfileV3Task(EmailActivity.this, false);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						
						@Override
						public void successCallback(Result object) {
							// The result is set but the activity is not finished; the caller
							// receives the new email when the user leaves with the return button.
							EmailActivity.this.getIntent().putExtra(EMAIL, emailStr);
							EmailActivity.this.setResult(Activity.RESULT_OK, getIntent());
							promptText.setVisibility(View.VISIBLE);
						}
					});
					task.execute(new Params(getLoginedUser()), new Params(account));
				}
			}
		});
        // Runs on the Timer's background thread after 200 ms; toggleSoftInput shows the keyboard
        // if hidden but would hide it if it were already up.
        new Timer().schedule(new TimerTask() {
      	  public void run() {
      	      InputMethodManager inputManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE); 
      	      inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      	  }
        }, 200);//自动弹出软键盘
	}
	
	/**
	 * Checks run in order: empty, longer than 40 characters, then the pattern, each failure
	 * showing its own toast. Only a passing value is stored into account, so the task always sends
	 * the validated address.
	 */
	protected Boolean isContentLegal(String content){
		Boolean isLegal = true;
		if(Validators.isEmpty(content)){
			ToastUtils.displayTextShort(this, "请输入邮箱地址");
			isLegal = false;
		}else if (content.length() > 40){
			ToastUtils.displayTextShort(this, "邮箱地址太长");
			isLegal = false;
		}else if(!isEmail(content)){
			ToastUtils.displayTextShort(this, "请输入正确的邮箱地址");
			isLegal = false;
		}else {
			account.setEmail(content);
		}
		return isLegal;
	}
	
	public boolean isEmail(String email) {  
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
        Pattern p = Pattern.compile(str);   
        Matcher m = p.matcher(email);   
            return m.matches();   
    }   
}
