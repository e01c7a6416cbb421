/*
 * Shows an inbox list of messages of one type, which the launching intent passes as an integer
 * under ETOH_MSG_TYPE. onCreate reads that type and sets the header title and buttons per type in
 * initWidgits, then loads the first page through EtohMsgTask, which is handed the shared
 * msgDtoList. Pull-to-refresh and the refresh icon reload from the head, while the footer button
 * requests further items. Task callbacks post UI updates through handler. Tapping a row opens the
 * detail screen for a result and updates read flags and cached unread counts. A long press, or a
 * detail result code of 1, deletes the message on the server and from the local list.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.nx.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.nx.android.asynctask.EtohMsgTask;
import net.quatenex.szxy.nx.android.asynctask.message.UpdateReadFlagTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MsgListView;

/**
 * 各种信息
 */
public class EtohMsgActivity extends BaseActivity {
	/**
	 * Intent extra key for the integer message type, read in onCreate and passed on when this
	 * screen opens the sent-box and detail screens.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";// 消息类型key

	@InjectView(R.id.timeShow)
	public TextView timeShow;

	// 主界面上传过来的消息类型
	private int messageType;

	/**
	 * 信息
	 */
	private final List<MessageDto> msgDtoList = new ArrayList<MessageDto>();

	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.contentArea)
	private MsgListView contentArea;
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	/**
	 * Whatever the injection puts here is replaced in initWidgits by a footer button built in
	 * code.
	 */
	@InjectParamThis(Button.class)
	private Button moreBtn;

	// 信息列表适配器
	private MsgListAdapter msgListAdapter;
	/**
	 * Hidden unless the type's case shows it; for types 11 and 12, and for parents on type 3, it
	 * opens the sent box.
	 */
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;
	
	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;
	
	/**
	 * Only the type 12 case makes this layout visible.
	 */
	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	
	/**
	 * Created on the thread that constructs the activity (the main thread), so posted runnables
	 * can touch views from task callbacks.
	 */
	private final Handler handler = new Handler();
	
	
	/** 是不是第一次更新*/
	private boolean isFirstUpdateFlag = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etoh_msg);
		// The adapter must exist before initWidgits, because initWidgits attaches it to the list.
		msgListAdapter = new MsgListAdapter(this);
		
		
		// When the extra is absent the type falls back to NOTICE's value; the switches below
		// compare against raw ints.
		messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());

		initWidgits();
		// The initial load passes fromHead and isOncreate as true, so an empty result shows
		// noMsgLayout instead of a "no new messages" toast.
		updateMsgList(true, true);
	}

	private void initWidgits() {
		// Unrecognised types keep the layout's default title and show no extra buttons.
		switch (messageType) {
		case 11: // message
			title.setText("收件箱-同事留言");

			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("发件箱");
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
					intent.putExtra(EtohMsgActivity.ETOH_MSG_TYPE, MessageType.TEACHERMESSAGE.getValue()); // 同事留言
					// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on this
					// activity when the new screen starts.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});
			
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this, SendColleagueMessageActivity.class);
					startActivity(intent);
					
				}
			});
			break;
		case -1: // notice
			title.setText("老师说");
			break;
		case 2: // class notice
			title.setText("收件箱-班级通知");
			break;
		case 5: // 家校成绩
			title.setText("收件箱-家校成绩");
			break;
		case 3: // homework
			title.setText("收件箱-班级作业");

			// loginedUser is inherited state; only parents get a homework sent-box button.
			if (loginedUser.isParent()) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setBackgroundResource(R.drawable.btn_header);
				rightBtn.setText("发件箱");
				rightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
						intent.putExtra(EtohMsgActivity.ETOH_MSG_TYPE, MessageType.HOMEWORK.getValue()); // 作业
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					}
				});
			}
			break;
		// Type 12 is the daily-performance inbox; its sent box is opened with TOPARENTMESSAGE's
		// value rather than 12.
		case 12:
			title.setText("收件箱-日常表现");

			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("发件箱");
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, EtohSentMsgActivity.class);
					intent.putExtra(EtohMsgActivity.ETOH_MSG_TYPE, MessageType.TOPARENTMESSAGE.getValue()); // 发送给家长留言
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});
			
			bottomLayout.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this, SendDailyPerformanceActivity.class);
					startActivity(intent);
					
				}
			});
			break;
		case 13:
			title.setText("收件箱-学生点评");
			
			rightBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}

		// 返回按钮
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		
		//刷新按钮
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls to the top and shows the refreshing header before reloading from the
				// head; isOncreate is false, so an empty result produces a toast.
				contentArea.setSelection(0);
				contentArea.displayRefreshingState();
				updateMsgList(true, false);
				
			}
		});

		// The footer is added before setAdapter, which older ListView versions require.
		moreBtn = new Button(this);
		moreBtn.setText("更多...");
		moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label stays "loading" until the success callback resets it; fromHead false
				// asks for items after those already in the list.
				moreBtn.setText("加载中...");
				updateMsgList(false, false);
			}
		});
		moreBtn.setBackgroundColor((getResources().getColor(R.color.color_home_bg)));
		contentArea.addFooterView(moreBtn);
		contentArea.setDividerHeight(0);
		contentArea.setAdapter(msgListAdapter);
		contentArea.setOnRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateMsgList(true, false); // 刷新
			}
		});
	}

	/**
	 * 更新信息列表
	 */
	private void updateMsgList(final boolean fromHead, final boolean isOncreate) {
		// fromHead chooses a reload of the newest messages (true) or a request for older ones
		// (false); isOncreate marks the first load, which controls the empty layout and whether a
		// toast is shown.
		final Params params = new Params(getLoginedUser());
		// The task receives the shared msgDtoList and the direction flag; the callback below never
		// adds items itself.
		EtohMsgTask etohMsgTask = new EtohMsgTask(this, true, String.valueOf(messageType), fromHead, msgDtoList);
		etohMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				@SuppressWarnings("unchecked")
				final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

				// The empty layout is shown only on the initial load, and any non-empty result
				// hides it. Example: a first load returning 0 items shows it, and a later refresh
				// returning 3 hides it; a later empty refresh leaves it unchanged.
				if (isOncreate && mapList.size() == 0) {
					noMsgLayout.setVisibility(View.VISIBLE); // 没有信息了
				}
				if (mapList.size() > 0) {
					noMsgLayout.setVisibility(View.GONE); // 隐藏没有信息了
				}

				// The adapter notification and toasts run on the main thread through handler; the
				// visibility changes above run directly in the callback.
				handler.post(new Runnable() {

					@Override
					public void run() {
						switch (messageType) {
						case -1: // notice
						case 2: // class notice
						case 3: // homework
						case 5: // 家校成绩
						case 13:
							if (isFirstUpdateFlag) {
								if (msgDtoList.size() < 15) {
								}
							}
							break;
						case 11: // message
						case 12: // 日常表现
							if (isFirstUpdateFlag) {
								if (msgDtoList.size() == 0) {
								}
							}
							
						}
						isFirstUpdateFlag = false;
						msgListAdapter.notifyDataSetChanged();
						
						
						// A head load ends the pull-to-refresh header and warns about no new
						// messages only on user refreshes; a tail load restores the footer label
						// and warns when nothing more came back.
						if (fromHead) {
							contentArea.onRefreshComplete();
							
							if(!isOncreate)
							{
							
								if (mapList.isEmpty()) {
									ToastUtils.displayTextShort(EtohMsgActivity.this, "暂无新信息");
								}
							}
						} else {
							moreBtn.setText("更多...");
							if (mapList.isEmpty()) {
								ToastUtils.displayTextShort(EtohMsgActivity.this, "没有更多信息了");
							}
						}
					}
				});

			}
		});
		etohMsgTask.execute(new Params[] { params });
	}
	
	/**
	 * 从本地删除信息
	 * @param messageDto
	 */
	private void removeData(MessageDto messageDto) {
		// List.remove(Object) drops the first element that equals the given DTO, so a DTO
		// deserialized from the result intent matches only through MessageDto.equals.
		msgDtoList.remove(messageDto);
		msgListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches startActivityForResult in the row click handler; result code 1 is
		// treated as a delete, done first on the server and then locally.
		if (requestCode == 1 && resultCode == 1) {
			MessageDto messageDto = (MessageDto) data.getSerializableExtra("data"); 
			
			SzxyHttpUtils.removeInboxMsg(messageDto.getMessageId(), getLoginedUser()); //后台移除
			
			//前台移除
			removeData(messageDto);

		}
	}

	/**
	 * 消息列表适配器
	 *
	 */
	private class MsgListAdapter extends BaseAdapter {

		/**
		 * Records the last view bound at each position; getItem returns entries from here rather
		 * than from msgDtoList.
		 */
		private final List<View> viewList = new ArrayList<View>();
		private final Context context;
		private final AlphaAnimation showAnimation;
		private final AlphaAnimation hideAnimation;

		public MsgListAdapter(Context context) {
			super();
			this.context = context;

			showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setDuration(300);
			// 动画结束后的效果，停留在动画结束的位置
			showAnimation.setFillAfter(true);

			// 设置透明度1~0
			hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setDuration(300);
		}

		@Override
		public int getCount() {
			// The count comes from msgDtoList, so every change to that list needs
			// notifyDataSetChanged to reach the screen.
			return msgDtoList != null ? msgDtoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row once and caches its child lookups in the tag, so a recycled
			// convertView skips findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
				viewHolder.iconMail = (ImageView) convertView.findViewById(R.id.iconMail);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.content = (TextView) convertView.findViewById(R.id.msgContent);
				viewHolder.dlg = (RelativeLayout) convertView.findViewById(R.id.dlg);
				viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
				viewHolder.picImg = (ImageView) convertView.findViewById(R.id.picImg);
				viewHolder.voiceImg = (ImageView) convertView.findViewById(R.id.voiceImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Appends when binding the next unseen position and otherwise overwrites. Example:
			// with viewList empty, position 0 is added; binding position 0 again replaces that
			// entry.
			if (viewList.size() == position) {
				viewList.add(convertView);
			} else {
				viewList.set(position, convertView);
			}

			final MessageDto messageDto = msgDtoList.get(position);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this, MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// Re-reads the message by position at click time instead of using the one
					// captured at bind time.
					final MessageDto messageDto = msgDtoList.get(position);
					intent.putExtra("data", messageDto);
					intent.putExtra("msgs.type", 1); // 收件箱
					intent.putExtra(EtohMsgActivity.ETOH_MSG_TYPE, messageType); // 收件箱类型

					// 更新未读标识
					if (!messageDto.isRead()) {
						if (getLoginedUser().isParent()) { // 设置家长已读标识
							UpdateReadFlagTask updateReadFlagTask = new UpdateReadFlagTask(context, false);
							updateReadFlagTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

								@Override
								public void successCallback(Result result) {
									// The message is marked read only after the server call
									// succeeds; the list refresh is posted to the main thread.
									messageDto.setRead(true);
									handler.post(new Runnable() {

										@Override
										public void run() {
											msgListAdapter.notifyDataSetChanged();
										}
									});
								}
							});
							updateReadFlagTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

								@Override
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(context, result.getMessage());
								}
							});

							LoginedUser user = getLoginedUser();
							// The message id travels to the task in the user's extend field, which
							// changes the object getLoginedUser returns.
							user.setExtend(messageDto.getMessageId());
							updateReadFlagTask.execute(new Params[] { new Params(user) });
						}

						// 更新未读信息个数缓存
						Object cacheLatestMsgCount = CacheUtils.getObjectFromCache("latest.msg.count"
								+ getLoginedUser().getAccountId());
						if (cacheLatestMsgCount != null) {
							// The cached total unread count drops by one, for example 5 becomes 4;
							// nothing changes if no count is cached.
							int latestUnreadMsgCount = (Integer) cacheLatestMsgCount;
							--latestUnreadMsgCount;
							CacheUtils.setObjectToCache("latest.msg.count" + getLoginedUser().getAccountId(), latestUnreadMsgCount);
						}

						// 更新最新信息未读个数
						Object cacheLatestMsg = CacheUtils.getObjectFromCache("latestmsg" + getLoginedUser().getAccountId());
						if (cacheLatestMsg != null) {
							@SuppressWarnings("unchecked")
							List<MessageDto> latestMsg = (List<MessageDto>) cacheLatestMsg;
							// Only the first cached entry whose type matches this inbox's type has
							// its unread count lowered by one.
							for (MessageDto msg : latestMsg) {
								if (msg.getMsgType() == messageType) {// 更新相应的消息数目
									msg.setUnReadMsgCount(msg.getUnReadMsgCount() - 1);
									break;
								}
							}
						}
					}
					startActivityForResult(intent, 1);
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					LogUtils.debug("删除：" + position);
					CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(EtohMsgActivity.this, R.style.dialog, "确定删除？", "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes by the position captured when this row was bound, then asks
							// the server to delete that message's id.
							MessageDto removeMessageDto = msgDtoList.remove(position);
							//后台移除
							SzxyHttpUtils.removeInboxMsg(removeMessageDto.getMessageId(), getLoginedUser());
							//前台移除
							msgListAdapter.notifyDataSetChanged();
						}
					}, "取消", null);
					common2Dialog.show();
					return true;
				}
			});

			viewHolder.name.setText(messageDto.getSenderName());
			viewHolder.time.setText(messageDto.getSendTime());
			viewHolder.content.setText(messageDto.getRealContent());
			// Voice and picture icons appear only for MULTI homework with the matching URL
			// present; every other case hides both, which also clears icons left on recycled rows.
			if(messageDto.getHomeWorkType()==HomeworkTypeEnum.MULTI.getValue()){
				if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
							viewHolder.voiceImg.setVisibility(View.VISIBLE);
				} else {
							viewHolder.voiceImg.setVisibility(View.GONE);
				}
				if (!Validators.isEmpty(messageDto.getPicUrl())) {
							viewHolder.picImg.setVisibility(View.VISIBLE);
				} else {
							viewHolder.picImg.setVisibility(View.GONE);
				}
			}else{
				viewHolder.voiceImg.setVisibility(View.GONE);
				viewHolder.picImg.setVisibility(View.GONE);
			}
			
			int typeInt = messageDto.getMsgType();
			// Picks the row icon from the message's own type; unmatched types fall back to the
			// message icon.
			if (typeInt == MessageType.NOTICE.getValue()) {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_tz);
			} else if (typeInt == MessageType.MESSAGE.getValue()) {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_ly);
			} else if (typeInt == MessageType.EXAM.getValue()) {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_cj);
			} else if (typeInt == MessageType.HOMEWORK.getValue()) {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_zy);
			} else if (typeInt == MessageType.COMMENT.getValue()) {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_rcbx);
			} else {
				viewHolder.iconMail.setBackgroundResource(R.drawable.icon_lss_ly);
			}
			
			// Hides the divider on the last row; both branches set it because recycled rows keep
			// their previous visibility.
			if(position==getCount()-1)
			{
				viewHolder.line.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	 /**
	  * Holds the child views found once per inflated row; it is stored as the row's tag and read
	  * back when the row is recycled.
	  */
	 private static class ViewHolder {
		 ImageView iconMail;
		 TextView name;
		 TextView time;
		 TextView content;
		 RelativeLayout dlg;
		 ImageView line;
		 ImageView picImg;
		 ImageView voiceImg;

	 }
}
