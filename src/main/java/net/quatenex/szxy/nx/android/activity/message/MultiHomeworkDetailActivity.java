/*
 * Shows one homework message that is fetched by id over an asynchronous task. onCreate creates the
 * voice player and reads the message id, then initWidgits sets up the three header rows and starts
 * the task. The success callback fills the title, headers, body, an optional voice clip and
 * optional pictures. The same message id also goes to the voice player, and onDestroy stops any
 * playback.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.message.MsgGridImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.GetHomeworkDetailTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgHomework;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.VoiceManager;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

/**
 * 家庭作业
 */
public class MultiHomeworkDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the id of the homework message to load.
     */
    public static final String MSG_ID = "msg.id";

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.msgDetailTitle)
    private TextView msgDetailTitle;
    @InjectView(R.id.content)
    private TextView content;
    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;
    @InjectView(R.id.playImg)
    private ImageView playImg;
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;
    @InjectView(R.id.photoImageView)
    private ImageView photoImageView;
    @InjectView(R.id.photoImageGridView)
    private MyGridView photoImageGridView;

    private TextView[] heads;
    private String msgId;

    /**
     * Created in onCreate and released in onDestroy; the voice row's click handler uses it to
     * download and play the clip.
     */
    private VoiceManager voiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_multimsg);
        voiceManager = new VoiceManager();
        msgId = getIntent().getStringExtra(MSG_ID);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("详细信息");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        // The header rows must be looked up before the task starts, because the success callback
        // writes into them.
        heads = new TextView[3];
        heads[0] = (TextView) findViewById(R.id.t1);
        heads[1] = (TextView) findViewById(R.id.t2);
        heads[2] = (TextView) findViewById(R.id.t3);

        // The constructor's second argument is passed as true; its meaning lies in
        // GetHomeworkDetailTask.
        GetHomeworkDetailTask task = new GetHomeworkDetailTask(MultiHomeworkDetailActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                // The result object is cast straight to MsgHomework; this code does not check it
                // for null.
                final MsgHomework homework = (MsgHomework) result.getObject();
                msgDetailTitle.setText(homework.getTitle());
                heads[0].setText("发件人：" + homework.getSender());
                // The type row is always the literal homework label; it is not read from the
                // loaded data.
                heads[1].setText("类型：" + "家庭作业");
                // The raw send time is formatted with DateUtils.getChatDateString, unlike the
                // substring trimming in MsgDetailActivity.
                heads[2].setText("发送时间：" + DateUtils.getChatDateString(homework.getSendTime()));

                content.setText(homework.getContent());
                // The long-press copy menu works the same way as in MsgDetailActivity: one item at
                // index 0 copies the displayed body.
                content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<String>();
                        list.add("复制信息");
                        ChooseDialog.Builder builder = new ChooseDialog.Builder(MultiHomeworkDetailActivity.this);
                        builder.setItems(list, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(content.getText().toString());
                                    ToastUtils.displayTextShort(MultiHomeworkDetailActivity.this, "复制成功");
                                }
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                        p.width = DisplayUtils.getRealPx(MultiHomeworkDetailActivity.this, 300);
                        dialog.getWindow().setAttributes(p);
                        return true;
                    }
                });

                // The voice row is made visible only when there is a voice URL; otherwise its
                // visibility is left unchanged.
                if (!Validators.isEmpty(homework.getVoiceUrl())) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    // The length is followed by two apostrophes, so a length of 12 shows as 12''.
                    voiceTimeText.setText(homework.getVoiceLength() + "''");
                    playImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
                    voiceLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each click passes the message id, the voice URL and the two views to
                            // VoiceManager, which handles the download and the play state.
                            voiceManager.playDownloadVoice(MultiHomeworkDetailActivity.this, msgId, homework.getVoiceUrl(),
                                    playImg, voiceLayout);
                        }
                    });
                }

                if (!Validators.isEmpty(homework.getPicsUrl())) {
                    // Picture URLs are built as in MsgDetailActivity: the comma-separated paths
                    // are each prefixed with imageUrlPre. One picture uses the large view and its
                    // "_big" variant; several use the grid.
                    String[] iUrls = homework.getPicsUrl().split(",");
                    String imageUrlPre = homework.getImageUrlPre();
                    final String[] realPicsUrl = new String[iUrls.length];
                    for (int n = 0; n < iUrls.length; n++){
                        realPicsUrl[n] = imageUrlPre + iUrls[n];
                    }
                    if (iUrls.length == 1) {
                        photoImageView.setVisibility(View.VISIBLE);
                        photoImageGridView.setVisibility(View.GONE);
                        String img = realPicsUrl[0].replace(".jpg", "_big.jpg");
                        BitmapUtils.displayByImageLoader(realPicsUrl[0], photoImageView, img);
                        photoImageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(MultiHomeworkDetailActivity.this, ViewImageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.putExtra("image_urls", realPicsUrl);
                                intent.putExtra("image_index", 1);
                                intent.putExtra("param.loadtype", 5);
                                intent.putExtra("param.logined_user", loginedUser);
                                startActivity(intent);
                            }
                        });
                    }else {
                        // When the message has no pictures, this branch is skipped and both
                        // picture views keep their visibility.
                        photoImageView.setVisibility(View.GONE);
                        photoImageGridView.setVisibility(View.VISIBLE);
                        MsgGridImageAdapter adapter = new MsgGridImageAdapter(MultiHomeworkDetailActivity.this, realPicsUrl);
                        photoImageGridView.setAdapter(adapter);
                    }
                }
            }

        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
                // On failure only the message is shown; the title and header rows stay empty.
                ToastUtils.displayTextShort(MultiHomeworkDetailActivity.this, result.getMessage());
            }
        });
        // The message id reaches the task only through the user's extend field, so it must be set
        // before the user is wrapped in Params.
        LoginedUser user = this.getLoginedUser();
        user.setExtend(msgId);
        task.execute(new Params(user));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any clip still playing once the activity is destroyed, after the base class
        // teardown.
        voiceManager.onDestroyPlaying();
    }

}
