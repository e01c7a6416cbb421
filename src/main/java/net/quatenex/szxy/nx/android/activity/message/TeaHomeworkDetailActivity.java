/*
 * Shows the detail of one homework message a teacher sent, loaded by id. onCreate reads the
 * message id and the class-group flag from the launching intent. initWidgits then sets up the
 * title bar and starts OutboxGetHwDetailByIdTask with the logged-in user and that id. On success
 * initHwDetail fills in the title, type, class, receivers, time, text, voice clip and pictures; on
 * failure the content and action buttons are hidden. One VoiceManager is shared by the play
 * button, by the screen-off receiver that onResume registers and onPause removes, and by
 * onDestroy, which ends playback.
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import net.quatenex.szxy.nx.android.asynctask.message.OutboxGetHwDetailByIdTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * 教师的作业详情(发布的)
 *
 */
public class TeaHomeworkDetailActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.homeworkContentLayout)
    private LinearLayout homeworkContentLayout;

    @InjectView(R.id.homeworkTitle)
    private TextView homeworkTitle;

    @InjectView(R.id.typeText)
    private TextView typeText;

    @InjectView(R.id.classNameText)
    private TextView classNameText;

    @InjectView(R.id.receiverText)
    private TextView receiverText;

    @InjectView(R.id.extendImageView)
    private ImageView extendImageView;

    @InjectView(R.id.sendTimeText)
    private TextView sendTimeText;

    @InjectView(R.id.content)
    private TextView content;

    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;

    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;

    @InjectView(R.id.playImg)
    private ImageView playImg;

    @InjectView(R.id.photoImageLayout)
    private LinearLayout photoImageLayout;

    @InjectView(R.id.photoImageView)
    private ImageView photoImageView;

    @InjectView(R.id.homeworkReplyButton)
    private Button homeworkReplyButton;

    @InjectView(R.id.photoImageGridView)
    private MyGridView photoImageGridView;

    /**
     * Whether the receiver text is currently expanded to several lines. The arrow handler in
     * initHwDetail flips it, and it starts as false, so the first tap expands.
     */
    private boolean isExtend = false;

    /**
     * Intent extra key for the id of the homework message to load. onCreate reads it and
     * initWidgits passes it to the detail task.
     */
    public static final String MESSAGE_ID = "message_id";

    /**
     * Intent extra key for a boolean that keeps the delete and reply buttons hidden when true. It
     * defaults to false when the extra is absent.
     */
    public static final String CLASS_GROUP = "class_group";

    private String messageId;

    private boolean isClassGroup;

    /**
     * Screen-off receiver. A new one is created in every onResume and unregistered in onPause, so
     * at most one is registered while the activity is in front.
     */
    private BroadcastReceiver mBatInfoReceiver;

    /**
     * Plays the homework's voice clip. It is created in onCreate before any widget can use it and
     * released in onDestroy.
     */
    private VoiceManager voiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_homework_detail);
        voiceManager = new VoiceManager();
        messageId = getIntent().getStringExtra(MESSAGE_ID);
        isClassGroup = getIntent().getBooleanExtra(CLASS_GROUP, false);
        // initWidgits reads messageId and isClassGroup, so both must be set before it runs.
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

        // Delete is offered only when not in class-group mode.
        if (isClassGroup) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_icon_delete);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity sends no delete request itself. On confirm it finishes with
                    // result code 1 and its own launching intent, which still carries MESSAGE_ID,
                    // so the calling screen can tell which message to remove.
                    new AlertDialog.Builder(TeaHomeworkDetailActivity.this)
                            .setTitle("提示").setMessage("确定要删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(1, getIntent());
                                    finish();
                                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
        }

        // The task gets the logged-in user and messageId as two Params, in that order. Its outcome
        // arrives in one of the two callbacks set below.
        OutboxGetHwDetailByIdTask task = new OutboxGetHwDetailByIdTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                // The success result's object is cast straight to MessageDto, so the task must
                // deliver a MessageDto there.
                MessageDto messageDto = (MessageDto) result.getObject();
                initHwDetail(messageDto);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(TeaHomeworkDetailActivity.this, result.getMessage());
                // Hiding the content and both buttons leaves only the title bar, so a message that
                // failed to load cannot be deleted or replied to from here.
                homeworkContentLayout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                homeworkReplyButton.setVisibility(View.GONE);
            }
        });
        task.execute(new Params(this.getLoginedUser()), new Params(messageId));
    }

    private void initHwDetail(final MessageDto messageDto) {
        // The content layout is made visible only here, after a successful load.
        homeworkContentLayout.setVisibility(View.VISIBLE);
        // A null or empty title shows the no-subject placeholder instead.
        homeworkTitle.setText(StringUtils.isEmpty(messageDto.getTitle()) ? "无主题" : messageDto
                .getTitle());
        // Type 0 is labelled personal homework and any other value class homework. The receiver
        // row below is hidden only when the type is exactly 1.
        typeText.setText(messageDto.getReceiveType() == 0 ? "类型：个人作业" : "类型：班级作业");
        classNameText.setText("收件班级：" + (messageDto.getReceiveClass()));
        if (messageDto.getReceiveType() == 1) {
            receiverText.setVisibility(View.GONE);
            extendImageView.setVisibility(View.GONE);
        } else {
            receiverText.setVisibility(View.VISIBLE);
            receiverText.setText("收件人：" + (messageDto.getReceiverName()));
            extendImageView.setVisibility(View.VISIBLE);
            // Toggles the receiver text between one line ellipsized at the end and full wrapping,
            // and swaps the arrow icon to match. isExtend records which state is showing.
            extendImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExtend) {
                        extendImageView.setBackgroundResource(R.drawable.btn_icon_down);
                        receiverText.setSingleLine(true);
                        receiverText.setEllipsize(TextUtils.TruncateAt.END);
                        isExtend = false;
                    } else {
                        extendImageView.setBackgroundResource(R.drawable.btn_icon_up);
                        receiverText.setSingleLine(false);
                        isExtend = true;
                    }
                }
            });
        }

        sendTimeText.setText("发送时间：" + (messageDto.getSendTime()));
        content.setText(messageDto.getRealContent());

        // A long press opens a one-item chooser. Its only entry, index 0, copies the displayed
        // content text to the clipboard and confirms with a toast.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> items = new ArrayList<String>();
                items.add("复制信息");
                ChooseDialog.Builder builder = new ChooseDialog.Builder(TeaHomeworkDetailActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            cmb.setText(content.getText().toString());
                            ToastUtils.displayTextShort(TeaHomeworkDetailActivity.this,
                                    "复制成功");
                        }
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();

                WindowManager.LayoutParams layoutParams = dialog.getWindow()
                        .getAttributes();
                // After the dialog is shown, its window width is set to the pixel value
                // DisplayUtils.getRealPx returns for 300 and written back with setAttributes.
                layoutParams.width = DisplayUtils.getRealPx(TeaHomeworkDetailActivity.this, 300);
                dialog.getWindow().setAttributes(layoutParams);

                return true;
            }
        });

        // The voice row appears only when a voice URL is present. The length is shown with a ''
        // suffix, so 15 becomes 15''.
        if (!Validators.isEmpty(messageDto.getVoiceUrl())) {//音频
            voiceLayout.setVisibility(View.VISIBLE);
            voiceTimeText.setText(messageDto.getVoiceLength() + "''");
            playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full clip address is the voice prefix plus the stored URL. The message
                    // id, the icon and the layout are handed to VoiceManager along with it.
                    voiceManager.playDownloadVoice(TeaHomeworkDetailActivity.this, messageDto.getMessageId(), messageDto.getVoiceUrlPre() + messageDto.getVoiceUrl(), playImg, voiceLayout);
                }
            });
        } else {
            voiceLayout.setVisibility(View.GONE);
        }

        // picsUrl is a comma-separated list of paths, and each path is joined to the image prefix.
        // For example, "a.jpg,b.jpg" with prefix "P/" gives "P/a.jpg" and "P/b.jpg".
        if (!Validators.isEmpty(messageDto.getPicsUrl())) {
            final String[] picUrls = messageDto.getPicsUrl().split(",");
            String prefixImageUrl = messageDto.getImageUrlPre();
            final String[] realPicsUrl = new String[picUrls.length];
            for (int i = 0; i < picUrls.length; i++) {
                realPicsUrl[i] = prefixImageUrl + picUrls[i];
            }

            // Exactly one picture uses the single ImageView together with a larger variant path.
            // Two or more use the grid adapter with all the full URLs.
            if (picUrls.length == 1) {
                photoImageLayout.setVisibility(View.VISIBLE);
                photoImageGridView.setVisibility(View.GONE);
                // The larger variant comes from replacing ".jpg" with "_big.jpg", so "P/a.jpg"
                // becomes "P/a_big.jpg". A path without ".jpg" stays unchanged.
                String bigImg = realPicsUrl[0].replace(".jpg", "_big.jpg");
                BitmapUtils.displayByImageLoader(realPicsUrl[0], photoImageView, bigImg);
                photoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the picture opens ViewImageActivity with the full URL array and
                        // the logged-in user. The index and the load type are passed as fixed
                        // values.
                        Intent intent = new Intent();
                        intent.setClass(TeaHomeworkDetailActivity.this, ViewImageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("image_urls", realPicsUrl);
                        intent.putExtra("image_index", 1);
                        intent.putExtra("param.loadtype", 5);
                        intent.putExtra("param.logined_user", loginedUser);
                        startActivity(intent);
                    }
                });
            } else {
                photoImageLayout.setVisibility(View.GONE);
                photoImageGridView.setVisibility(View.VISIBLE);
                MsgGridImageAdapter adapter = new MsgGridImageAdapter(this, realPicsUrl);
                photoImageGridView.setAdapter(adapter);
            }
        } else {
            photoImageLayout.setVisibility(View.GONE);
            photoImageGridView.setVisibility(View.GONE);
        }

        // The reply list is offered only when not in class-group mode.
        if (isClassGroup) {
            homeworkReplyButton.setVisibility(View.GONE);
        } else {
            homeworkReplyButton.setVisibility(View.VISIBLE);
            homeworkReplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens HwReplyListActivity with the homework id and receive type taken from
                    // the loaded message, with a right-to-left transition.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(TeaHomeworkDetailActivity.this, HwReplyListActivity.class);
                    intent.putExtra("homework_id", messageDto.getMessageId());
                    intent.putExtra("homework_receive_type", messageDto.getReceiveType());
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen turns off, stops any playing clip, using the same voiceManager and icon
        // as the play button.
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    voiceManager.stopVoicePlaying(playImg);
                }
            }
        };

        ReceiverUtils.registerReceiver(this, mBatInfoReceiver, Intent.ACTION_SCREEN_OFF);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created by the matching onResume, so registrations never pile
        // up across resume cycles.
        ReceiverUtils.unregisterReceiver(this, mBatInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the playback held by voiceManager once the activity is gone.
        voiceManager.onDestroyPlaying();
    }
}
