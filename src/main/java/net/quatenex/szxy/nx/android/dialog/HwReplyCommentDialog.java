/*
 * Collects a homework comment and an optional grade in a dialog and submits them with an async
 * task. Three grade labels act as a radio group that can also be fully cleared. Their boolean
 * flags and check icons are kept in step by the click handlers. On submit the flags are mapped to
 * a numeric degree and sent with the user, the message id and the text. On success the dialog
 * records module usage, closes and calls back the caller.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.message.HwReplyAddCommentTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 作业点评选择支持程序
 */
public class HwReplyCommentDialog extends Dialog {
    private final Activity activity;
    private Button cancelBtn; // 取消按钮
    private Button submitBtn; // 提交按钮

    private TextView excellentText; // 优秀
    private TextView goodText; // 良好
    private TextView badText; // 不理想

    private EditText commentEditText; // 评论内容

    private String messageId; // 消息ID

    private String commentContent; // 评论内容

    private LoginedUser loginedUser;

    /**
     * Computed only at submit time from the three flags: 1 excellent, 2 good, 3 bad, 4 none
     * selected.
     */
    private int degree;

    /**
     * At most one of these three flags is true at a time, because selecting any label clears the
     * other two.
     */
    private boolean isExcellent = false; // 是否为优
    private boolean isGood = false; // 是否为良
    private boolean isBad = false; // 是否为差

    private Callback2 callback; // 点评成功回调

    /**
     * The context must be an Activity because of the cast; messageId is sent unchanged as the
     * second task parameter.
     */
    public HwReplyCommentDialog(Context context, int theme, LoginedUser loginedUser, String messageId,
            Callback2 callback) {
        super(context, theme);
        this.activity = (Activity) context;
        this.loginedUser = loginedUser;
        this.messageId = messageId;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_comment_dialog);
        initWidgets();
    }

    /**
     * 组件初始化
     */
    private void initWidgets() {
        excellentText = (TextView) findViewById(R.id.excellentText);
        goodText = (TextView) findViewById(R.id.goodText);
        badText = (TextView) findViewById(R.id.badText);
        commentEditText = (EditText) findViewById(R.id.commentEditText);

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置左边图标
        final Drawable drawableLeftSel = activity.getResources().getDrawable(R.drawable.icon_check_green_on);
        // setCompoundDrawables draws using the drawable's own bounds, so both icons get bounds
        // equal to their minimum size before use.
        drawableLeftSel.setBounds(0, 0, drawableLeftSel.getMinimumWidth(), drawableLeftSel.getMinimumHeight());
        final Drawable drawableLeftNor = activity.getResources().getDrawable(R.drawable.bg_icon_check);
        drawableLeftNor.setBounds(0, 0, drawableLeftNor.getMinimumWidth(), drawableLeftNor.getMinimumHeight());

        // Tapping a selected label clears it and leaves all three unselected. Tapping an
        // unselected one selects it and resets the other two, for example excellent then good
        // leaves only good selected.
        excellentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isExcellent){
                    isExcellent = false;
                    excellentText.setCompoundDrawables(drawableLeftNor, null, null, null);
                }else{
                    isExcellent = true;
                    excellentText.setCompoundDrawables(drawableLeftSel, null, null, null);
                    isGood = false;
                    goodText.setCompoundDrawables(drawableLeftNor, null, null, null);
                    isBad = false;
                    badText.setCompoundDrawables(drawableLeftNor, null, null, null);
                }
            }
        });

        // Same toggle rule as excellent: this label alone becomes selected, or is cleared when
        // already selected.
        goodText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isGood){
                    isGood = false;
                    goodText.setCompoundDrawables(drawableLeftNor, null, null, null);
                }else{
                    isExcellent = false;
                    excellentText.setCompoundDrawables(drawableLeftNor, null, null, null);
                    isGood = true;
                    goodText.setCompoundDrawables(drawableLeftSel, null, null, null);
                    isBad = false;
                    badText.setCompoundDrawables(drawableLeftNor, null, null, null);
                }
            }
        });

        // Same toggle rule again, so the three icons always match the three flags.
        badText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isBad){
                    isBad = false;
                    badText.setCompoundDrawables(drawableLeftNor, null, null, null);
                }else{
                    isExcellent = false;
                    excellentText.setCompoundDrawables(drawableLeftNor, null, null, null);
                    isGood = false;
                    goodText.setCompoundDrawables(drawableLeftNor, null, null, null);
                    isBad = true;
                    badText.setCompoundDrawables(drawableLeftSel, null, null, null);
                }
            }
        });
        // 添加emoji过滤支持
        commentEditText.setFilters(new InputFilter []{new EmojiFilter()});

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read fresh on each tap; an empty string shows a toast and returns before
                // any task is created. A grade is optional.
                commentContent = commentEditText.getText().toString();
                // 点评内容不能为空
                if(StringUtils.isEmpty(commentContent)){
                    ToastUtils.displayTextShort(activity, "点评内容不能为空!");
                    return;
                }

                // Checked in fixed order, but since only one flag can be true the order does not
                // change the result; with nothing selected degree is 4.
                if(isExcellent){
                    degree = 1;
                }else if(isGood){
                    degree = 2;
                }else if(isBad){
                    degree = 3;
                }else{
                    degree = 4; // 未选择等级
                }

                HwReplyAddCommentTask hwReplyAddCommentTask = new HwReplyAddCommentTask(activity, false);
                hwReplyAddCommentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Result result) {
                        // Usage is recorded only when a module cache entry exists under this name,
                        // and the cached value is cast to Integer.
                        if(CacheUtils.hasModuleCache("作业点评")){
                            ModuleMiningModel.instance(activity).addMpModuleMining((Integer)CacheUtils.getModuleCache("作业点评"), loginedUser);
                        }
                        // The dialog closes before the server message is shown and before the
                        // caller's callback runs, which gets no arguments.
                        dismiss();
                        ToastUtils.displayTextShort(activity, result.getMessage());
                        callback.callback();
                    }
                });
                hwReplyAddCommentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Result result) {
                        // On failure only the message is shown and the dialog stays open, so the
                        // user can edit and submit again.
                        ToastUtils.displayTextShort(activity, result.getMessage());
                    }
                });
                // The task receives four Params in this order: user, message id, comment text,
                // degree.
                hwReplyAddCommentTask.execute(new Params(loginedUser), new Params(messageId), new Params(commentContent),
                    new Params(degree));
            }
        });

    }
}
