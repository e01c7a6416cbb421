/*
 * Edits the user's display name, which is stored as the original name from the "name" intent
 * extra, then "的", then a suffix the user types. The suffix defaults to the field's hint "家长" when
 * the field is left empty. Two length limits are checked before ModifyNameTask sends the combined
 * name. On success the in-memory user is updated, and the new name is returned to the caller as
 * the result intent.
 */
package net.quatenex.szxy.nx.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.asynctask.user.ModifyNameTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 修改姓名界面
 */
public class NameChangeActivity extends BaseActivity {

    @InjectView(R.id.nameText)
    private TextView nameText;// "xx"的
    @InjectView(R.id.nameEdit)
    private EditText nameEdit;// 家长
    @InjectView(R.id.confimBtn)
    private Button confimBtn;// 确定
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    /**
     * name is read from the "name" extra in onCreate. A missing extra leaves it null, which string
     * concatenation renders as "null".
     */
    private String name;// 保存原来的名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_change);
        name = getIntent().getStringExtra("name");
        initWidiget();
    }

    private void initWidiget() {
        title.setText("姓名修改");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the activity and plays the left/right slide animations.
                NameChangeActivity.this.finish();
                NameChangeActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // The label shows the fixed prefix, so the user only types the part after "的".
        nameText.setText(name + "的");
        // The hint doubles as the default suffix used when the field is empty.
        nameEdit.setHint("家长");

        confimBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = null;
                if (!Validators.isEmpty(nameEdit.getText().toString())) {
                    newName = nameEdit.getText().toString();
                } else {
                    // An empty field falls back to the hint text.
                    newName = nameEdit.getHint().toString();
                }
                boolean check = true;
                // Length counts characters, so "家长" is 2 and passes, while a 6-character suffix
                // fails.
                if (newName.length() > 5) {
                    check = false;
                    ToastUtils.displayTextShort(NameChangeActivity.this, "最多输入5个字噢");
                }
                // For example, name "abc" and suffix "家长" give "abc的家长", 6 characters.
                final String realName = name + "的" + newName;
                // This limit applies to the whole combined string, so a long original name can
                // fail here even with a short suffix.
                if (realName.length() > 30) {
                    check = false;
                    ToastUtils.displayTextShort(NameChangeActivity.this, "最长的字数是30个噢");
                }
                // Both length checks always run, so two toasts can appear. The task starts only if
                // neither check failed.
                if (check) {
                    ModifyNameTask modifyNameTask = new ModifyNameTask(NameChangeActivity.this, true, realName);
                    modifyNameTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result paramResult) {
                            // On success the cached user's name and this activity's intent both
                            // get the combined name.
                            getLoginedUser().setName(realName);
                            getIntent().putExtra("name", realName);
                            // RESULT_OK with the updated intent passes the new name back to the
                            // caller. The activity itself stays open.
                            setResult(RESULT_OK, getIntent());

                            ToastUtils.displayTextShort(NameChangeActivity.this, paramResult.getMessage());
                        }
                    });
                    modifyNameTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result paramResult) {
                            ToastUtils.displayTextShort(NameChangeActivity.this, paramResult.getMessage());
                        }
                    });
                    // The task gets the signed-in user as its parameter, and the new name was
                    // already given to it in the constructor.
                    modifyNameTask.execute(new Params(getLoginedUser()));
                }

            }
        });
    }
}
