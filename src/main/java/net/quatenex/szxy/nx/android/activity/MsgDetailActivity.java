/*
 * Shows one message passed in under DATA. Two extras decide what else appears: MSGS_TYPE picks the
 * sender or recipient header rows, and ETOH_MSG_TYPE plus the parent role decide whether a
 * homework reply box appears. initWidgits builds everything once from onCreate, including voice
 * and picture views for multi-type homework and a long-press copy menu. A screen-off receiver and
 * the VoiceManager stop playback, and onDestroy undoes both.
 */
package net.quatenex.szxy.nx.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.asynctask.message.ReplyHomeworkTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.ChooseDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 查看消息详细内容
 */
public class MsgDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the serialized MessageDto; initWidgits reads it and the delete path
	 * hands it back to the caller inside the same intent.
	 */
	public static final String DATA = "data";

	/**
	 * Intent extra key holding MSGS_TYPE_SENT or MSGS_TYPE_RECEIVE; it selects which header rows
	 * are filled.
	 */
	public static final String MSGS_TYPE = "msgs.type";
	
	/**
	 * Intent extra key for the message category value, compared with MessageType values to decide
	 * whether replying is offered.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";

	/**
	 * 发出的消息
	 */
	public static final int MSGS_TYPE_SENT = 0;

	/**
	 * 收到的消息
	 */
	public static final int MSGS_TYPE_RECEIVE = 1;

	/**
	 * These three pieces rewrite a picture URL to its large variant, so "x/pic.jpg" becomes
	 * "x/pic_big.jpg".
	 */
	public static final String BIG_IMG = "_big";
	public static final String FILE_POINT = ".";
	public static final String IMG_FORMAT = "jpg";

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button deleteBtn;
	@InjectView(R.id.title)
	private TextView title;
	/**
	 * Five header rows looked up by id in initWidgits; the fifth is hidden when no SMS was sent.
	 */
	private TextView[] heads;
	@InjectView(R.id.replyEditText)
	private EditText replyEditText;
	@InjectView(R.id.content)
	private TextView content;
	@InjectView(R.id.voiceLayout)
	private RelativeLayout voiceLayout;
	@InjectView(R.id.playImg)
	private ImageView playImg;
	@InjectView(R.id.msgPic)
	private ImageView msgPic;
	@InjectView(R.id.msgDetailTitle)
	private TextView msgDetailTitle;
	@InjectView(R.id.replyLayout)
	private RelativeLayout replyLayout;
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	@InjectView(R.id.voiceTimeText)
	private TextView voiceTimeText;

	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;
	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.text)
	private TextView text;

	/**
	 * Plays the downloaded voice clip and animates playImg; it is stopped on screen-off and
	 * released in onDestroy.
	 */
	private VoiceManager voiceManager;

	/**
	 * Sent-or-received flag from the MSGS_TYPE extra; any other value leaves the header rows
	 * untouched.
	 */
	private int msg_type;

	private int messageType;
	
	/**
	 * Shared by both reply callbacks to hide the result banner after a delay; pending runnables
	 * are never removed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Kept in a field so onDestroy can unregister the same instance registered in initWidgits.
	 */
	private BroadcastReceiver mBatInfoReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_detail);

		voiceManager = new VoiceManager();

		// A missing extra makes the screen treat the message as received.
		msg_type = getIntent().getIntExtra(MSGS_TYPE, MSGS_TYPE_RECEIVE);
		// Without the extra, the category defaults to teacher message, which never shows the reply
		// box.
		messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.TEACHERMESSAGE.getValue());

		initWidgits();
	}

	private void initWidgits() {
		mBatInfoReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					voiceManager.stopVoicePlaying(playImg);
				}
			}
		};

		// Turning the screen off stops any voice playback that is in progress.
		ReceiverUtils.registerReceiver(MsgDetailActivity.this, mBatInfoReceiver, Intent.ACTION_SCREEN_OFF);

		returnBtn.setVisibility(View.VISIBLE);

		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setBackgroundResource(R.drawable.btn_icon_delete);

		title.setText("详细信息");

		heads = new TextView[5];
		heads[0] = (TextView) findViewById(R.id.t1);
		heads[1] = (TextView) findViewById(R.id.t2);
		heads[2] = (TextView) findViewById(R.id.t3);
		heads[3] = (TextView) findViewById(R.id.t4);
		heads[4] = (TextView) findViewById(R.id.t5);

		// The message must be present under DATA, because it is dereferenced immediately with no
		// null check.
		final MessageDto messageDto = (MessageDto) getIntent().getSerializableExtra(DATA);
		
		msgDetailTitle.setText(StringUtils.isEmpty(messageDto.getTitle()) ? "无主题" : messageDto.getTitle());
		content.setText(messageDto.getRealContent());

		// Voice and picture attachments are only shown for multi-type homework; other messages
		// show text only.
		if (messageDto.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()) {
			if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
				voiceLayout.setVisibility(View.VISIBLE);
				// The length is shown with two single quotes appended, so 12 displays as "12''".
				voiceTimeText.setText(messageDto.getVoiceLength() + "''");
				playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);

				voiceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceManager.playDownloadVoice(MsgDetailActivity.this, messageDto.getMessageId(),
								messageDto.getVoiceUrl(), playImg, voiceLayout);
					}
				});
			}

			if (!Validators.isEmpty(messageDto.getPicUrl())) {
				AnBitmapUtilsFace.display(msgPic, messageDto.getPicUrl());

				msgPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(MsgDetailActivity.this, ViewImageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// String.replace swaps every ".jpg" occurrence; a URL with no ".jpg" is
						// passed through unchanged.
						intent.putExtra("image_urls", new String[] { messageDto.getPicUrl()
								.replace(FILE_POINT + IMG_FORMAT, BIG_IMG + FILE_POINT + IMG_FORMAT) });
						intent.putExtra("image_index", 1);
						intent.putExtra("param.loadtype", 3);

						startActivity(intent);
					}
				});
			}
		}

		content.setText(messageDto.getRealContent());
		content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				List<String> eventsList = new ArrayList<String>();
				eventsList.add("复制信息");
				// The menu has a single entry, so only index 0 does anything.
				ChooseDialog.Builder builder = new ChooseDialog.Builder(MsgDetailActivity.this);
				builder.setItems(eventsList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(content.getText().toString());
							ToastUtils.displayTextShort(MsgDetailActivity.this, "复制成功");
							break;
						default:
							break;
						}

					}
				});
				Dialog dialog = builder.create();
				dialog.show();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				// The width is applied after show() so that it takes effect on the already created
				// window; 600 is converted by DisplayUtils.getRealPx for this screen.
				lp.width = DisplayUtils.getRealPx(MsgDetailActivity.this, 600);
				dialog.getWindow().setAttributes(lp);
				// Returning true consumes the long press so no further click handling runs.
				return true;
			}
		});

		if (msg_type == MSGS_TYPE_RECEIVE) { // 收到的消息
			TextViewHtmlUtils.setTextByHtml(heads[0], "发件人：<font color='#4bab12'>" + messageDto.getSenderName() + "</font>");
			// For received messages the type label comes from a MessageType lookup of the numeric
			// code; sent messages use the DTO's own string instead.
			heads[1].setText("类型：" + MessageType.valueOf(messageDto.getMsgType()).toString());
			heads[2].setText("发送时间：" + messageDto.getSendTime());

			boolean needSms = messageDto.isNeedSms();
			heads[3].setText("是否发送短信：" + ( needSms ? "是" : "否"));
			if (needSms) {
				heads[4].setText("短信发送时间：" + messageDto.getSendSmsTime());
			} else {
				heads[4].setVisibility(View.GONE);
			}
			
			// The reply box is offered only to a logged-in parent viewing a homework-category
			// message.
			if(loginedUser.isParent() && messageType == MessageType.HOMEWORK.getValue()){
				replyLayout.setVisibility(View.VISIBLE);
				//点击 发出去
				sendBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)getSystemService(
							    Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden before validation, so it also closes when the
							// empty-content toast is shown.
							imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
						
						String replyContent = replyEditText.getText().toString();
						// StringUtils.isEmpty rejects only null or "", so a reply consisting of
						// spaces is still sent.
						if(StringUtils.isEmpty(replyContent)){
							ToastUtils.displayTextShort(MsgDetailActivity.this, "请先输入回复的内容");
							return;
						}
						
						// Only case 3 starts a request; any other category makes the send button
						// do nothing after validation.
						switch (messageType) {
						// 作业
						case 3:
							ReplyHomeworkTask replyHomeworkTask = new ReplyHomeworkTask(MsgDetailActivity.this, false);
							replyHomeworkTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@Override
								public void successCallback(Result result) {
									// A successful reply shows the banner with the success icon
									// and the server message, then hides it after 3000 ms.
									msgFlagLayout.setVisibility(View.VISIBLE);
									flag.setBackgroundResource(R.drawable.icon_success);
									text.setText(result.getMessage());
									
									//延迟处理
									handler.postDelayed(new Runnable() {
								        public void run() {
								        	msgFlagLayout.setVisibility(View.INVISIBLE);
								        }
								    }, 3000);
								}
							});
							replyHomeworkTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result result) {
									// A failed reply mirrors the success path with the failure
									// icon.
									msgFlagLayout.setVisibility(View.VISIBLE);
									flag.setBackgroundResource(R.drawable.icon_failure);
									text.setText(result.getMessage());
									
									handler.postDelayed(new Runnable() {
								        public void run() {
								        	msgFlagLayout.setVisibility(View.INVISIBLE);
								        }
								    }, 3000);
								}
							});
							// Parameters in order: user, message id, reply text, and a subject
							// made by prefixing "re:", so a title "Math" becomes "re:Math" and a
							// null title becomes "re:null".
							replyHomeworkTask.execute(new Params(getLoginedUser()), new Params(messageDto.getMessageId()),
									new Params(replyContent),
									new Params("re:"+messageDto.getTitle()));
							break;
						default:
							break;
						}
					}
					
				});
				
			}
		} else if (msg_type == MSGS_TYPE_SENT) { // 我已发出的消息
			TextViewHtmlUtils.setTextByHtml(heads[0], "收件人：<font color='#4bab12'>" + messageDto.getReceiverName() + "</font>");
			heads[1].setText("类型：" + messageDto.getMsgTypeStr());
			heads[2].setText("发送时间：" + messageDto.getSendTime());

			boolean needSms = messageDto.isNeedSms();
			heads[3].setText("是否发送短信：" + ( needSms ? "是" : "否"));
			if (needSms) {
				heads[4].setText("短信发送时间：" + messageDto.getSendSmsTime());
			} else {
				heads[4].setVisibility(View.GONE);
			}
		}
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(MsgDetailActivity.this).setTitle("提示").setMessage("确定要删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Confirming only returns result code 1 with the launching intent,
								// which still holds the message, and closes the screen; nothing is
								// deleted here.
								setResult(1, getIntent());
								finish();
								overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();// 创建
				// 显示对话框
				dlg.show();
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This mirrors the registration in initWidgits, then releases voice playback.
		ReceiverUtils.unregisterReceiver(MsgDetailActivity.this, mBatInfoReceiver);

		voiceManager.onDestroyPlaying();
	}
}
