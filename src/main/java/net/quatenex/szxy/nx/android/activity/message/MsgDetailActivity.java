/*
 * Shows one sent or received message that the caller passes in as a serialized MessageDto.
 * onCreate reads the DTO and a sent/received flag, then initWidgits fills the title, the body and
 * five header rows. The flag picks the header rows: the sender for received messages, the
 * recipient for sent ones. Attached pictures are shown as one tappable image or as a grid. Delete
 * only confirms and returns result code 1 to the caller; no deletion happens in this class.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.message.MsgGridImageAdapter;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * 消息详情
 */
public class MsgDetailActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.msgDetailTitle)
    private TextView msgDetailTitle;
    @InjectView(R.id.content)
    private TextView content;
    @InjectView(R.id.imageView)
    private ImageView imageView;
    @InjectView(R.id.gridView)
    private MyGridView gridView;
    @InjectView(R.id.imageLayout)
    private LinearLayout imageLayout;

    /**
     * Intent extra keys the caller uses to pass the message DTO and the sent/received flag.
     */
    public static final String DATA = "data";
    public static final String MSGS_TYPE = "msgs.type";
    public static final String ETOH_MSG_TYPE = "etoh.msg.type";

    /**
     * Values of the MSGS_TYPE extra; a missing extra counts as received.
     */
    public static final int MSGS_TYPE_SENT = 0;
    public static final int MSGS_TYPE_RECEIVE = 1;

    private int msg_type;

    private TextView[] heads;
    /**
     * The initial instance is replaced in onCreate by the intent extra, which can be null;
     * initWidgits checks for that.
     */
    private MessageDto messageDto = new MessageDto();

    @InjectView(R.id.rightBtn)
    private Button deleteBtn;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail);
        msg_type = getIntent().getIntExtra(MSGS_TYPE, MSGS_TYPE_RECEIVE);// 1-收到 0-发送
        messageDto = (MessageDto) getIntent().getSerializableExtra(DATA);
        initWidgits();
    }

    private void initWidgits() {
        returnBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setBackgroundResource(R.drawable.btn_icon_delete);
        title.setText("详细信息");
        // Five header rows; heads[4] holds the SMS send time and is hidden when no SMS was
        // requested.
        heads = new TextView[5];
        heads[0] = (TextView) findViewById(R.id.t1);
        heads[1] = (TextView) findViewById(R.id.t2);
        heads[2] = (TextView) findViewById(R.id.t3);
        heads[3] = (TextView) findViewById(R.id.t4);
        heads[4] = (TextView) findViewById(R.id.t5);

        // Without a DTO only a toast is shown and the delete button gets no listener, but the
        // return button below is still wired.
        if (messageDto != null) {
            msgDetailTitle.setText(StringUtils.isEmpty(messageDto.getTitle()) ? "无主题":messageDto.getTitle());
            content.setText(messageDto.getRealContent());
            // A long press on the body offers a one-item menu that copies the displayed text.
            content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    List<String> list = new ArrayList<String>();
                    list.add("复制信息");
                    ChooseDialog.Builder builder = new ChooseDialog.Builder(MsgDetailActivity.this);
                    builder.setItems(list, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the only item, "复制信息", so this handles the single copy
                            // choice.
                            if (which == 0) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(content.getText().toString());
                                ToastUtils.displayTextShort(MsgDetailActivity.this, "复制成功");
                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                    // The dialog width is set after show() to 300 passed through
                    // DisplayUtils.getRealPx, and written back with setAttributes.
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = DisplayUtils.getRealPx(MsgDetailActivity.this, 300);
                    dialog.getWindow().setAttributes(p);
                    return true;
                }
            });
            if (msg_type == MSGS_TYPE_RECEIVE) {
                TextViewHtmlUtils.setTextByHtml(heads[0], "发件人：<font color='#4bab12'>" + messageDto.getSenderName() + "</font>");

                // Received messages take the type as an int from getMsgType. Sent messages take it
                // from getMsgTypeStr through Integer.parseInt, which throws on a non-numeric
                // string.
                heads[1].setText("类型：" + MessageType.valueOf(messageDto.getMsgType()).toString());
                if (getLoginedUser().isTeacher()) {
                    // For teachers the last four characters of the send time are cut off, so the
                    // string must have at least four characters; other users see the full string.
                    heads[2].setText("发送时间：" + messageDto.getSendTime().substring(0, messageDto.getSendTime().length() - 4));
                }else {
                    heads[2].setText("发送时间：" + messageDto.getSendTime());
                }
                // The SMS flag sets both the yes/no row and whether the SMS time row is shown or
                // hidden.
                boolean f = messageDto.isNeedSms();
                heads[3].setText("是否发送短信：" + (f ? "是" : "否"));
                if (f) {
                    heads[4].setText("短信发送时间：" + messageDto.getSendSmsTime());
                }else {
                    heads[4].setVisibility(View.GONE);
                }
            }else if (msg_type == MSGS_TYPE_SENT) {
                TextViewHtmlUtils.setTextByHtml(heads[0], "收件人：<font color='#4bab12'>" + messageDto.getReceiverName() + "</font>");

                heads[1].setText("类型：" + MessageType.valueOf(Integer.parseInt(messageDto.getMsgTypeStr())).toString());
                // Sent messages always drop the last four characters of the send time, whoever is
                // logged in.
                heads[2].setText("发送时间：" + messageDto.getSendTime().substring(0, messageDto.getSendTime().length() - 4));
                boolean f = messageDto.isNeedSms();
                heads[3].setText("是否发送短信：" + (f ? "是" : "否"));
                if (f) {
                    heads[4].setText("短信发送时间：" + messageDto.getSendSmsTime());
                }else {
                    heads[4].setVisibility(View.GONE);
                }
            }
            if (!Validators.isEmpty(messageDto.getPicsUrl())) {
                // picsUrl is a comma-separated list of relative paths, and each path is prefixed
                // with imageUrlPre. For example, "a.jpg,b.jpg" with prefix P gives the two URLs
                // "Pa.jpg" and "Pb.jpg".
                String[] iUrls = messageDto.getPicsUrl().split(",");
                String imageUrlPre = messageDto.getImageUrlPre();
                final String[] realPicsUrl = new String[iUrls.length];
                for (int n = 0; n < iUrls.length; n++){
                    realPicsUrl[n] = imageUrlPre + iUrls[n];
                }
                // A single picture goes to the large image view; two or more go to the grid
                // adapter.
                if (iUrls.length == 1) {
                    imageLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    // The big variant inserts "_big" before every ".jpg" in the URL, so "Pa.jpg"
                    // becomes "Pa_big.jpg". Both URLs are passed to BitmapUtils.
                    String img = realPicsUrl[0].replace(".jpg", "_big.jpg");
                    BitmapUtils.displayByImageLoader(realPicsUrl[0], imageView, img);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(MsgDetailActivity.this, ViewImageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The viewer receives the full URL array, not the "_big" variant.
                            intent.putExtra("image_urls", realPicsUrl);
                            intent.putExtra("image_index", 1);
                            intent.putExtra("param.loadtype", 5);
                            intent.putExtra("param.logined_user", loginedUser);
                            startActivity(intent);
                        }
                    });
                }else {
                    imageLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    MsgGridImageAdapter adapter = new MsgGridImageAdapter(MsgDetailActivity.this, realPicsUrl);
                    gridView.setAdapter(adapter);
                }
            }else {
                // With no pictures, both the image view and the grid are hidden.
                imageLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(MsgDetailActivity.this).setTitle("提示").setMessage("确定要删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.dismiss();
                            // Result code 1 with the unchanged incoming intent tells the caller to
                            // delete this message; the caller carries out the deletion.
                            setResult(1, getIntent());
                            finish();
                            // The transition override is called right after finish() so the
                            // closing uses these animations.
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int arg1) {
                            di.dismiss();
                        }
                    }).create().show();
                }
            });
        }else {
            ToastUtils.displayTextShort(this, "数据异常，请重试");
        }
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
    }

}
