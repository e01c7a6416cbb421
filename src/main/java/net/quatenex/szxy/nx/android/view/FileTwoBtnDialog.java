/*
 * Shows a two-button confirmation dialog whose body is always a fixed agreement notice with two
 * tappable links. The dialog builds that body in initWidgets once onCreate has set the layout. The
 * constructors only store texts and listeners. initWidgets hides a button whose label is empty,
 * fills in a dismissing listener for any null one, and shows the title only when one was given.
 * Each button click first calls its stored listener and then dismisses this dialog, while outside
 * touches run callback2 only when isOutClickDo is true.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

/**
 * 弹出对话框
 * Class Name: FileTwoBtnDialog
 * Function: 弹出对话框
 */

public class FileTwoBtnDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private Button btnOK;
    private Button btnCancel;
    /**
     * Kept as an Activity because initWidgets uses it both for the spare Dialog and for the link
     * spans.
     */
    private final Activity context;
    private final String button1;
    private final String button2;
    private String content;
    private String title;
    /**
     * Listeners for the left and right buttons; initWidgets replaces a null one with a listener
     * that only dismisses the dialog it is given.
     */
    private android.content.DialogInterface.OnClickListener button1Click;
    private OnClickListener button2Click;
    private Callback2 callback2;
    /**
     * Defaults to false, so with the first and third constructors outside touches never reach
     * callback2, which stays null there.
     */
    private boolean isOutClickDo;


    public FileTwoBtnDialog(Activity context, int theme, String content , String button1,
                            android.content.DialogInterface.OnClickListener button1Click, String button2,
                            android.content.DialogInterface.OnClickListener button2Click){
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    /**
     * 点击对话框外部时，若isOutClickDo为true则执行callback2
     */
    public FileTwoBtnDialog(Activity context, int theme, String content , String button1,
                            android.content.DialogInterface.OnClickListener button1Click, String button2,
                            android.content.DialogInterface.OnClickListener button2Click, boolean isOutClickDo, Callback2 callback2){
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
        this.isOutClickDo = isOutClickDo;
        this.callback2 = callback2;
    }

    /**
     * Same as the first constructor plus a title; in the other two constructors title stays null,
     * so the title view keeps whatever visibility the layout gives it.
     */
    public FileTwoBtnDialog(Activity context, int theme, String content , String button1,
                            android.content.DialogInterface.OnClickListener button1Click, String button2,
                            android.content.DialogInterface.OnClickListener button2Click, String title){
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidgets, because the findViewById calls there only
        // find views in inflated content.
        setContentView(R.layout.file_twobtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        this.titleText = (TextView)findViewById(R.id.titleText);

        this.contentText = (TextView)findViewById(R.id.contentText);
        this.btnOK = (Button)findViewById(R.id.btnOK);
        this.btnCancel = (Button)findViewById(R.id.btnCancel);
        // A separate Dialog, never shown in this code, that the button listeners receive as their
        // DialogInterface argument; this dialog itself is closed by the dismiss() calls in the
        // click handlers.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        if(Validators.isEmpty(content)){
            content = "请输入内容";
        }
        // A label that Validators reports as empty hides its button, but the text and click
        // handler below are still attached to the hidden button.
        if(Validators.isEmpty(button1)){
            btnOK.setVisibility(View.GONE);
        }
        if(Validators.isEmpty(button2)){
            btnCancel.setVisibility(View.GONE);
        }
        if(button1Click == null){
            button1Click = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        if(button2Click == null){
            button2Click = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            };
        }
        if(title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // The body is plain text with two spans inserted; each span runs from index 0 to the full
        // length of its bracketed title, so the brackets are part of the link.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder();

        SpannableString ss = new SpannableString("《用户服务协议》");
        SpannableString ss1 = new SpannableString("《隐私政策》");
        ss.setSpan(new FrameMainActivity.NoUnderLineSpan("http://files.school-portal.example/html/service.html", context, "用户服务协议"), 0, "《用户服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new FrameMainActivity.NoUnderLineSpan("http://files.school-portal.example/html/privacy.html", context, "隐私政策"), 0, "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stylesBuilder.append("　　欢迎使用宁夏和教育APP！宁夏和教育非常重视您的隐私保护和个人信息保护。在您使用和教育APP服务前，请认真阅读");
        stylesBuilder.append(ss);
        stylesBuilder.append("和");
        stylesBuilder.append(ss1);
        stylesBuilder.append("全部条款，当您点击同意并开始使用服务，即表示您已理解并同意该条款，该条款将构成对您具有法律约束力的法律文件。");
        contentText.setText(stylesBuilder);
        // Without LinkMovementMethod the spans would still be drawn, but taps on them would not
        // reach their click handling.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        btnOK.setText(button1);
        btnOK.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Both buttons pass which = 0 and the spare dialog, so a listener cannot tell them
                // apart by its arguments; dismiss() then closes this dialog whatever the listener
                // did.
                button1Click.onClick(dialog, 0);
                dismiss();
            }
        });

        btnCancel.setText(button2);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button2Click.onClick(dialog, 0);
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // callback2 runs before the superclass handling, which may itself cancel the dialog when
        // outside touches are set to cancel it.
        if (isOutOfBounds(getContext(), event) && isOutClickDo ) {
            callback2.callback();
        }
        return super.onTouchEvent(event);
    }


    // 判断触摸点是否在对话框窗口范围之外
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // Event coordinates are relative to the window, so values below zero or beyond the decor
        // view's size lie outside it; the slop widens that edge. With slop 16 and width 600, x =
        // -10 counts as inside, while x = -20 or x = 620 counts as outside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = getWindow().getDecorView();
        return (x < 0 - slop) || (y < 0 - slop)
                || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
    }

}
