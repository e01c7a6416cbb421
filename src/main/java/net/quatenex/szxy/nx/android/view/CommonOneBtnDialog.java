/*
 * A dialog with a scrollable message and one button. The constructor stores the text and the
 * handler, and onCreate inflates the layout and wires them up. Pressing the button runs the
 * handler and then dismisses this dialog.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;

public class CommonOneBtnDialog extends Dialog{
    private final Context context;
    private String title;
    private TextView titleText;
    private String content;
    private TextView contentText;
    private final String button1;
    private DialogInterface.OnClickListener button1Click;
    private Button btnConfirm;


    public CommonOneBtnDialog(Context context, int theme, String content, String button1,
                              DialogInterface.OnClickListener button1Click) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_onebtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        contentText = (TextView)findViewById(R.id.contentText);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);

        // The handler is given this separate Dialog, not the one on screen, so dismissing inside
        // the handler does not close what the user sees; the explicit dismiss after the handler
        // does that.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // An empty message is shown as a fixed prompt, so the text area is never blank.
        if(Validators.isEmpty(content)){
            content="请输入内容";
        }
        // A null handler is replaced with one that only dismisses the interface it gets; the
        // visible dialog still closes through the dismiss that follows it.
        if (button1Click == null) {
            button1Click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        if(title!=null){
            // 显示标题
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }


        // 内容
        contentText.setText(content);

        // Lets a long message scroll inside the text view rather than stretch the layout.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 显示按钮
        btnConfirm.setText(button1);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The handler always gets 0 as the button index.
                button1Click.onClick(dialog, 0);
                CommonOneBtnDialog.this.dismiss();
            }
        });

    }
}
