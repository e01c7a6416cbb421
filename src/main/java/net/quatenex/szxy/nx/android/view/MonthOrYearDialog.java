/*
 * Lets the user pick a monthly or yearly package for a column's service and order it. Changing the
 * radio buttons keeps serviceId and serviceName in step. OK opens a confirmation dialog and then
 * dismisses this one. Confirming there runs an AddCpUserApplyTask with the selected serviceId for
 * the logged-in user. The task's callbacks report the outcome with a follow-up dialog or a toast.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.cp.AddCpUserApplyTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 功能描述：选购月卡或年卡。
 */
public class MonthOrYearDialog extends Dialog{
    /**
     * Kept in its own field because the confirmation dialog, the follow-up dialog and the toast
     * are all created with it after this dialog has been dismissed.
     */
    private final Context context;
    private RadioGroup businessGroup;
    private RadioButton monthRadioBtn,yearRadioBtn;
    private Button btnOK,btnCancel;
    /**
     * Label texts for the month and year radio buttons, applied in initWidgets.
     */
    private String content1;
    private String    content2;
    /**
     * Label texts for the OK and cancel buttons, applied in initWidgets.
     */
    private final String button1;
    private final String button2;
    private Column appColumn;
    private LoginedUser loginedUser;
    /**
     * Holds the current selection. initWidgets seeds it with the yearly values, the radio group
     * listener switches it, and it is read when the order is confirmed.
     */
    private String serviceId;
    private String serviceName;

    public MonthOrYearDialog(final Context context, final int theme,final String content1,final String content2, final String button1,final String button2
    ,final Column column,final  LoginedUser loginedUser){
        super(context, theme);
        this.context = context;
        this.content1 = content1;
        this.content2=content2;
        this.button1=button1;
        this.button2=button2;
        this.appColumn=column;
        this.loginedUser=loginedUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initWidgets, because the views found there
        // are used straight away without null checks.
        setContentView(R.layout.month_year_dialog);

        initWidgets();
    }

    private void initWidgets(){
        businessGroup=(RadioGroup)findViewById(R.id.businessTabs);
        monthRadioBtn=(RadioButton)findViewById(R.id.monthRadioBtn);
        yearRadioBtn=(RadioButton)findViewById(R.id.yearRadioBtn);

        btnOK=(Button)findViewById(R.id.btnOK);
        btnCancel=(Button)findViewById(R.id.btnCancel);

        monthRadioBtn.setText(content1);
        yearRadioBtn.setText(content2);
        // Year starts checked and the listener is attached only afterwards, so the callback never
        // fires for this default. The fields below are therefore seeded by hand with the yearly
        // values to match.
        yearRadioBtn.setChecked(true);

        serviceId=appColumn.getYearServiceId();
        serviceName="120元/年";
        businessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.monthRadioBtn:
                        serviceId=appColumn.getServiceId();
                        // The monthly label is built from the column price, so a price of 10 gives
                        // 10元/月, while the yearly label is a fixed text.
                        serviceName=appColumn.getPrice()+"元/月";
                        break;
                    case R.id.yearRadioBtn:
                        serviceId=appColumn.getYearServiceId();
                        serviceName="120元/年";
                        break;
                }
            }
        });
        btnOK.setText(button1);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // serviceName is read here, when OK is pressed, so the question names the selected
                // package. serviceId is read later, when the confirm button of this dialog runs.
                new CommonTwoBtnDialog(context,R.style.dialog,"是否确认订购和教育."+appColumn.getSource() + "，"+serviceName+"套餐？","确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        AddCpUserApplyTask task = new AddCpUserApplyTask(context, false, serviceId);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                        {
                            @Override
                            public void successCallback(final Result result)
                            {
                                new CommonTwoBtnDialog(context,R.style.dialog,"您的请求已提交，请回复二次确认短信","确定",null,"取消",null).show();
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                        {
                            @Override
                            public void failCallback(final Result result)
                            {
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        });
                        // The task runs asynchronously, so its callbacks use the saved context
                        // because this dialog is already closed by then.
                        task.execute(new Params(loginedUser));
                    }
                },"取消",null).show();

                // This dialog closes right after the confirmation dialog is shown, whether or not
                // the order is later confirmed.
                dismiss();
            }
        });
        btnCancel.setText(button2);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
