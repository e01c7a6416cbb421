/*
 * Shows one review record (Activate) passed in through the intent and lets the user act on it.
 * onCreate reads the ACTIVATE extra, then initWidgits fills the texts, picks which controls appear
 * from the record's state string, and wires the buttons. Agree and reject both go through
 * verifyActivate, which asks for confirmation before running VerifyActivateTask. The delete button
 * in the title bar asks for confirmation and then runs DeleteActivateTask. Each task takes the
 * logged-in user as its Params and reports back through success and fail callbacks that toast the
 * server's message.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.openAccount.DeleteActivateTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.VerifyActivateTask;
import net.quatenex.szxy.nx.android.entity.Activate;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class ActivateDetailActivity extends  BaseActivity {

	@InjectView(R.id.buttonLayout)
	private LinearLayout buttonLayout;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;
	@InjectView(R.id.nameText)
	private TextView nameText;
	@InjectView(R.id.classText)
	private TextView classText;
	@InjectView(R.id.timeText)
	private TextView timeText;
	@InjectView(R.id.stateImage)
	private ImageView stateImage;
	@InjectView(R.id.agreeBtn)
	private Button agreeBtn;
	@InjectView(R.id.rejectBtn)
	private Button rejectBtn;
	/**
	 * Set once in onCreate from the intent extra and dereferenced by initWidgits and every
	 * listener, so the caller must supply it.
	 */
	private Activate activate;
	/**
	 * Intent extra key under which the caller puts a Serializable Activate.
	 */
	public static final String ACTIVATE = "activate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_detail);
		activate = (Activate) getIntent().getSerializableExtra(ACTIVATE);
		// Must run after activate is assigned, because it reads the record's fields immediately.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("申请详情");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	onBackPress();
            }
        });
		// The right-hand title button acts as the delete control. It is made visible below only
		// for states "0" and "1".
		rightBtn.setBackgroundResource(R.drawable.btn_nave_delete);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new CommonTwoBtnDialog(ActivateDetailActivity.this,
						R.style.dialog, "确定删除这条审核记录吗？", "确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes by the record's keyId. On success it toasts the server
								// message and closes the activity. On failure it only toasts, so
								// the screen stays open and the user can try again.
								DeleteActivateTask deleteActivateTask = new DeleteActivateTask(ActivateDetailActivity.this, activate.getKeyId());
								deleteActivateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									
									@Override
									public void successCallback(Result result) {
										ToastUtils.displayTextShort(ActivateDetailActivity.this, result.getMessage());
										finish();
									}
								});
								deleteActivateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									
									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(ActivateDetailActivity.this, result.getMessage());
									}
								});
								deleteActivateTask.execute(new Params(getLoginedUser()));
								
							}
						}, "取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				
			}
		});
		nameText.setText(activate.getStudentName());
		// Grade and class names are joined with no separator, e.g. "Grade 3" + "Class 2" shows as
		// "Grade 3Class 2".
		classText.setText(activate.getGradeName() + activate.getClassName());
		timeText.setText(activate.getSumbitTime());
		// The state string decides the layout. "0" and "1" show their state image (icon_sh_nobig
		// or icon_sh_okbig) plus the delete button. "2" shows the agree/reject buttons and hides
		// the image and delete. Any other value changes no visibility here. getState() is
		// dereferenced, so it must not be null.
		if (activate.getState().equals("0")) {
			this.buttonLayout.setVisibility(View.GONE);
			this.stateImage.setVisibility(View.VISIBLE);
			this.stateImage.setBackgroundResource(R.drawable.icon_sh_nobig);
			rightBtn.setVisibility(View.VISIBLE);
		} else if (activate.getState().equals("1")) {
			this.buttonLayout.setVisibility(View.GONE);
			this.stateImage.setVisibility(View.VISIBLE);
			this.stateImage.setBackgroundResource(R.drawable.icon_sh_okbig);
			rightBtn.setVisibility(View.VISIBLE);
		} else if (activate.getState().equals("2")) {
			this.buttonLayout.setVisibility(View.VISIBLE);
			this.stateImage.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
		}
		this.agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Agree sends state "1" and reject below sends "0"; both pass the record's
				// accountId and keyId.
				verifyActivate(activate.getAccountId(), "1",activate.getKeyId());
			}
		});
		this.rejectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyActivate(activate.getAccountId(), "0",activate.getKeyId());
			}
		});
	}

	/**
	 * Confirms first, with dialog wording chosen by state: "0" picks the disagree phrasing and
	 * anything else the agree phrasing. VerifyActivateTask runs only if the user presses confirm;
	 * cancel just dismisses the dialog.
	 */
	private void verifyActivate(final String students, final String state, final String keyId) {
		String tip ;
		if ("0".equals(state)) {
			tip = "不同意" ;
		} else {
			tip = "同意";
		}
		new CommonTwoBtnDialog(ActivateDetailActivity.this,
				R.style.dialog, "确定" + tip +"这条审核吗？", "确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						VerifyActivateTask verifyActivateTask = new VerifyActivateTask(ActivateDetailActivity.this, students, state, keyId) ;
						// Unlike delete, both success and failure toast the message and then close
						// the activity.
						verifyActivateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							
							@Override
							public void successCallback(Result result) {
								ToastUtils.displayTextShort(ActivateDetailActivity.this, result.getMessage());
								finish();
							}
						});
						verifyActivateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							
							@Override
							public void failCallback(Result result) {
								ToastUtils.displayTextShort(ActivateDetailActivity.this, result.getMessage());
								finish();
							}
						});
						verifyActivateTask.execute(new Params(getLoginedUser()));
					}
				}, "取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
