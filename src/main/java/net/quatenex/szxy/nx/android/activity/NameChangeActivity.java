/*
 * Lets the user change their name, stored as the name passed in the "name" intent extra, then "的",
 * then a short suffix. Tapping confirm builds the full name from the edit box, or from the hint
 * "家长" when the box is empty, and checks both lengths. It then runs ModifyNameTask with the
 * logged-in user. On success it updates the local user, puts the new name into the intent and sets
 * RESULT_OK for the caller.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.user.ModifyNameTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class NameChangeActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.nameText)
	private TextView nameText;
	@InjectView(R.id.confimBtn)
	private Button confimBtn;
	@InjectView(R.id.nameEdit)
	private EditText nameEdit;
	private String name;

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
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// The label shows the fixed part, for example "张三的", and the edit box supplies the rest.
		nameText.setText(name + "的");

		nameEdit.setHint("家长");

		confimBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isRight = true;
				String edit;
				// An empty box falls back to the hint, so tapping confirm with nothing typed saves
				// "张三的家长" for a name of "张三".
				if(!Validators.isEmpty(nameEdit.getText().toString())) {
					edit = nameEdit.getText().toString();
				} else {
					edit = nameEdit.getHint().toString();
				}
				// Both length checks always run, so input that breaks both limits shows two
				// toasts; isRight only stops the request.
				if(edit.length()>5) {
					ToastUtils.displayTextShort(NameChangeActivity.this, "最多输入5个字噢");
					isRight = false;
				}
				final String realName = name + "的" + edit;
				// The limit applies to the whole combined string, including the passed-in name and
				// "的", not just the typed suffix.
				if(realName.length()>30) {
					ToastUtils.displayTextShort(NameChangeActivity.this, "最长的字数是30个噢");
					isRight = false;
				}
				
				if(isRight) {
					ModifyNameTask modifyNameTask = new ModifyNameTask(
							NameChangeActivity.this, true, realName);
					modifyNameTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@Override
								public void successCallback(Result result) {

								// The local user, the intent extra and the activity result all get
								// the same realName. A caller reading the "name" extra after
								// RESULT_OK sees the new value.
								getLoginedUser().setName(realName);
								getIntent().putExtra("name", realName);
								setResult(RESULT_OK, getIntent());
								ToastUtils.displayTextShort(NameChangeActivity.this, result.getMessage());
								}
							});
					modifyNameTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(NameChangeActivity.this, result.getMessage());
								}

							});
					// The task receives the logged-in user wrapped in Params; the new name was
					// already given to its constructor.
					modifyNameTask.execute(new Params[] { new Params(
							getLoginedUser()) });
				}

			}
		});

	}
}
