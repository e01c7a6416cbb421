/*
 * Shows the detail of one shared homework item. onCreate reads the shared id from the launching
 * intent and starts SharedHwDetailTask. The task's success callback stores the returned
 * MessageDto, reveals the homework, reply and comment sections and then fills them in initWidgits.
 * The fail callback hides those sections and shows the server message instead. initWidgits depends
 * on msgDto already being set, so it runs only on the success path. Voice playback goes through
 * one VoiceManager, which is shared by the play handler, a screen-off receiver registered in
 * onResume and unregistered in onPause, and the cleanup in onDestroy.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.message.MsgGridImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.SharedHwDetailTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.DegreeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.MyGridView;

/**
 * 分享作业详情
 */
public class SharedHwDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the id of the shared item; onCreate reads it
     * into sharedId.
     */
    public static final String SHARED_ID = "shared_id";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.rankImageView)
    private ImageView rankImageView;
    @InjectView(R.id.hwTime)
    private TextView hwTime;
    @InjectView(R.id.hwContent)
    private TextView hwContent;
    @InjectView(R.id.hwImageView)
    private ImageView hwImageView;
    @InjectView(R.id.hwGridView)
    private MyGridView hwGridView;
    @InjectView(R.id.hwImageLayout)
    private LinearLayout hwImageLayout;
    @InjectView(R.id.hwVoiceLayout)
    private RelativeLayout hwVoiceLayout;
    @InjectView(R.id.hwPlayImg)
    private ImageView hwPlayImg;
    @InjectView(R.id.hwVoiceTimeText)
    private TextView hwVoiceTimeText;
    @InjectView(R.id.replyTime)
    private TextView replyTime;
    @InjectView(R.id.replyImageView)
    private ImageView replyImageView;
    @InjectView(R.id.replyGridView)
    private MyGridView replyGridView;
    @InjectView(R.id.replyImageLayout)
    private LinearLayout replyImageLayout;
    @InjectView(R.id.commentTime)
    private TextView commentTime;
    @InjectView(R.id.commentText)
    private TextView commentText;
    @InjectView(R.id.hwContentLayout)
    private LinearLayout hwContentLayout;
    @InjectView(R.id.replyContentLayout)
    private LinearLayout replyContentLayout;
    @InjectView(R.id.extendHwBtn)
    private ImageButton extendHwBtn;
    @InjectView(R.id.extendReplyBtn)
    private ImageButton extendReplyBtn;
    @InjectView(R.id.hwTitleLayout)
    private RelativeLayout hwTitleLayout;
    @InjectView(R.id.replyTitleLayout)
    private RelativeLayout replyTitleLayout;
    @InjectView(R.id.commentLayout)
    private RelativeLayout commentLayout;

    /**
     * Detail returned by SharedHwDetailTask; it stays null until the success callback runs, and
     * initWidgits reads it throughout.
     */
    private MessageDto msgDto;

    /**
     * Screen-off receiver; each onResume replaces it with a new instance, so onPause unregisters
     * the one currently registered.
     */
    private BroadcastReceiver mBatInfoReceiver;

    /**
     * Plays the homework voice clip; the screen-off receiver also stops it and onDestroy releases
     * it.
     */
    private VoiceManager voiceManager;

    private String sharedId;

    /**
     * Expanded state of the homework and reply content sections, both starting expanded; the
     * toggle buttons in initWidgits flip these flags together with the section visibility and the
     * button icon.
     */
    private boolean isHomeworkExtend = true;
    private boolean isReplyExtend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_detail);

        // Created before the detail request so that it exists when the success path wires the
        // voice click handler and when the onResume receiver or onDestroy use it.
        voiceManager = new VoiceManager();

        sharedId = getIntent().getStringExtra(SHARED_ID);

        getMsgDetail();

    }

    /**
     * Fetches the shared item and builds the page from the result; the task is created with this
     * activity, true and the shared id, and runs with the logged-in user's params.
     */
    private void getMsgDetail() {
        SharedHwDetailTask task = new SharedHwDetailTask(this, true,
                sharedId);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                // The result object is cast to MessageDto without a check, and it must be stored
                // before initWidgits runs, because that method reads it on nearly every line.
                msgDto = (MessageDto) result.getObject();
                hwTitleLayout.setVisibility(View.VISIBLE);
                hwContentLayout.setVisibility(View.VISIBLE);
                replyTitleLayout.setVisibility(View.VISIBLE);
                replyContentLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.VISIBLE);

                initWidgits();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // On failure only the header is set up: a fixed title, a working back button and a
                // hidden right button. All content sections are hidden, and the toggle buttons
                // never get listeners.
                title.setText("分享详情");
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPress();
                    }
                });
                rightBtn.setVisibility(View.GONE);

                hwTitleLayout.setVisibility(View.GONE);
                hwContentLayout.setVisibility(View.GONE);
                replyTitleLayout.setVisibility(View.GONE);
                replyContentLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                ToastUtils.displayTextShort(SharedHwDetailActivity.this,
                        result.getMessage());
            }
        });
        task.execute(new Params(getLoginedUser()));

    }

    /**
     * Fills every section from msgDto; it is called only after a successful load, so msgDto is
     * non-null here.
     */
    private void initWidgits() {
        title.setText(msgDto.getSenderName());
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();

            }
        });
        rightBtn.setVisibility(View.GONE);

        hwTime.setText(msgDto.getSendTime());
        hwContent.setText(msgDto.getRealContent());

        if (!Validators.isEmpty(msgDto.getVoiceUrl())) {
            hwVoiceLayout.setVisibility(View.VISIBLE);
            // The length is shown followed by two apostrophes, so a length of 12 displays as 12''.
            hwVoiceTimeText.setText(msgDto.getVoiceLength() + "''");
            hwPlayImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);

            hwVoiceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The full voice URL is the voice prefix joined to the relative voice URL; it
                    // is passed together with the message id, the play image and the layout.
                    voiceManager.playDownloadVoice(SharedHwDetailActivity.this,
                            msgDto.getMessageId(), msgDto.getVoiceUrlPre()
                                    + msgDto.getVoiceUrl(), hwPlayImg,
                            hwVoiceLayout);
                }
            });
        } else {
            hwVoiceLayout.setVisibility(View.GONE);
        }

        if (!Validators.isEmpty(msgDto.getPicsUrl())) {
            // Picture names arrive comma-separated and each gets the image prefix, so names
            // a.jpg,b.jpg with prefix P give Pa.jpg and Pb.jpg. The array is final because the
            // click handler below captures it.
            String[] imageUrls = msgDto.getPicsUrl().split(",");
            String imageUrlPre = msgDto.getImageUrlPre();
            final String[] realPicsUrl = new String[imageUrls.length];
            for (int i = 0; i < imageUrls.length; i++) {
                realPicsUrl[i] = imageUrlPre + imageUrls[i];
            }

            // One picture shows in the single ImageView, and more than one shows in a grid through
            // MsgGridImageAdapter. A trailing comma adds no entry, because split drops trailing
            // empty strings.
            if (imageUrls.length == 1) {
                hwImageLayout.setVisibility(View.VISIBLE);
                hwGridView.setVisibility(View.GONE);
                // The large variant is formed by replacing every .jpg with _big.jpg, so Pa.jpg
                // becomes Pa_big.jpg; it is passed to the loader along with the small URL.
                String bigImageUrl = realPicsUrl[0].replace(".jpg", "_big.jpg");
                BitmapUtils.displayByImageLoader(realPicsUrl[0], hwImageView,
                        bigImageUrl);
                hwImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping opens ViewImageActivity with the full URL array, index 1, load
                        // type 5 and the logged-in user, all passed as they stand.
                        Intent intent = new Intent();
                        intent.setClass(SharedHwDetailActivity.this,
                                ViewImageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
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
                MsgGridImageAdapter adapter = new MsgGridImageAdapter(this,
                        realPicsUrl);
                hwGridView.setAdapter(adapter);
            }
        } else {
            hwImageLayout.setVisibility(View.GONE);
            hwGridView.setVisibility(View.GONE);
        }

        // The reply section has a time and pictures but no voice clip.
        replyTime.setText(msgDto.getReplyTime());

        // Reply pictures follow the same single-versus-grid rule as the homework pictures, but use
        // the reply image prefix and the reply views.
        if (!Validators.isEmpty(msgDto.getReplyPicsUrl())) {
            String[] imageUrls = msgDto.getReplyPicsUrl().split(",");
            String replyImageUrlPre = msgDto.getReplyImageUrlPre();
            final String[] rRealPicsUrl = new String[imageUrls.length];
            for (int i = 0; i < imageUrls.length; i++) {
                rRealPicsUrl[i] = replyImageUrlPre + imageUrls[i];
            }

            if (imageUrls.length == 1) {
                replyImageLayout.setVisibility(View.VISIBLE);
                replyGridView.setVisibility(View.GONE);
                String bigImageUrl = rRealPicsUrl[0]
                        .replace(".jpg", "_big.jpg");
                BitmapUtils.displayByImageLoader(rRealPicsUrl[0],
                        replyImageView, bigImageUrl);
                replyImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(SharedHwDetailActivity.this,
                                ViewImageActivity.class);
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
                MsgGridImageAdapter adapter = new MsgGridImageAdapter(this,
                        rRealPicsUrl);
                replyGridView.setAdapter(adapter);
            }
        } else {
            replyImageLayout.setVisibility(View.GONE);
            replyGridView.setVisibility(View.GONE);
        }

        // The teacher comment's time and text are shown as returned, with no empty check.
        commentTime.setText(msgDto.getCommentSendTime());
        commentText.setText(msgDto.getCommentContent());
        // The degree selects one of three rank icons by matching DegreeEnum values; any other
        // value hides the rank image.
        if (msgDto.getDegree() == DegreeEnum.EXCELLENT.getValue()) {
            rankImageView.setVisibility(View.VISIBLE);
            rankImageView.setBackgroundResource(R.drawable.icon_good1);
        } else if (msgDto.getDegree() == DegreeEnum.GOOD.getValue()) {
            rankImageView.setVisibility(View.VISIBLE);
            rankImageView.setBackgroundResource(R.drawable.icon_good2);
        } else if (msgDto.getDegree() == DegreeEnum.BAD.getValue()) {
            rankImageView.setVisibility(View.VISIBLE);
            rankImageView.setBackgroundResource(R.drawable.icon_good3);
        } else {
            rankImageView.setVisibility(View.GONE);
        }

        // Each toggle collapses its section and shows the down icon when expanded, or restores the
        // section with the up icon when collapsed, keeping its flag in step. The listeners are
        // attached here, so they exist only after a successful load.
        extendHwBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHomeworkExtend) {
                    extendHwBtn.setBackgroundResource(R.drawable.icon_down2);
                    hwContentLayout.setVisibility(View.GONE);
                    isHomeworkExtend = false;
                } else {
                    extendHwBtn.setBackgroundResource(R.drawable.icon_up2);
                    hwContentLayout.setVisibility(View.VISIBLE);
                    isHomeworkExtend = true;
                }

            }
        });

        // Same toggle logic for the reply section, driven by isReplyExtend.
        extendReplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReplyExtend) {
                    extendReplyBtn.setBackgroundResource(R.drawable.icon_down2);
                    replyContentLayout.setVisibility(View.GONE);
                    isReplyExtend = false;
                } else {
                    extendReplyBtn.setBackgroundResource(R.drawable.icon_up2);
                    replyContentLayout.setVisibility(View.VISIBLE);
                    isReplyExtend = true;
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver is built on each resume and registered for screen-off only; when the
        // screen turns off, it stops playback shown on the homework play image.
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    voiceManager.stopVoicePlaying(hwPlayImg);
                }

            }
        };

        ReceiverUtils.registerReceiver(this, mBatInfoReceiver,
                Intent.ACTION_SCREEN_OFF);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in the matching onResume, so each resume's
        // registration is paired with this pause.
        ReceiverUtils.unregisterReceiver(this, mBatInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases voice playback through the shared VoiceManager when the activity is destroyed.
        voiceManager.onDestroyPlaying();
    }

}
