/*
 * Feedback form. The return button leaves at once when the text is empty and otherwise asks for
 * confirmation before discarding it. The send button works only when ApplicationConfigHelper
 * reports a logged-in edition: it hides the keyboard, checks the text is non-empty and within a
 * getRealLength of 1000, then runs AddAdviceTask with the logged-in user. On success it shows a
 * prompt and clears the form. Input passes through an emoji filter, and the keyboard is toggled
 * open 200 ms after setup.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.StringUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.extend.AddAdviceTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class FeedbackActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.adviceEditText)
	private EditText adviceEditText;
	
	@InjectView(R.id.promptText)
	private TextView promptText;
	
	/**
	 * Re-read from the EditText on every tap, so it only mirrors the field at the moment of the
	 * last click.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_content);
        initWidgits();
	}
	
	private void initWidgits() {
		title.setText("意见反馈");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		content = adviceEditText.getText().toString();
	    		if(Validators.isEmpty(content)){
	    			finish();
			    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	    		}else{
	    			// Confirming finishes with the same slide-out animation as the empty case and
	    			// closes the dialog; cancelling only closes it and keeps the text.
	    			CommonTwoBtnDialog twoBtnDialog = new CommonTwoBtnDialog(FeedbackActivity.this, R.style.dialog, "您已编辑了内容，返回后编辑的内容将不被保存，确定返回吗？", "确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
					    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							dialog.cancel();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//取消按钮
							dialog.cancel();
						}
					});
	    			twoBtnDialog.show();
	    			return;
	    		}
	    	}
	  });
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outside a logged-in edition the tap does nothing, with no toast.
				if(ApplicationConfigHelper.isLoginedEdition(FeedbackActivity.this)){
					InputMethodManager imm = (InputMethodManager) FeedbackActivity.this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					content = adviceEditText.getText().toString();
					if(Validators.isEmpty(content)){
						ToastUtils.displayTextShort(FeedbackActivity.this, "请输入内容");
						return;
					}else if(StringUtils.getRealLength(content) > 1000){
						ToastUtils.displayTextShort(FeedbackActivity.this, "内容长度不能超过500字");
						return;
					}
					
					Params params = new Params(getLoginedUser());
					AddAdviceTask task = new AddAdviceTask(FeedbackActivity.this, content);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						
						@Override
						public void successCallback(Result result) {
							promptText.setVisibility(View.VISIBLE);
							// Clearing the field means a later tap on return finds it empty and
							// leaves without the confirmation dialog.
							adviceEditText.setText("");
							content = "";
						}
					});
					task.execute(params);
				}
			}
		});
        // Runs on the Timer's thread after 200 ms and toggles the keyboard, which would hide it if
        // it were already shown.
        new Timer().schedule(new TimerTask() {
      	  public void run() {
      	      InputMethodManager inputManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE); 
      	      inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      	  }
        }, 200);//自动弹出软键盘
        
        // setFilters replaces every filter already on the EditText, including any length filter
        // set in the layout, with the single emoji filter.
        adviceEditText.setFilters(new InputFilter[]{new EmojiFilter()});
	}
}
