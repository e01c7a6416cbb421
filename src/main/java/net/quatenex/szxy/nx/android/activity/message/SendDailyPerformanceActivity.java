/*
 * Runs the screen where a teacher picks receivers, writes a daily-performance message with a
 * signature and sends it through SendDailyPerformanceTask from the title bar's right button.
 * Receiver choice makes a round trip to SelectReceiverActivity: the two class-id maps travel out
 * and back as Bundles, and onActivityResult rebuilds selectedReceiverList from them. After a
 * successful send, the whole form state is cached per account under "teacher.dailyperformance"
 * plus the account id, and initWidgits reads that entry at creation to refill the form. Template
 * text comes back from SelectTemplateActivity and replaces the content field.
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
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.message.SendDailyPerformanceTask;
import net.quatenex.szxy.nx.android.entity.DailyPerformance;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.apache.commons.lang.StringUtils;

/******  日常表现 *****/

public class SendDailyPerformanceActivity extends TitleBaseActivity {

	/**
	 * Its checked state is passed to the task as the last argument, and on success it also decides
	 * whether the per-account template memory cache is cleared.
	 */
	@InjectView(R.id.saveTemplateBtn)
	private SlipButton saveTemplateBtn;
	@InjectView(R.id.receiverInput)
	private TextView receiverInput;
	@InjectView(R.id.signInput)
	private EditText signInput;
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;
	@InjectView(R.id.homeworkTemplateSelect)
	private ImageButton templateSelect;
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;
	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.text)
	private TextView text;
	@InjectView(R.id.signView)
	private RelativeLayout signView;
	/**
	 * Request codes that onActivityResult switches on to tell a receiver-picker result from a
	 * template-picker result.
	 */
	private final static int REQUESTCODE_GET_RECEIVER = 1;
	private final static int REQUESTCODE_GET_TEMPLATE = 2;
	/**
	 * Used only to post the delayed runnable that hides the success banner 3000 ms after a send.
	 */
	private final Handler handler = new Handler();
	/**
	 * Flat, de-duplicated list of chosen parents; its user ids make up the send payload, and its
	 * names make up the receiver label.
	 */
	private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
	@SuppressLint("UseSparseArrays")
	private Map<String, Boolean> classId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Per class id, the parents chosen in that class; selectedReceiverList is derived from the
	 * union of these lists.
	 */
	private Map<String, List<EtohUser>> classId2SelectedParentMap = new HashMap<String, List<EtohUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_daily_performance);
		initWidgits();
		
	}

	@Override
	protected TitleBarWraper initTitle() {
		View.OnClickListener left = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};

		// Send handler: builds the sign, validates, joins the ids, then runs the task with success
		// and failure callbacks.
		NoDoubleClickListener right = new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String receiverInfo = receiverInput.getText().toString();
				String smsSign = StringUtils.EMPTY;
				// An empty sign falls back to the hint, which initWidgits sets to the logged-in
				// user's name when no cached form exists.
				if (!Validators.isEmpty(signInput.getText().toString())) {
					smsSign = signInput.getText().toString();
				}else{
					smsSign=signInput.getHint().toString();
				}

				String content = contentInput.getText().toString();
				// Validation checks the receiver label text, not the list itself; the label is
				// empty exactly when the list is empty, so sending stops there.
				if (!validateIsNotEmpty(receiverInfo, content)) {
					return;
				}

				// Ids are joined with "; " and keep a trailing separator, e.g. ids 11 and 12 give
				// "11; 12; ".
				String userIdStr = "";
				for (EtohUser user : selectedReceiverList) {
					userIdStr += user.getUserId() + "; ";
				}
				SendDailyPerformanceTask task = new SendDailyPerformanceTask(SendDailyPerformanceActivity.this, true);
				// Final copy so the anonymous success callback can capture the resolved sign.
				final String sign=smsSign;
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
					@Override
					public void successCallback(Result<String> rs) {
						msgFlagLayout.setVisibility(View.VISIBLE);
						flag.setBackgroundResource(R.drawable.icon_success);
						text.setText("" + "发送成功");

						// 延时关闭显示消息的布局
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);

						// Drops the memory-cached template list for this account after a send that
						// asked to save a template, so a later read of that key is not served the
						// old entry.
						if (saveTemplateBtn.isChecked()) {
							String cacheKey = "message.template"
									+ getLoginedUser().getAccountId();
							CacheUtils.clearObjectMemoryCache(cacheKey);
						}
						//缓存
						DailyPerformance dailyPerformance=new DailyPerformance();
						dailyPerformance.setClassId2IsAllSelectedMap(classId2IsAllSelectedMap);
						dailyPerformance.setClassId2SelectedParentMap(classId2SelectedParentMap);
						dailyPerformance.setSelectedReceiverList(selectedReceiverList);
						dailyPerformance.setSmsSign(sign);
						dailyPerformance.setSaveTemplate(saveTemplateBtn.isChecked());
						dailyPerformance.setContent(content);
						CacheUtils.setObjectToCache("teacher.dailyperformance"+getLoginedUser().getAccountId(), dailyPerformance);
						// Resets the visible form; the sign is set as real text here rather than
						// as a hint.
						signInput.setText(getLoginedUser().getName());
						receiverInput.setText("");
						saveTemplateBtn.setChecked(false);
						contentInput.setText("");
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
					@Override
					public void failCallback(Result<String> rs) {
						ToastUtils.displayTextShort(SendDailyPerformanceActivity.this, rs.getMessage());
					}
				});
				// Argument order is user, id string, sign, content, save-template flag.
				task.execute(getLoginedUser(), userIdStr, smsSign, content, saveTemplateBtn.isChecked());
			}
		};
		return new TitleBarWraper("发日常表现", left, "发送", right);
	}

	private void initWidgits() {

		// Only the success callback writes this key, so a non-null entry is expected to be a
		// DailyPerformance.
		Object dailyPerformanceObj=CacheUtils.getObjectFromCache("teacher.dailyperformance"+getLoginedUser().getAccountId());
		if(null!=dailyPerformanceObj){
			DailyPerformance dailyPerformance=(DailyPerformance) dailyPerformanceObj;
			// Cleared before putAll and addAll so the cached state replaces, rather than merges
			// with, whatever the fields hold.
			classId2IsAllSelectedMap.clear();
			classId2SelectedParentMap.clear();
			selectedReceiverList.clear();
			classId2SelectedParentMap.putAll(dailyPerformance.getClassId2SelectedParentMap());
			classId2IsAllSelectedMap.putAll(dailyPerformance.getClassId2IsAllSelectedMap());
			selectedReceiverList.addAll(dailyPerformance.getSelectedReceiverList());
			String userNameStr = StringUtils.EMPTY;
			// Label rule: one receiver shows their name; several show the first name followed by
			// "等"; none leaves it empty.
			if (selectedReceiverList.size() == 1) {
				userNameStr = selectedReceiverList.get(0).getName();
			} else if (selectedReceiverList.size() > 1) {
				userNameStr = selectedReceiverList.get(0).getName() + "等";
			}
			receiverInput.setText(userNameStr);
			signInput.setText(dailyPerformance.getSmsSign());
			saveTemplateBtn.setChecked(dailyPerformance.isSaveTemplate());
			contentInput.setText(dailyPerformance.getContent());
		}else{
			signInput.setHint(getLoginedUser().getName());
			saveTemplateBtn.setChecked(false);
		}		

		// 选择收件人
		receiverSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Each class id becomes a Bundle key holding its parent list; the cast needs the
				// stored list to be Serializable. The extra is attached only when the map has
				// entries.
				if (classId2SelectedParentMap.size() != 0) {
					Bundle bundle = new Bundle();
					for (String s : classId2SelectedParentMap.keySet()) {
						bundle.putSerializable(s, (Serializable) classId2SelectedParentMap.get(s));
					}
					intent.putExtra("classId2SelectedParentMap", bundle);
				}

				if (classId2IsAllSelectedMap.size() != 0) {
					Bundle bundle = new Bundle();
					for (String s : classId2IsAllSelectedMap.keySet()) {
						bundle.putBoolean(s, classId2IsAllSelectedMap.get(s));
					}
					intent.putExtra("classId2IsAllSelectedMap", bundle);
				}
				intent.setClass(SendDailyPerformanceActivity.this, SelectReceiverActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
				SendDailyPerformanceActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		// 选择模板
		templateSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The value 2 is passed to the template picker as the "type" extra.
				intent.putExtra("type", 2);
				intent.setClass(SendDailyPerformanceActivity.this, SelectTemplateActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
				SendDailyPerformanceActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		//禁止输入表情
		contentInput.setFilters(new InputFilter[]{new EmojiFilter()});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE_GET_RECEIVER:
			// The receiver picker reports success with result code 1, unlike the template branch,
			// which checks -1.
			if (resultCode == 1 && data != null) {
				// The list is rebuilt from the whole map; put overwrites only the returned class
				// ids, so classes the picker did not return keep their earlier parents.
				selectedReceiverList = new ArrayList<EtohUser>();
				Bundle bundle;
				bundle= data.getBundleExtra("classId2SelectedParentMap");
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						List<EtohUser> selectedParentList = (List<EtohUser>) bundle.getSerializable(key);
						classId2SelectedParentMap.put(key, selectedParentList);
					}

					for (String classId : classId2SelectedParentMap.keySet()) {
						List<EtohUser> selectedParentList = classId2SelectedParentMap.get(classId);
						for (EtohUser parent : selectedParentList) {
							// A parent listed under several classes is added once; contains relies
							// on EtohUser.equals.
							if (!selectedReceiverList.contains(parent)) {
								selectedReceiverList.add(parent);
							}
						}
					}
				}

				// The "all selected" flags are merged per key in the same way as the parent lists.
				bundle= data.getBundleExtra("classId2IsAllSelectedMap");
				if (bundle != null) {
					for (String key : bundle.keySet()) {
						classId2IsAllSelectedMap.put(key, bundle.getBoolean(key));
					}
				}

				// Same label rule as in initWidgits: one name, first name plus "等", or empty.
				String userNameStr = StringUtils.EMPTY;
				if (selectedReceiverList.size() == 1) {
					userNameStr = selectedReceiverList.get(0).getName();
				} else if (selectedReceiverList.size() > 1) {
					userNameStr = selectedReceiverList.get(0).getName() + "等";
				}
				receiverInput.setText(userNameStr);
			}
			break;
		case REQUESTCODE_GET_TEMPLATE:
			// -1 is Activity.RESULT_OK. The chosen template overwrites the content rather than
			// being appended to it.
			if (resultCode == -1 && data != null) {
				// 选择指定模板带过来的值
				String template = data.getStringExtra("template");
				contentInput.setText(template);
				contentInput.requestFocus();
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * The receiver check comes first, so when both are empty only the receiver toast shows; each
	 * failure shows a toast and returns false.
	 */
	private boolean validateIsNotEmpty(String recvIdStr, String content) {
		if (StringUtils.isEmpty(recvIdStr)) {
			ToastUtils.displayTextShort(this, "请选择收件人");
			return false;
		}else if (StringUtils.isEmpty(content)) {
			ToastUtils.displayTextShort(this, "请输入内容");
			return false;
		}
		return true;
	}
}
