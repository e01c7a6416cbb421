/*
 * A confirmation dialog with a scrollable message, an optional title and up to two buttons. Each
 * constructor stores the labels and handlers, and onCreate wires them to the inflated layout. A
 * button whose label is empty is hidden, and a missing handler falls back to one that dismisses
 * what it gets. Every press runs the handler and then dismisses this dialog. Only the first
 * constructor can turn on the outside-touch check, in which onTouchEvent calls callback2 when a
 * touch lands outside the window.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class CommonTwoBtnDialog extends Dialog {
    private final Context context;
    private String title;
    private TextView titleText;
    private String content;
    private TextView contentText;
    private final String button1;
    private DialogInterface.OnClickListener button1Click;
    private final String button2;
    private DialogInterface.OnClickListener button2Click;
    private Button btnOK;
    private Button btnCancel;
    /**
     * Set only by the first constructor; the others leave it false and callback2 null, so the
     * outside-touch callback stays off.
     */
    private boolean isOutClickDo;
    private Callback2 callback2;


    /**
     * @param isOutClickDo 是否有外部点击判断
     * @param callback2    回调
     */
    public CommonTwoBtnDialog(Context context, int theme, String content, String button1,
                              DialogInterface.OnClickListener button1Click,
                              String button2, DialogInterface.OnClickListener button2Click, boolean isOutClickDo, Callback2 callback2) {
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
     * @param titile 标题，有则设，可不填
     */
    public CommonTwoBtnDialog(Context context, int theme, String content, String button1,
                              DialogInterface.OnClickListener button1Click,
                              String button2, DialogInterface.OnClickListener button2Click, String titile) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
        this.title = titile;
    }

    /**
     * No title and no outside-touch callback; only the message and buttons are shown.
     */
    public CommonTwoBtnDialog(Context context, int theme, String content, String button1,
                              DialogInterface.OnClickListener button1Click,
                              String button2, DialogInterface.OnClickListener button2Click) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_twobtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        titleText = (TextView) findViewById(R.id.titleText);
        contentText = (TextView) findViewById(R.id.contentText);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // Handlers are given this separate Dialog, not the one on screen; the visible dialog is
        // closed by the explicit dismiss after each handler.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // Empty content is replaced by a fixed prompt so the message area is never blank.
        if (Validators.isEmpty(content)) {
            content = "请输入内容";
        }
        // 确定
        if (Validators.isEmpty(button1)) {
            // A hidden button keeps its label and listener but cannot be pressed, so a dialog with
            // both labels empty offers no button at all.
            btnOK.setVisibility(View.GONE);
        }
        // 取消
        if (Validators.isEmpty(button2)) {
            btnCancel.setVisibility(View.GONE);
        }
        // The default handlers only dismiss the interface they receive; a press with no handler
        // therefore just closes the dialog through the dismiss that follows.
        if (button1Click == null) {
            button1Click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        }
        if (button2Click == null) {
            button2Click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        if (title != null) {
            // 显示标题
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // 内容
        contentText.setText(content);

        // 显示按钮
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnOK.setText(button1);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons pass 0 as the index, so a handler shared by the two cannot tell
                // them apart by which.
                button1Click.onClick(dialog, 0);
                CommonTwoBtnDialog.this.dismiss();

            }
        });
        btnCancel.setText(button2);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button2Click.onClick(dialog, 0);
                CommonTwoBtnDialog.this.dismiss();

            }
        });
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The bounds test runs on every touch, even when the check is off; the event then still
        // goes to Dialog's own handling, so its outside-touch behaviour also applies.
        if (isOutOfBounds(getContext(), event) && isOutClickDo) {
            callback2.callback();
        }
        return super.onTouchEvent(event);
    }

    // 触摸点是否落在对话框窗口之外（含触摸容差）
    private boolean isOutOfBounds(Context context, final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The coordinates are relative to the window, so outside means left of or above the
        // origin, or beyond the decor view's size, by more than the slop. For example, with a slop
        // of 8 and a decor view 600 pixels wide, x of -9 or 609 is outside, while -8 or 608 is
        // not. getX is truncated toward zero first, so -8.7 becomes -8 and counts as inside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
