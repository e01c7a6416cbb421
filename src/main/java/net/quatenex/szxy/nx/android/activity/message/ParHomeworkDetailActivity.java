/*
 * Shows one homework message to a parent, fetched by message id, with its text, voice clip and
 * pictures. When the message is not a class-group one, it also shows the parent's reply, the
 * teacher's comment with a rank icon, a reply button and a share button. onCreate reads the intent
 * extras, and initWidgits wires the title bar and starts getHwDetail, whose success callback hands
 * the fetched MessageDto to initHwDetail. Coming back from the reply screen with RESULT_OK fetches
 * and binds again. A screen-off receiver is registered in onResume and removed in onPause, and
 * onDestroy releases the shared VoiceManager.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.message.MsgGridImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.InboxGetHwDetailByIdTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.DegreeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * Works in two modes chosen by the "class_group" extra: class-group messages show only the
 * homework part, while inbox messages also get delete, reply, comment and share handling.
 */
public class ParHomeworkDetailActivity extends BaseActivity {
	/**
	 * Request code for HwReplyActivity; onActivityResult matches it to refetch the details once a
	 * reply has been saved.
	 */
	private static final int ADD_REPLY = 1;

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.hwTitle)
	private TextView hwTitle;
	@InjectView(R.id.hwTime)
	private TextView hwTime;
	@InjectView(R.id.senderText)
	private TextView senderText;
	@InjectView(R.id.extendHomeworkBtn)
	private ImageButton extendHomeworkBtn;
	@InjectView(R.id.hwContent)
	private TextView hwContent;
	@InjectView(R.id.hwContentLayout)
	private LinearLayout hwContentLayout;
	@InjectView(R.id.hwVoiceLayout)
	private RelativeLayout hwVoiceLayout;
	@InjectView(R.id.hwImageLayout)
	private LinearLayout hwImageLayout;
	@InjectView(R.id.hwImageView)
	private ImageView hwImageView;
	@InjectView(R.id.hwPlayImg)
	private ImageView hwPlayImg;
	@InjectView(R.id.hwVoiceTimeText)
	private TextView hwVoiceTimeText;
	@InjectView(R.id.hwGridView)
	private MyGridView hwGridView;

	@InjectView(R.id.replyTitleLayout)
	private RelativeLayout replyTitleLayout;// 回复标题
	@InjectView(R.id.replyTime)
	private TextView replyTime;
	@InjectView(R.id.extendReplyBtn)
	private ImageButton extendReplyBtn;
	@InjectView(R.id.replyContentLayout)
	private LinearLayout replyContentLayout;// 回复内容
	@InjectView(R.id.replyContent)
	private TextView replyContent;
	@InjectView(R.id.replyVoiceLayout)
	private RelativeLayout replyVoiceLayout;
	@InjectView(R.id.replyImageLayout)
	private LinearLayout replyImageLayout;
	@InjectView(R.id.replyImageView)
	private ImageView replyImageView;
	@InjectView(R.id.replyPlayImg)
	private ImageView replyPlayImg;
	@InjectView(R.id.replyVoiceTimeText)
	private TextView replyVoiceTimeText;
	@InjectView(R.id.replyGridView)
	private MyGridView replyGridView;
	@InjectView(R.id.commentTime)
	private TextView commentTime;
	@InjectView(R.id.commentText)
	private TextView commentText;
	@InjectView(R.id.commentLayout)
	private RelativeLayout commentLayout;

	@InjectView(R.id.bottomButtonLayout)
	private LinearLayout bottomButtonLayout;
	@InjectView(R.id.homeworkReply)
	private Button homeworkReply;
	@InjectView(R.id.teacherShareHomework)
	private Button teacherShareHomework;
	@InjectView(R.id.rankImageView)
	private ImageView rankImageView;

	/**
	 * Taken either from the "message_id" extra or from the serialized MessageDto, then used for
	 * the fetch and passed on to the reply screen.
	 */
	private String messageId;
	/**
	 * Collapse state of the homework body; it starts true, so the first tap on extendHomeworkBtn
	 * collapses it.
	 */
	private boolean homeworkIsExtend = true;// 作业是否展开
	/**
	 * Collapse state of the reply body, toggled by extendReplyBtn in the same way as
	 * homeworkIsExtend.
	 */
	private boolean replyIsExtend = true;// 回复是否展开
	/**
	 * Extra key under which inbox callers pass a serialized MessageDto; only its id is read here
	 * and the rest is fetched again.
	 */
	public static final String MESSAGE_DATA = "data";
	/**
	 * When true, the delete button, reply section, comment section and bottom buttons are all
	 * hidden.
	 */
	private boolean isClassGroup;
	/**
	 * A new instance is made on each onResume, so the one unregistered in onPause is always the
	 * one most recently registered.
	 */
	private BroadcastReceiver mBatInfoReceiver;
	/**
	 * One VoiceManager serves both the homework and the reply voice clips, so the screen-off
	 * handler and onDestroy can stop or release both through it.
	 */
	private VoiceManager voiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.par_homework_detail);

		// Defaults to false, so a caller that omits the extra must supply MESSAGE_DATA instead.
		isClassGroup = this.getIntent().getBooleanExtra("class_group", false);
		if (isClassGroup) {
			messageId = this.getIntent().getStringExtra("message_id");
		} else {
			// In inbox mode the MESSAGE_DATA extra must hold a MessageDto, because getMessageId is
			// called on it directly.
			messageId = ((MessageDto) this.getIntent().getSerializableExtra(MESSAGE_DATA)).getMessageId();
		}
		voiceManager = new VoiceManager();

		// initWidgits also starts the network fetch, so loading begins as soon as the activity is
		// created.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("作业详情");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// Deleting is offered only for inbox messages, never for class-group ones.
		if (isClassGroup) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_icon_delete);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ParHomeworkDetailActivity.this).setTitle("提示").setMessage("确定要删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The deletion is not performed here: result code 1 and the launching
							// intent, which still carries MESSAGE_DATA, are handed back to the
							// caller.
							setResult(1, getIntent());
							ParHomeworkDetailActivity.this.finish();
							ParHomeworkDetailActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});
		}
		// The fetch is started after the title-bar listeners are in place; the content views are
		// filled only when it succeeds.
		getHwDetail();
	}

	/**
	 * Binds every section from the fetched DTO and may run again after a reply is saved, so each
	 * branch sets visibility both ways and reattaches its listeners instead of relying on the
	 * layout's initial state.
	 */
	private void initHwDetail(final MessageDto messageDto) {
		hwTitle.setText(messageDto.getTitle());
		hwTime.setText("发送时间：" + messageDto.getSendTime());
		senderText.setText("发件人：" + messageDto.getSenderName());
		hwContent.setText(messageDto.getRealContent());
		// A long press opens a one-item chooser whose only entry, index 0, copies the text;
		// returning true keeps the long press from also acting as a click.
		hwContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				List<String> list = new ArrayList<String>();
				list.add("复制信息");

				ChooseDialog.Builder builder = new ChooseDialog.Builder(ParHomeworkDetailActivity.this);
				builder.setItems(list, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//从API 11开始android推荐使用android.content.ClipboardManager
						if (which == 0) {
							ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the text currently shown in the view rather than reading the
							// DTO field again.
							cm.setText(hwContent.getText().toString());
							ToastUtils.displayTextShort(ParHomeworkDetailActivity.this, "复制成功");
						}
					}
				});
				Dialog ad = builder.create();
				ad.show();
				WindowManager.LayoutParams params = ad.getWindow().getAttributes();
				// The chooser's width is set to 300 converted by DisplayUtils.getRealPx, and its
				// window attributes are changed after show().
				params.width = DisplayUtils.getRealPx(ParHomeworkDetailActivity.this, 300);
				ad.getWindow().setAttributes(params);

				return true;//true时不会触发点击事件
			}
		});
		// The voice row appears only when a voice URL is present; otherwise it is hidden so an
		// earlier binding cannot leave it visible.
		if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
			hwVoiceLayout.setVisibility(View.VISIBLE);
			// The length is followed by two single quotes, so a length of 12 is shown as 12''.
			hwVoiceTimeText.setText(messageDto.getVoiceLength() + "''");
			hwPlayImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
			hwVoiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full clip URL is the prefix plus the relative URL, and the play image
					// and layout are passed so the manager can update them during playback.
					voiceManager.playDownloadVoice(ParHomeworkDetailActivity.this, messageDto.getMessageId(), messageDto.getVoiceUrlPre() + messageDto.getVoiceUrl(), hwPlayImg, hwVoiceLayout);
				}
			});
		} else {
			hwVoiceLayout.setVisibility(View.GONE);
		}

		if (!Validators.isEmpty(messageDto.getPicsUrl())) {
			// picsUrl is a comma-separated list of relative paths, each prefixed with imageUrlPre;
			// for example "a.jpg,b.jpg" with prefix P gives {"Pa.jpg", "Pb.jpg"} and selects the
			// grid.
			String[] urls = messageDto.getPicsUrl().split(",");
			String imageUrlPre = messageDto.getImageUrlPre();
			final String[] realPicsUrl = new String[urls.length];
			for (int i = 0; i < urls.length; i++) {
				realPicsUrl[i] = imageUrlPre + urls[i];
			}
			// Exactly one picture goes into the single image view; two or more go into the grid.
			if (urls.length == 1) {
				hwImageLayout.setVisibility(View.VISIBLE);
				hwGridView.setVisibility(View.GONE);
				// Turns, say, "P/a.jpg" into "P/a_big.jpg"; String.replace changes every ".jpg"
				// occurrence and leaves a URL without one unchanged.
				String imageUrl = realPicsUrl[0].replace(".jpg", "_big.jpg");
				BitmapUtils.displayByImageLoader(realPicsUrl[0], hwImageView, imageUrl);
				hwImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ParHomeworkDetailActivity.this, ViewImageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// The viewer gets the whole prefixed URL array, here of length one, plus
						// the logged-in user.
						intent.putExtra("image_urls", realPicsUrl);
						intent.putExtra("image_index", 1);
						intent.putExtra("param.loadtype", 5);
						intent.putExtra("param.logined_user", loginedUser);
						startActivity(intent);
					}
				});
			} else {
				hwImageLayout.setVisibility(View.GONE);
				hwGridView.setVisibility(View.VISIBLE);
				//设置网格图片的adapter
				MsgGridImageAdapter adapter = new MsgGridImageAdapter(this, realPicsUrl);
				hwGridView.setAdapter(adapter);
			}
		} else {
			hwImageLayout.setVisibility(View.GONE);
			hwGridView.setVisibility(View.GONE);
		}

		// Class-group messages stop after the homework part, with the reply and comment areas and
		// the bottom buttons hidden.
		if (isClassGroup) {
			bottomButtonLayout.setVisibility(View.GONE);
			replyTitleLayout.setVisibility(View.GONE);
			replyContentLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
		} else {
			bottomButtonLayout.setVisibility(View.VISIBLE);
			// An isReply of 0 means no reply yet: the reply views stay hidden and the orange
			// button is enabled to open HwReplyActivity.
			if (messageDto.getIsReply() == 0) {
				replyTitleLayout.setVisibility(View.GONE);
				replyContentLayout.setVisibility(View.GONE);
				homeworkReply.setBackgroundResource(R.drawable.btn_orange30);
				homeworkReply.setEnabled(true);
				homeworkReply.setVisibility(View.VISIBLE);
				homeworkReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ParHomeworkDetailActivity.this, HwReplyActivity.class);
						intent.putExtra("message_id", messageId);
						// Started for a result so that onActivityResult can refetch and show the
						// new reply.
						startActivityForResult(intent, ADD_REPLY);
						ParHomeworkDetailActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

						//模块使用采集
						if (CacheUtils.hasModuleCache("作业反馈")) {
							ModuleMiningModel.instance(ParHomeworkDetailActivity.this).addMpModuleMining((Integer) CacheUtils.getModuleCache("作业反馈"), loginedUser);
						}
					}
				});

			} else {
				// Any other isReply value shows the existing reply's text, voice and pictures and
				// then disables the reply button.
				replyTitleLayout.setVisibility(View.VISIBLE);
				replyContentLayout.setVisibility(View.VISIBLE);
				replyTime.setText(messageDto.getReplyTime());
				replyContent.setText(messageDto.getReplyContent());
				replyContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {

						List<String> list = new ArrayList<String>();
						list.add("复制信息");

						ChooseDialog.Builder builder = new ChooseDialog.Builder(ParHomeworkDetailActivity.this);
						builder.setItems(list, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//从API 11开始android推荐使用android.content.ClipboardManager
								if (which == 0) {
									ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setText(replyContent.getText().toString());
									ToastUtils.displayTextShort(ParHomeworkDetailActivity.this, "复制成功");
								}
							}
						});
						Dialog ad = builder.create();
						ad.show();
						WindowManager.LayoutParams params = ad.getWindow().getAttributes();
						params.width = DisplayUtils.getRealPx(ParHomeworkDetailActivity.this, 300);
						ad.getWindow().setAttributes(params);

						return true;//true时不会触发点击事件
					}
				});
				if (!Validators.isEmpty(messageDto.getReplyVoiceUrl())) {
					replyVoiceLayout.setVisibility(View.VISIBLE);
					replyVoiceTimeText.setText(messageDto.getReplyVoiceLength() + "''");
					replyPlayImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
					replyVoiceLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The reply clip is keyed by the reply id rather than the message id,
							// and it uses its own URL prefix.
							voiceManager.playDownloadVoice(ParHomeworkDetailActivity.this, messageDto.getReplyId(), messageDto.getReplyVoiceUrlPre() + messageDto.getReplyVoiceUrl(), replyPlayImg,
									replyVoiceLayout);
						}
					});
				} else {
					replyVoiceLayout.setVisibility(View.GONE);
				}

				// Reply pictures follow the same comma split, prefixing and one-versus-many choice
				// as the homework pictures.
				if (!Validators.isEmpty(messageDto.getReplyPicsUrl())) {
					String[] imageUrls = messageDto.getReplyPicsUrl().split(",");
					String replyImageUrlPre = messageDto.getReplyImageUrlPre();
					final String[] rRealPicsUrl = new String[imageUrls.length];
					for (int i = 0; i < imageUrls.length; i++) {
						rRealPicsUrl[i] = replyImageUrlPre + imageUrls[i];
					}
					if (imageUrls.length == 1) {
						replyImageLayout.setVisibility(View.VISIBLE);
						replyGridView.setVisibility(View.GONE);
						String imageUrl = rRealPicsUrl[0].replace(".jpg", "_big.jpg");
						BitmapUtils.displayByImageLoader(rRealPicsUrl[0], replyImageView, imageUrl);
						replyImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(ParHomeworkDetailActivity.this, ViewImageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("image_urls", rRealPicsUrl);
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 5);
								intent.putExtra("param.logined_user", loginedUser);
								startActivity(intent);
							}
						});
					} else {
						replyImageLayout.setVisibility(View.GONE);
						replyGridView.setVisibility(View.VISIBLE);
						//设置网格图片的adapter
						MsgGridImageAdapter adapter = new MsgGridImageAdapter(this, rRealPicsUrl);
						replyGridView.setAdapter(adapter);
					}
				} else {
					replyImageLayout.setVisibility(View.GONE);
					replyGridView.setVisibility(View.GONE);
				}

				// The gray, disabled button keeps a second reply from being started once one
				// exists.
				homeworkReply.setBackgroundResource(R.drawable.btn_gray30b_nor);
				homeworkReply.setEnabled(false);
				homeworkReply.setVisibility(View.VISIBLE);
			}

			// StringUtils.isEmpty treats both null and "" as no comment, which hides the whole
			// comment section.
			if (StringUtils.isEmpty(messageDto.getCommentContent())) {
				commentLayout.setVisibility(View.GONE);
			} else {
				commentLayout.setVisibility(View.VISIBLE);
				commentTime.setText(messageDto.getCommentSendTime());
				commentText.setText(messageDto.getCommentContent());
				// The degree is compared with three DegreeEnum values, each with its own icon, and
				// any other value hides the rank icon.
				if (messageDto.getDegree() == DegreeEnum.EXCELLENT.getValue()) {
					rankImageView.setVisibility(View.VISIBLE);
					rankImageView.setBackgroundResource(R.drawable.icon_good1);
				} else if (messageDto.getDegree() == DegreeEnum.GOOD.getValue()) {
					rankImageView.setVisibility(View.VISIBLE);
					rankImageView.setBackgroundResource(R.drawable.icon_good2);
				} else if (messageDto.getDegree() == DegreeEnum.BAD.getValue()) {
					rankImageView.setVisibility(View.VISIBLE);
					rankImageView.setBackgroundResource(R.drawable.icon_good3);
				} else {
					rankImageView.setVisibility(View.GONE);
				}
			}

		}

		// This listener is reattached on each bind, but the homeworkIsExtend flag is kept, so the
		// arrow icon and the collapse state stay in step across refetches.
		extendHomeworkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeworkIsExtend == true) {
					hwContentLayout.setVisibility(View.GONE);
					extendHomeworkBtn.setBackgroundResource(R.drawable.icon_down2);
					homeworkIsExtend = false;
				} else {
					hwContentLayout.setVisibility(View.VISIBLE);
					extendHomeworkBtn.setBackgroundResource(R.drawable.icon_up2);
					homeworkIsExtend = true;
				}
			}
		});

		// Toggles replyContentLayout and its arrow icon with replyIsExtend in the same way as the
		// homework toggle.
		extendReplyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyIsExtend == true) {
					replyContentLayout.setVisibility(View.GONE);
					extendReplyBtn.setBackgroundResource(R.drawable.icon_down2);
					replyIsExtend = false;
				} else {
					replyContentLayout.setVisibility(View.VISIBLE);
					extendReplyBtn.setBackgroundResource(R.drawable.icon_up2);
					replyIsExtend = true;
				}
			}
		});

		// The share button is visible in both cases; an isShare of 0 only grays it out and
		// disables it.
		if (messageDto.getIsShare() == 0) {
			teacherShareHomework.setBackgroundResource(R.drawable.btn_gray30a_nor);
			teacherShareHomework.setEnabled(false);
			teacherShareHomework.setVisibility(View.VISIBLE);
		} else {
			teacherShareHomework.setBackgroundResource(R.drawable.btn_yellow30);
			teacherShareHomework.setEnabled(true);
			teacherShareHomework.setVisibility(View.VISIBLE);

			teacherShareHomework.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ParHomeworkDetailActivity.this, SharedHwReplyListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The share list is opened with the homework's id and title taken from the
					// fetched DTO.
					intent.putExtra("homework_id", messageDto.getMessageId());
					intent.putExtra("homework_name", messageDto.getTitle());
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Runs InboxGetHwDetailByIdTask with the logged-in user and messageId, in that order. On
	 * success the result object is cast to MessageDto and bound; on failure the server message is
	 * shown as a toast.
	 */
	private void getHwDetail() {
		InboxGetHwDetailByIdTask task = new InboxGetHwDetailByIdTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				MessageDto messageDto = (MessageDto) result.getObject();
				initHwDetail(messageDto);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(ParHomeworkDetailActivity.this, result.getMessage());
				// After a failed fetch nothing is bound, so the delete button is hidden as well.
				rightBtn.setVisibility(View.GONE);
			}
		});
		task.execute(new Params(getLoginedUser()), new Params(messageId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed reply screen returns without refetching, leaving the current
		// display unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ADD_REPLY:
			getHwDetail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Created fresh on each resume so that the unregister in onPause always removes the
		// current instance.
		mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {//屏幕关闭时停止音频播放
					// Both players are stopped because either clip could be the one playing.
					voiceManager.stopVoicePlaying(hwPlayImg);
					voiceManager.stopVoicePlaying(replyPlayImg);
				}
			}
		};
		//注册屏幕关闭广播
		ReceiverUtils.registerReceiver(this, mBatInfoReceiver, Intent.ACTION_SCREEN_OFF);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so screen-off events are handled only while the
		// activity is in the foreground.
		ReceiverUtils.unregisterReceiver(this, mBatInfoReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放音频播放资源
		voiceManager.onDestroyPlaying();
	}
}
