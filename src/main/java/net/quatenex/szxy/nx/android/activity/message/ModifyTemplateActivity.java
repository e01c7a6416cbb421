/*
 * Lets the user edit one message template's text and save it through an asynchronous task.
 * onCreate reads the template id, type and current text from the launching intent, and initWidgits
 * fills the editor and wires the buttons. A successful save hands the new text back to the caller
 * as the activity result. onBackPress compares the editor with the text it was opened with, so
 * unsaved changes raise a confirmation dialog before closing.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.template.EditTemplateTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class ModifyTemplateActivity extends TitleBaseActivity {

    @InjectView(R.id.modifyEdit)
    private EditText modifyEdit;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    /**
     * 模板ID
     */
    private String id;
    /**
     * 消息类型
     */
    private int type;
    /**
     * Text the template had when the screen opened; it is null if the intent carried no "content"
     * extra.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_template);
        content = getIntent().getStringExtra("content");
        id = getIntent().getStringExtra("id");
        // The message type falls back to 0 when the intent has no "msgType" extra.
        type = getIntent().getIntExtra("msgType", 0);
        initWidgits();
    }

    /**
     * 初始化组件的方法
     */
    private void initWidgits() {
        title.setText("编辑模版");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final because the success callback below captures it and returns
                // exactly this text to the caller.
                final String c = modifyEdit.getText().toString();
                // Empty input is rejected with a toast and no task is started, so a template is
                // never saved blank.
                if (Validators.isEmpty(c)) {
                    ToastUtils.displayTextShort(ModifyTemplateActivity.this, "模版内容不能为空");
                } else {
                    // The task receives the template id and type from the intent together with the
                    // edited text; the logged-in user goes in through Params at execute.
                    EditTemplateTask task = new EditTemplateTask(ModifyTemplateActivity.this, id, type, c);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {
                            // The saved text is written back into the launching intent under the
                            // same "content" key. The caller then receives RESULT_OK together with
                            // the new text.
                            getIntent().putExtra("content", c);
                            setResult(RESULT_OK, getIntent());
                            finish();
                            ToastUtils.displayTextShort(ModifyTemplateActivity.this, result.getMessage());
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Result result) {
                            // A failed save only shows the result message, so the screen and the
                            // unsaved edit stay in place for another try.
                            ToastUtils.displayTextShort(ModifyTemplateActivity.this, result.getMessage());
                        }
                    });
                    task.execute(new Params(ModifyTemplateActivity.this.getLoginedUser()));
                }
            }
        });
        modifyEdit.setText(content);
        // The filter is installed after setText, so the original content is not run through it;
        // setFilters also replaces any filters already on the field.
        modifyEdit.setFilters(new InputFilter[] {new EmojiFilter()});
    }

    @Override
    public void onBackPress() {
        // A change is any difference from the opening text; when content is null, equals always
        // fails and the dialog is always shown.
        if (!modifyEdit.getText().toString().equals(content)) {
            new CommonTwoBtnDialog(this, R.style.dialog, "您还没有保存，确定要返回吗", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        }else {
            // When the text is unchanged, the screen closes without setting a result.
            finish();
        }
    }
}
