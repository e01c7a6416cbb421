/*
 * Lets the user edit the account email address and save it to the server. onCreate reads an
 * Account and the current address from the launching intent, then fills the field. Tapping save
 * validates the text and writes it into that Account. A background thread then sends the Account,
 * and the outcome is posted back to the main thread through the shared Handler. On success the new
 * address is returned to the caller as the activity result.
 */
package net.quatenex.szxy.nx.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.view.EmailAutoCompleteTextView;

public class EmailActivity extends BaseActivity {
	/**
	 * Intent extra keys. The caller passes a serializable Account under ACCOUNTSTR and the current
	 * address under EMAIL. The same EMAIL key carries the saved address back in the result intent.
	 */
	public static final String ACCOUNTSTR = "account_str";
	public static final String EMAIL = "email";
    private Account account;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.acTextView)
    private EmailAutoCompleteTextView acTextView;
    @InjectView(R.id.promptText)
    private TextView promptText;
    /**
     * Holds the address shown at start, then the last text the user tried to save; the worker
     * thread's posted Runnable reads it when building the result.
     */
    private String emailStr;

    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the worker thread can
     * touch views.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_content);
        handler = new Handler();
        account =(Account) getIntent().getExtras().getSerializable(ACCOUNTSTR);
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
         
        // The value "未知" ("unknown") is treated like null and shown as an empty field, so the user
        // types a fresh address.
        acTextView.setText(emailStr != null && !"未知".equals(emailStr)  ?  emailStr : "");

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                emailStr =acTextView.getText().toString();
                
                // isContentLegal also copies a valid address into account, so the update request
                // below sends the new value.
                Boolean isSave = isContentLegal(emailStr); 
                if(isSave){
                	 new Thread() {
                         @Override
                         public void run() {
                         	try{
                         		// Runs off the UI thread. Any exception is logged and a failure
                         		// toast is shown.
                         		Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser());
	                           	 handler.post(new Runnable() {
									
									@Override
									public void run() {
										// An unsuccessful result that throws nothing shows no
										// message and leaves the activity result unset.
										if(result.isSuccess()){
											// The address is written into the launching intent,
											// which is then returned as RESULT_OK so the caller
											// can show the new value.
											getIntent().putExtra(EMAIL, emailStr);
											setResult(Activity.RESULT_OK,getIntent());
											promptText.setVisibility(View.VISIBLE);
			                           	 }
									}
								});
                         	}catch(Exception e){
           					 	LogUtils.error(e);
           					 	handler.post(new Runnable() {
           					 		@Override
           					 		public void run() {
           					 			ToastUtils.displayTextShort(EmailActivity.this, "保存失败");
           					 		}
           					 	});
         				}
                         }
                     }.start();
                }
            }
        });

        // About 200 ms after setup, the soft keyboard is toggled from the timer thread, normally
        // raising it over the field without a tap.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
    
    /**
     * Runs three checks in order, each with its own toast: empty, longer than 40 characters,
     * failing isEmail. Only when all pass is account changed, so a rejected entry leaves the
     * Account untouched.
     */
    protected Boolean isContentLegal(String emailStr){
    	Boolean saveFlag  = true;
    	if (Validators.isEmpty(emailStr)) {
            ToastUtils.displayTextShort(this, "请输入邮箱地址");
            saveFlag = false;
        } else if (emailStr.length() > 40) {
            ToastUtils.displayTextShort(this, "邮箱地址太长");
            saveFlag =false;
        }else if(!isEmail(emailStr)){
		 	ToastUtils.displayTextShort(this, "请输入正确的邮箱地址");
		 	saveFlag =false;
        }else{
        	account.setEmail(emailStr);
        }
    	return saveFlag;
    }
    
    public boolean isEmail(String email){  
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";   
        Pattern p=Pattern.compile(str);   
        Matcher m=p.matcher(email);   
        return m.matches();   
}  
}
