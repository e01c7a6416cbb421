/*
 * Lets the user tick subjects in a grid and returns the ticked list to the caller. The grid
 * adapter gets the full list and the initial checked list and reports changes through a callback
 * that replaces chechedList. OK passes the current checked list to onSendListener and dismisses;
 * the other button only dismisses. The dialog opens full-width at the bottom of the screen.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.SubjectCheckBoxAdapter;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.view.MyGridView;

/**
 * 科目选择支持程序
 */
public class SelectSubjectDialog extends Dialog {
    private final Activity activity;
    private Button noBtn; // 否按钮
    private Button okBtn; // 是按钮

    private Callback2 onSendListener;

    private MyGridView subjectGridView;

    private List<Subject> list = new ArrayList<Subject>();
    /**
     * Starts empty, is replaced by the constructor's checkedList, and is then replaced again
     * whenever the adapter reports a new selection.
     */
    private List<Subject> chechedList = new ArrayList<Subject>();

    /**
     * Leaves onSendListener null and both lists empty.
     */
    public SelectSubjectDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    /**
     * The context must be an Activity; both lists are kept as given, so the grid shows subjectList
     * and starts from checkedList.
     */
    public SelectSubjectDialog(Context context,
                               int theme,
                               Callback2 onSendListener,
                               List<Subject> subjectList,
                               List<Subject> checkedList) {
        super(context, theme);
        this.activity = (Activity) context;
        this.onSendListener = onSendListener;
        this.list = subjectList;
        this.chechedList = checkedList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_subject);
        this.initWidgets();
    }

    /**
     * 组件初始化
     */
    private void initWidgets() {
        subjectGridView = (MyGridView) findViewById(R.id.subjectGridView);
        okBtn = (Button) findViewById(R.id.okBtn);
        noBtn = (Button) findViewById(R.id.noBtn);

        SubjectCheckBoxAdapter subjectCheckBoxAdapter = new SubjectCheckBoxAdapter(activity,
                list,
                chechedList,
                new Callback2() {
                    @Override
                    public void callback(Object... params) {
                        // The first callback parameter is cast to a Subject list, and the field
                        // then holds whatever list the adapter passed.
                        chechedList = (List<Subject>) params[0];
                    }
                });
        subjectGridView.setAdapter(subjectCheckBoxAdapter);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list is sent before dismiss, so the caller receives the selection as it
                // stands at the tap.
                onSendListener.callback(chechedList);

                dismiss();

            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Window attributes are set after super.show(): full display width, bottom gravity,
     * voiceDialog animation, and a tap outside cancels.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        super.show();

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setWindowAnimations(R.style.voiceDialog);
        this.setCanceledOnTouchOutside(true);
    }
}
