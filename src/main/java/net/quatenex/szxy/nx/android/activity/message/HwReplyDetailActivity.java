/*
 * Shows one homework reply, loaded by the message id passed in the intent, and lets the viewer
 * comment on it or share it. getMsgDetail fetches a MessageDto in the background, and only its
 * success callback calls initWidgits, so every view and listener is filled from msgDto after it is
 * set. Saving a comment reloads the details, which rebuilds the screen. The share button opens a
 * dialog with two actions: a server-side share through AddShareTask, or a post of the comment id
 * to the class group chat through MsgClient backed by a local MsgDetail record. A screen-off
 * receiver stops voice playback while the activity is in the foreground.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Date;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.message.MsgGridImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.AddShareTask;
import net.quatenex.szxy.nx.android.asynctask.message.HwReplyDetailTask;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.dialog.HwReplyCommentDialog;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.DegreeEnum;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.MyGridView;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 作业反馈
 */
public class HwReplyDetailActivity extends BaseActivity
{

    /**
     * Intent extra key whose string value is read into messageId in onCreate.
     */
    public static final String REPLY_ID = "reply_id";

    /**
     * Id of the reply; used to fetch details, as the AddShareTask parameter and as the id of the
     * group-chat MsgDetail.
     */
    private String messageId; // 消息id

    private VoiceManager voiceManager;

    private MsgClient msgClient;

    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.replyTitleLayout)
    private RelativeLayout replyTitleLayout;

    @InjectView(R.id.replyContentLayout)
    private LinearLayout replyContentLayout;

    @InjectView(R.id.replyTime)
    private TextView replyTime;

    @InjectView(R.id.replyContent)
    private TextView replyContent;

    @InjectView(R.id.replyImageLayout)
    private LinearLayout replyImageLayout;

    @InjectView(R.id.replyImageView)
    private ImageView replyImageView;

    @InjectView(R.id.replyGridView)
    private MyGridView replyGridView;

    @InjectView(R.id.replyVoiceLayout)
    private RelativeLayout replyVoiceLayout;

    @InjectView(R.id.replyPlayImg)
    private ImageView replyPlayImg;

    @InjectView(R.id.replyVoiceTimeText)
    private TextView replyVoiceTimeText;

    @InjectView(R.id.commentLayout)
    private RelativeLayout commentLayout;

    @InjectView(R.id.commentTime)
    private TextView commentTime;

    @InjectView(R.id.commentText)
    private TextView commentText;

    @InjectView(R.id.commentButton)
    private Button commentButton;

    @InjectView(R.id.rankImageView)
    private ImageView rankImageView;
    
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    
    private SelectPhotoDialog selectPhotoDialog;
    
    private HwReplyCommentDialog hwReplyCommentDialog;

    /**
     * Set only by the detail task's success callback; null until the first load succeeds, and
     * every listener reads it.
     */
    private MessageDto msgDto;
    
    //接收方式，0表示无值
    private int receiveType;

    /**
     * Local message store: the group-chat share writes its record here before sending and marks it
     * sent afterwards.
     */
    private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    
    private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    /**
     * Created anew in each onResume and unregistered in onPause, so at most one instance is
     * registered at a time.
     */
    private BroadcastReceiver mBatInfoReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_reply_detail);

        voiceManager = new VoiceManager();
        
        msgClient = MsgClient.getInstance();

        Intent intent = getIntent();
        messageId = intent.getStringExtra(REPLY_ID);
        // Same key string as HwReplyListActivity.HOMEWORK_RECEIVE_TYPE. The value 1 is one of the
        // conditions for showing the share button in initWidgits.
        receiveType = intent.getIntExtra("homework_receive_type", 0);

        // The layout stays unfilled until the task calls back. On failure only the title and
        // content blocks are hidden.
        getMsgDetail();
    }

    /** 获取消息详情 */
    private void getMsgDetail()
    {

        // The true flag and messageId go to the task constructor. The logged-in user is passed
        // later, through execute.
        HwReplyDetailTask hwReplyDetailTask = new HwReplyDetailTask(HwReplyDetailActivity.this, true, messageId);
        hwReplyDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Result result)
            {
                msgDto = (MessageDto)result.getObject();

                // Runs on every successful load, including the reload after a comment is saved, so
                // views and listeners are set again each time.
                initWidgits();
            }
        });
        hwReplyDetailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Result result)
            {
                // On failure both reply blocks are hidden and the server message is shown, leaving
                // an otherwise empty screen.
                replyTitleLayout.setVisibility(View.GONE);
                replyContentLayout.setVisibility(View.GONE);
                ToastUtils.displayTextShort(HwReplyDetailActivity.this, result.getMessage());
            }
        });
        hwReplyDetailTask.execute(new Params(getLoginedUser()));
    }

    /** 初始化控件 */
    private void initWidgits()
    {
        title.setText(msgDto.getSenderName());
        
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPress();
            }
        });
        
        // Times are shown as the strings the server returns, with no formatting here.
        replyTime.setText(msgDto.getSendTime());
        replyContent.setText(msgDto.getRealContent());

        // 如果有语音
        if (!Validators.isEmpty(msgDto.getVoiceUrl()))
        {
            // The voice block only becomes visible here. The layout is expected to hide it when no
            // voice URL is present.
            replyVoiceLayout.setVisibility(View.VISIBLE);
            // The length is shown with two apostrophes after it, so a length of 12 displays as
            // 12''.
            replyVoiceTimeText.setText(msgDto.getVoiceLength() + "''");
            replyPlayImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);

            replyVoiceLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The full URL is the voice prefix plus the relative path. The message id is
                    // also passed, along with the icon and layout that VoiceManager updates while
                    // it plays.
                    voiceManager.playDownloadVoice(HwReplyDetailActivity.this, msgDto.getMessageId(), msgDto.getVoiceUrlPre()
                        + msgDto.getVoiceUrl(), replyPlayImg, replyVoiceLayout);
                }
            });
        }

        if (!Validators.isEmpty(msgDto.getPicsUrl()))
        {
            // Example: a picsUrl of "a.jpg,b.jpg" with prefix "p/" gives realPicsUrl
            // {"p/a.jpg","p/b.jpg"}. With length 2 the grid branch is taken.
            String[] messagePicsUrls = msgDto.getPicsUrl().split(",");
            String imageUrlPre = msgDto.getImageUrlPre();
            // Final, so the single-image click listener can capture it.
            final String[] realPicsUrl = new String[messagePicsUrls.length];

            // 每张图片都加前缀
            for (int i = 0; i < messagePicsUrls.length; i++)
            {
                realPicsUrl[i] = imageUrlPre + messagePicsUrls[i];
            }

            // 只有一张图片时怎并加载到replyImageView中
            if (messagePicsUrls.length == 1)
            {
                replyImageLayout.setVisibility(View.VISIBLE);
                replyGridView.setVisibility(View.GONE);

                // Builds the large-image URL from the thumbnail URL, so "p/a.jpg" becomes
                // "p/a_big.jpg". String.replace changes every occurrence, and a URL without ".jpg"
                // stays the same.
                String bigPhotoUrl = realPicsUrl[0].replace(".jpg", "_big.jpg");
                BitmapUtils.displayByImageLoader(realPicsUrl[0], replyImageView, bigPhotoUrl);
                replyImageView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(HwReplyDetailActivity.this, ViewImageActivity.class);
                        // Opens the full-screen viewer with the prefixed URL array. The index,
                        // load type and logged-in user are passed as extras the viewer reads.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("image_urls", realPicsUrl);
                        intent.putExtra("image_index", 1);
                        intent.putExtra("param.loadtype", 5);
                        intent.putExtra("param.logined_user", loginedUser);
                        startActivity(intent);
                    }
                });
            }
            else
            {
                replyImageLayout.setVisibility(View.GONE);
                replyGridView.setVisibility(View.VISIBLE);
                // With two or more images, the grid adapter gets the prefixed URLs and the single
                // ImageView stays hidden.
                MsgGridImageAdapter gridImageAdapter = new MsgGridImageAdapter(HwReplyDetailActivity.this, realPicsUrl);
                replyGridView.setAdapter(gridImageAdapter);
            }
        }

        // 若老师尚未点评
        if (StringUtils.isEmpty(msgDto.getCommentContent()))
        {
            rightBtn.setVisibility(View.GONE);
            commentButton.setVisibility(View.VISIBLE);
        }
        else
        {
            commentButton.setVisibility(View.GONE);
            // Sharing needs all four of these: a comment exists, receive type 1, an isShare flag
            // of 0, and at least one picture. In every other case the share button stays hidden.
            if (receiveType == 1 && msgDto.getIsShare() == 0 && !StringUtils.isEmpty(msgDto.getPicsUrl()))
            {
                rightBtn.setVisibility(View.VISIBLE);
                // The text is cleared because the button shows only its share background image.
                rightBtn.setText("");
                rightBtn.setBackgroundResource(R.drawable.share_right_btn);
            }
            else
            {
                rightBtn.setVisibility(View.GONE);
            }
            commentLayout.setVisibility(View.VISIBLE);
            commentTime.setText(msgDto.getCommentSendTime());
            commentText.setText(msgDto.getCommentContent());
            // Maps the degree to an icon: EXCELLENT to icon_good1, GOOD to icon_good2, BAD to
            // icon_good3. Any other value hides the rank icon.
            if (msgDto.getDegree() == DegreeEnum.EXCELLENT.getValue())
            {
                rankImageView.setVisibility(View.VISIBLE);
                rankImageView.setBackgroundResource(R.drawable.icon_good1);
            }
            else if (msgDto.getDegree() == DegreeEnum.GOOD.getValue())
            {
                rankImageView.setVisibility(View.VISIBLE);
                rankImageView.setBackgroundResource(R.drawable.icon_good2);
            }
            else if (msgDto.getDegree() == DegreeEnum.BAD.getValue())
            {
                rankImageView.setVisibility(View.VISIBLE);
                rankImageView.setBackgroundResource(R.drawable.icon_good3);
            }
            else
            {
                rankImageView.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the button is hidden. It can only fire once the
        // button is visible, which happens when there is no comment.
        commentButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hwReplyCommentDialog = new HwReplyCommentDialog(HwReplyDetailActivity.this, R.style.DownloadApkDialog, getLoginedUser(),
                    msgDto.getMessageId(), new Callback2()
                    {

                        @Override
                        public void callback(Object... object)
                        {
                            // After the dialog reports success, the whole detail is fetched again,
                            // so the new comment, the rank icon and the share button appear
                            // through initWidgits.
                            getMsgDetail();
                        }
                    });
                hwReplyCommentDialog.show();
            }
        });
        
        rightBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each click, and the field keeps the latest one so the
                // task callbacks below can dismiss it.
                selectPhotoDialog = new SelectPhotoDialog(HwReplyDetailActivity.this, 4);
                selectPhotoDialog.setChooseAlbumBtnListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AddShareTask addShareTask = new AddShareTask(HwReplyDetailActivity.this, true);
                        addShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                        {
                            @Override
                            public void successCallback(Result result)
                            {
                                // Module usage is recorded only when the cache holds an id under
                                // this key. The cached value is cast to Integer.
                                if (CacheUtils.hasModuleCache("作业分享"))
                                {
                                    ModuleMiningModel.instance(HwReplyDetailActivity.this).addMpModuleMining(
                                        (Integer)CacheUtils.getModuleCache("作业分享"), loginedUser);
                                }
                                
                                ToastUtils.displayTextShort(HwReplyDetailActivity.this, result.getMessage());
                                
                                selectPhotoDialog.dismiss();
                                
                                // Hides the share button after one share succeeds. It is not shown
                                // again until initWidgits runs again.
                                rightBtn.setVisibility(View.GONE);
                            }                            
                        });
                        addShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                        {                            
                            @Override
                            public void failCallback(Result result)
                            {
                                ToastUtils.displayTextShort(HwReplyDetailActivity.this, "分享失败，请重新分享!");
                                selectPhotoDialog.dismiss();
                            } 
                        });
                        // The task receives two parameters: the logged-in user, and messageId
                        // wrapped in its own Params.
                        addShareTask.execute(new Params(getLoginedUser()), new Params(messageId));
                    }
                });
                selectPhotoDialog.setTakePhotoBtnListener(new OnClickListener()//同步到微信群
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Checks the socket login first. When the client is not logged in, no
                        // local record is written and nothing is sent.
                        if(!MsgClient.getInstance().isLogined())
                        {
                            ToastUtils.displayTextShort(HwReplyDetailActivity.this, "同步微信群聊失败,微信服务器连接异常");
                        }
                        else
                        {
                            // The record is stored before sending, so it exists even when the send
                            // fails. Its id becomes the outgoing message id, and it is marked sent
                            // only on success.
                            MsgDetail msgDetail = new MsgDetail(messageId, loginedUser.getAccountId(), "", ToType.GROUP.getValue(), msgDto.getClassId(), true, MsgType.SHAREDHOMEWORK.getValue(), msgDto.getCommentId(), new Date(), true, false, "");
                            msgDetailDaoAdapter.addDetails(msgDetail);
                            // The group message goes to the class id. Its payload is the comment
                            // id encoded as UTF-8 bytes.
                            FromClientMsgExtMessage msgMessage = new FromClientMsgExtMessage(msgDetail.getId(),
                                loginedUser.getAccountId(), ToType.GROUP, msgDto.getClassId(), MsgType.SHAREDHOMEWORK, StringUtil.getBytes(msgDto.getCommentId(),"utf-8"), "");
                            if(msgClient.sendMessage(null, null, msgMessage))
                            {
                                msgDetailDaoAdapter.modifyMsgSent(msgDetail.getId());
                                // Updates the chat list entry for this group with the record's
                                // receive time, so the conversation's modify time matches the
                                // share.
                                msgListDaoAdapter.modifyModifyTime(msgDetail.getToId(), msgDetail.getToType(),
                                    loginedUser.getAccountId(), msgDetail.getReceiveTime());
                                
                                if (CacheUtils.hasModuleCache("作业分享"))
                                {
                                    ModuleMiningModel.instance(HwReplyDetailActivity.this).addMpModuleMining(
                                        (Integer)CacheUtils.getModuleCache("作业分享"), loginedUser);
                                }
                                ToastUtils.displayTextShort(HwReplyDetailActivity.this, "分享成功");
                                rightBtn.setVisibility(View.GONE);
                                
                                // After a successful sync, teacher points are awarded in the
                                // background with the share-score activity value. The task's
                                // result is not checked here.
                                new AddScoreForAllTeacherTask(HwReplyDetailActivity.this, false).execute(new Params(getLoginedUser()), new Params(Integer.valueOf(IntegralActivityEnum.CLIENT_HO_SHARE_SCORE.getValue())));
                            }
                            else
                            {
                                ToastUtils.displayTextShort(HwReplyDetailActivity.this, "同步微信群聊失败");
                            }
                        }
                        // Dismissed on every path: not logged in, send failed, or send succeeded.
                        selectPhotoDialog.dismiss();
                        
                    }
                });
                selectPhotoDialog.show();
            }
        });

    }

    @Override
    protected void onResume()
    {
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // activity is in the foreground.
        super.onResume();

        // 注册Batinoreceiver广播接收器
        mBatInfoReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action))
                {
                    // Turning the screen off stops any playing reply voice and resets the play
                    // icon passed in.
                    voiceManager.stopVoicePlaying(replyPlayImg);
                }
            }
        };
        ReceiverUtils.registerReceiver(this, mBatInfoReceiver, Intent.ACTION_SCREEN_OFF);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        ReceiverUtils.unregisterReceiver(this, mBatInfoReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the voice player when the activity is destroyed, whether or not anything
        // played.
        voiceManager.onDestroyPlaying();
    }

}
