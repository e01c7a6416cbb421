/*
 * Lets a teacher write and send a message to colleagues, restoring the previous form state from a
 * per-account cache. Recipients are kept three ways: selected users per group, an all-selected
 * flag per group, and a flat list merged from the groups. The two maps go to
 * SelectColleagueActivity as Bundles and are merged back in onActivityResult. Content can be
 * filled from SelectTemplateActivity's colleague-message kind. Sending checks the shown receiver
 * text and the content, runs SendColleagueMessageTask, and on success caches the form state before
 * resetting the visible fields.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SlipButton;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.message.SendColleagueMessageTask;
import net.quatenex.szxy.nx.android.entity.ColleagueMessage;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.apache.commons.lang.StringUtils;

/**
 * 给同事留言
 */
public class SendColleagueMessageActivity extends TitleBaseActivity {

	/**
	 * Request codes for the recipient picker and the template picker; onActivityResult switches on
	 * them.
	 */
	private static final int REQUESTCODE_GET_RECEIVER = 1;

	private static final int REQUESTCODE_GET_TEMPLATE = 2;

	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;

	@InjectView(R.id.messageTemplateSelect)
	private ImageButton messageTemplateSelect;

	@InjectView(R.id.signView)
	private RelativeLayout signView;

	@InjectView(R.id.signInput)
	private EditText signInput;

	@InjectView(R.id.receiverInput)
	private TextView receiverInput;

	@InjectView(R.id.contentInput)
	private EditText contentInput;

	@InjectView(R.id.saveTemplateBtn)
	private SlipButton saveTemplateBtn;

	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	@InjectView(R.id.flag)
	private ImageView flag;

	@InjectView(R.id.text)
	private TextView text;

	/**
	 * Used only to hide the success banner after a delay.
	 */
	private final Handler handler = new Handler();

	/**
	 * Flat list of chosen users without repeats, rebuilt from groupId2SelectedReceiverListMap
	 * after each picker result; its user ids form the send request.
	 */
	private List<EtohUser> allSelectedReceiverList =  new ArrayList<EtohUser>();

	// key: groupId value: 是否全选
	@SuppressLint("UseSparseArrays")
	private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	// key: groupId value: 已选收件人列表
	private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_colleague_message);

		initWidgits();
	}

	@Override
	protected TitleBarWraper initTitle() {
		View.OnClickListener backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};
		NoDoubleClickListener sendListener = new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String receiverNames = receiverInput.getText().toString();
				final String smsSign;
				// A blank signature falls back to the hint, which initWidgits sets to the user's
				// name when teacher SMS is allowed.
				if(StringUtils.isEmpty(signInput.getText().toString()))
					smsSign = signInput.getHint().toString();
				else
					smsSign = signInput.getText().toString();
				final String content = contentInput.getText().toString();

				// Validation checks the receiver text on screen, not the list, so an empty box
				// blocks sending even while a selection is still held.
				if (!validateIsNotEmpty(receiverNames, content)) {
					return;
				}

				String receiverIdsStr = "";
				// Ids are joined with "; " including a trailing separator, e.g. users 12 and 34
				// give "12; 34; ".
				for (EtohUser user : allSelectedReceiverList) {
					receiverIdsStr += user.getUserId() + "; ";
				}

				SendColleagueMessageTask task = new SendColleagueMessageTask(
						SendColleagueMessageActivity.this, true);

				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

					@Override
					public void successCallback(Result<String> result) {
						// Shows the success banner and hides it 3000 ms later through the handler.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText("发送成功");

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3 * 1000);

						// 发送成功，清空模板
						if (saveTemplateBtn.isChecked()) {
							// The in-memory entry keyed "message.template" plus the account id is
							// dropped only when saving as a template was requested.
							CacheUtils.clearObjectMemoryCache("message.template"
									+ getLoginedUser().getAccountId());
						}

						// 保存最近收件人将在发送成功后再保存
						ColleagueMessage colleagueMessage = new ColleagueMessage();
						colleagueMessage.setGroupId2IsAllSelectedMap(groupId2IsAllSelectedMap);
						colleagueMessage
								.setGroupId2SelectedReceiverListMap(groupId2SelectedReceiverListMap);
						colleagueMessage.setAllSelectedReceiverList(allSelectedReceiverList);
						colleagueMessage.setSmsSign(smsSign);
						colleagueMessage.setSaveTemplate(saveTemplateBtn.isChecked());
						colleagueMessage.setContent(content);

						// The snapshot is stored under "teacher.colleaguemessage" plus the account
						// id, the key initWidgits reads on the next open.
						CacheUtils.setObjectToCache("teacher.colleaguemessage"
								+ getLoginedUser().getAccountId(), colleagueMessage);

						// The visible fields are reset but the recipient maps and list are kept,
						// so the picker reopens with the last selection while the empty receiver
						// box still fails validation.
						signInput.setText(getLoginedUser().getName());
						receiverInput.setText("");
						saveTemplateBtn.setChecked(false);
						contentInput.setText("");
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

					@Override
					public void failCallback(Result<String> result) {
						ToastUtils.displayTextShort(SendColleagueMessageActivity.this,
								result.getMessage());
					}
				});
				// Task arguments, in order: user, joined ids, signature, content, save-as-template
				// flag.
				task.execute(getLoginedUser(), receiverIdsStr, smsSign, content,
						saveTemplateBtn.isChecked());

			}

		};

		return new TitleBarWraper("给同事留言", backListener, "发送", sendListener);
	}

	private void initWidgits() {
		// The cast below expects only ColleagueMessage objects under this key, which is what the
		// send callback stores.
		Object lastColleagueMessageObj = CacheUtils
				.getObjectFromCache("teacher.colleaguemessage"
						+ getLoginedUser().getAccountId());// 获取上次发送信息缓存
		if (lastColleagueMessageObj != null) {
			ColleagueMessage lastColleagueMessage = (ColleagueMessage) lastColleagueMessageObj;
			// Clearing and then putAll keeps the fields' own map and list objects and replaces
			// their contents with the cached ones.
			groupId2IsAllSelectedMap.clear();
			groupId2SelectedReceiverListMap.clear();
			allSelectedReceiverList.clear();
			groupId2SelectedReceiverListMap.putAll(lastColleagueMessage
					.getGroupId2SelectedReceiverListMap());
			groupId2IsAllSelectedMap.putAll(lastColleagueMessage.getGroupId2IsAllSelectedMap());
			allSelectedReceiverList.addAll(lastColleagueMessage.getAllSelectedReceiverList());

			String receiversForShow = "";
			// One user shows that user's name, several show the first name followed by 等, and none
			// leaves the box empty; e.g. users A, B and C show "A等".
			if (allSelectedReceiverList.size() == 1) {
				receiversForShow = allSelectedReceiverList.get(0).getName();
			} else if (allSelectedReceiverList.size() > 1) {
				receiversForShow = allSelectedReceiverList.get(0).getName() + "等";
			}
			receiverInput.setText(receiversForShow);
			signInput.setText(lastColleagueMessage.getSmsSign());
			saveTemplateBtn.setChecked(lastColleagueMessage.isSaveTemplate());
			contentInput.setText(lastColleagueMessage.getContent());
		}else{
			saveTemplateBtn.setChecked(false);
		}
		// 仅在允许老师发送短信时显示签名
		if (getLoginedUser().isAllowSendTeacherSms()) {
			signView.setVisibility(View.VISIBLE);
			signInput.setHint(getLoginedUser().getName());
		} else {
			signView.setVisibility(View.GONE);
		}

		receiverSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Each map is sent only when non-empty, as a Bundle keyed by group id; each user
				// list must be Serializable for the cast to succeed.
				if (groupId2SelectedReceiverListMap.size() != 0) {
					Bundle groupId2SelectedReceiverListMapBundle = new Bundle();
					for (String classId : groupId2SelectedReceiverListMap.keySet()) {
						groupId2SelectedReceiverListMapBundle.putSerializable(classId,
								(Serializable) groupId2SelectedReceiverListMap.get(classId));
					}
					intent.putExtra("groupId2SelectedReceiverListMap",
							groupId2SelectedReceiverListMapBundle);
				}

				if (groupId2IsAllSelectedMap.size() != 0) {
					Bundle groupId2IsAllSelectedBundle = new Bundle();
					for (String classId : groupId2IsAllSelectedMap.keySet()) {
						groupId2IsAllSelectedBundle.putBoolean(classId,
								groupId2IsAllSelectedMap.get(classId));
					}
					intent.putExtra("groupId2IsAllSelectedMap", groupId2IsAllSelectedBundle);
				}

				intent.setClass(SendColleagueMessageActivity.this, SelectColleagueActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
				SendColleagueMessageActivity.this.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		messageTemplateSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Asks for the colleague-message kind, which loads through the daily performance
				// task; the chosen text comes back under "template".
				intent.putExtra(SelectTemplateActivity.PARAM_TYPE,
						SelectTemplateActivity.TYPE_COLLEAGUE_MESSAGE);
				intent.setClass(SendColleagueMessageActivity.this, SelectTemplateActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
				SendColleagueMessageActivity.this.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		contentInput.setFilters(new InputFilter[] { new EmojiFilter() }); // 不支持输入emoji表情符号
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		switch (requestCode) {
			case REQUESTCODE_GET_RECEIVER: // 获得选择的收件人
				// The picker must finish with result code 1 (Activity.RESULT_FIRST_USER), not
				// RESULT_OK, for its selection to be taken.
				if (resultCode != 1 || data == null) {
					return;
				}
				// The flat list is recreated, but the group maps are merged into: each group in
				// the result replaces its entry, and groups absent from it keep their earlier
				// users.
				allSelectedReceiverList = new ArrayList<EtohUser>();
				bundle = data.getBundleExtra("groupId2SelectedReceiverListMap");
				if (bundle != null) {
					for (String classId : bundle.keySet()) {
						List<EtohUser> receiverList = (List<EtohUser>) bundle.getSerializable(classId);
						groupId2SelectedReceiverListMap.put(classId, receiverList);
					}

					for (String classId : groupId2SelectedReceiverListMap.keySet()) {
						for (EtohUser user : groupId2SelectedReceiverListMap.get(classId)) {
							// contains drops a user picked in more than one group, comparing with
							// EtohUser's equals; the list order follows the map's key iteration.
							if (!allSelectedReceiverList.contains(user)) {
								allSelectedReceiverList.add(user);
							}
						}
					}
				}

				bundle = data.getBundleExtra("groupId2IsAllSelectedMap");
				if (bundle != null) {
					for (String classId : bundle.keySet()) {
						groupId2IsAllSelectedMap.put(classId, bundle.getBoolean(classId));
					}
				}
				String receiversForShow = "";
				if (allSelectedReceiverList.size() == 1) {
					receiversForShow = allSelectedReceiverList.get(0).getName();
				} else if (allSelectedReceiverList.size() > 1) {
					receiversForShow = allSelectedReceiverList.get(0).getName() + "等";
				}
				receiverInput.setText(receiversForShow);
				break;
			case REQUESTCODE_GET_TEMPLATE: // 获得选择的模板
				// The template picker reports success with RESULT_OK, unlike the recipient picker.
				if (resultCode == RESULT_OK && data != null) {
					String template = data.getStringExtra("template");
					// The chosen template replaces any typed content rather than being appended.
					contentInput.setText(template);
					contentInput.requestFocus();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a toast for the first empty field, receivers before content, and returns false so
	 * sending stops.
	 */
	private boolean validateIsNotEmpty(String receiverNames, String content) {
		if (StringUtils.isEmpty(receiverNames)) {
			ToastUtils.displayTextShort(SendColleagueMessageActivity.this,
					"请选择收件人");
			return false;
		}

		if (StringUtils.isEmpty(content)) {
			ToastUtils.displayTextShort(SendColleagueMessageActivity.this,
					"请输入内容");
			return false;
		}

		return true;
	}

}
