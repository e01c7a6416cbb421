/*
 * Shows a parent the teacher messages grouped by day, with pull-to-refresh, load-more at the
 * bottom, a selection mode for batch deletion, and a date picker that reloads the list for one
 * chosen day. TeaSaidForParentTask returns a list of maps keyed "date", "messageDtoList" and
 * "currentPageIndex". getMessageMapList merges those pages into dayMsgMapList, and
 * DayTimeMsgListAdapter renders one row per day with one inflated inbox item per message. State
 * shared across these parts: dayMsgMapList, checkedMsgDtoList, pageIndex (-1 means no more pages),
 * startSelect (a paged load is running) and the two selection flags, which also decide whether the
 * bottom bar opens the date picker or the delete dialog. onCreate must build the lists and adapter
 * before wiring widgets, and set the date fields before the first load.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveMessagesTask;
import net.quatenex.szxy.nx.android.asynctask.message.TeaSaidForParentTask;
import net.quatenex.szxy.nx.android.asynctask.message.UpdateReadFlagTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyDatePickerDialog;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

/**
 * 教师说
 */
public class TeaSaidForParentActivity extends BaseActivity {

	/**
	 * Intent extra key that carries the message type int to MsgDetailActivity.
	 */
	public final static String ETOH_MSG_TYPE = "etoh.msg.type";

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.teaSaidContentArea)
	private PullToRefreshListView teaSaidContentArea;

	@InjectView(R.id.dateText)
	private TextView dateText;

	@InjectView(R.id.deteleText)
	private TextView deteleText;

	/**
	 * Adapter with one row per day; it reads dayMsgMapList from the activity on every call, so
	 * reassigning that field is enough for it to see the new data.
	 */
	private DayTimeMsgListAdapter dayMsgListAdapter;

	// 必须加载的数据
	private List<HashMap<String, Object>> dayMsgMapList;

	/**
	 * The two flags form three states: both false is normal mode, only this one true shows the
	 * checkboxes, and both true means everything is selected.
	 */
	private boolean isShowAllSeclect = false;
	private boolean isCancelAllSelect = false;

	/**
	 * Messages ticked in selection mode; deletion sends exactly these ids, and adapter rows read
	 * it to restore each checkbox.
	 */
	private List<MessageDto> checkedMsgDtoList;

	/**
	 * Starts at 1, is set to the server's "currentPageIndex" after each non-empty page, and
	 * becomes -1 after an empty page to stop load-more.
	 */
	private int pageIndex;
	/**
	 * True while getMessageMapList has a request in flight; the scroll listener checks it so a
	 * second load-more does not overlap.
	 */
	private boolean startSelect = false;

	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;

	@InjectView(R.id.jxNoMsgLayout)
	private RelativeLayout jxNoMsgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tea_said_jx_message);
		dayMsgMapList = new ArrayList<HashMap<String, Object>>();
		checkedMsgDtoList = new ArrayList<MessageDto>();
		// Created before initWidgits because initWidgits attaches it to the list view.
		dayMsgListAdapter = new DayTimeMsgListAdapter(this);
		initWidgits();
		// Seeds the date picker with today; mMonth is zero-based, as Calendar.MONTH is.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		pageIndex = 1;
		// The first load comes from the head, so any old data is replaced.
		getMessageMapList(true);
	}

	private void initWidgits() {
		title.setText("教师说");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While in selection mode the back button leaves that mode (clearing ticks and
				// restoring the date picker on the bottom bar) instead of closing the screen.
				if (isShowAllSeclect || isCancelAllSelect) {
					isShowAllSeclect = false;
					isCancelAllSelect = false;
					rightBtn.setText("选择");
					returnBtn.setText("");
					checkedMsgDtoList.clear();
					returnBtn.setBackgroundResource(R.drawable.back_btn);
					deteleText.setVisibility(View.GONE);
					dateText.setVisibility(View.VISIBLE);
					bottomLayout.setOnClickListener(dateSelect);
					dayMsgListAdapter.notifyDataSetChanged();
				} else {
					// Outside selection mode the button falls through to onBackPress.
					onBackPress();
				}
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("选择");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press moves through the states: normal to selection mode, selection to all
				// selected, and all selected back to selection with nothing ticked.
				if (isCancelAllSelect) {
					rightBtn.setText("全选");
					isCancelAllSelect = false;
					isShowAllSeclect = true;
					checkedMsgDtoList.clear();
				} else if (isShowAllSeclect) {
					rightBtn.setText("取消全选");
					isCancelAllSelect = true;
					// A HashSet merges the already ticked messages with every loaded one, so the
					// same instance is not listed twice.
					Set<MessageDto> messageDtoSet = new HashSet<MessageDto>();
					messageDtoSet.addAll(checkedMsgDtoList);
					for (HashMap<String, Object> dayMsgMap : dayMsgMapList) {
						messageDtoSet.addAll((List<MessageDto>) dayMsgMap
								.get("messageDtoList"));
					}
					// The field gets a new list; checkbox listeners reach it through the activity,
					// so they use the new list.
					checkedMsgDtoList = new ArrayList<MessageDto>(messageDtoSet);
				} else {
					// Entering selection mode makes the return button a "cancel" and switches the
					// bottom bar from the date picker to the delete listener.
					returnBtn.setBackgroundColor(getResources().getColor(
							R.color.color_transparent));
					returnBtn.setText("取消");
					rightBtn.setText("全选");
					isShowAllSeclect = true;
					dateText.setVisibility(View.GONE);
					deteleText.setVisibility(View.VISIBLE);
					bottomLayout.setClickable(true);
					bottomLayout.setOnClickListener(deleteLis);
				}
				// Redraws the rows so each checkbox shows, hides or is re-checked to match the new
				// state.
				dayMsgListAdapter.notifyDataSetChanged();
			}
		});

		bottomLayout.setOnClickListener(dateSelect);

		teaSaidContentArea.setAdapter(dayMsgListAdapter);
		// The footer shows load-more text and progress; it is added only if the list has no footer
		// yet, so the same footer is not attached twice.
		pull2refresh_footer = LayoutInflater.from(this).inflate(
				R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_progressbar);
		if (teaSaidContentArea.getFooterViewsCount() == 0) {
			teaSaidContentArea.addFooterView(pull2refresh_footer);
		}
		teaSaidContentArea.setDividerHeight(0);
		teaSaidContentArea.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-down always restarts at page 1 and replaces the loaded days.
				pageIndex = 1;
				getMessageMapList(true);
			}
		});

		teaSaidContentArea.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps its own scroll handling.
				teaSaidContentArea.onScrollStateChanged(view, scrollState);
				boolean dealBottomRefresh = false;
				// Load-more fires only when scrolling stops with the last row (the footer) visible
				// and the list is longer than the screen, so a short list never triggers it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& teaSaidContentArea.getVisibleItemCount() != view
								.getCount()) {
					dealBottomRefresh = true;
					if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
						pull2refresh_footer.setVisibility(View.VISIBLE);
					}
				}

				if (dealBottomRefresh) {
					// 在底部加载更多
					if (!startSelect) {
						pull2refresh_footer_textview.setText("努力加载中");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);
						// -1 marks that the last request returned an empty page, so no request is
						// sent.
						if (pageIndex == -1) {
							// 没有更多记录
							pull2refresh_footer.setVisibility(View.GONE);
							ToastUtils.displayTextShort(
									TeaSaidForParentActivity.this, "没有更多记录啦");
						} else {
							// 继续加载
							pageIndex = pageIndex + 1;
							getMessageMapList(false);
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				teaSaidContentArea.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to load, so the footer is hidden.
				if (visibleItemCount == totalItemCount) {
					// 刚才加载中，现在隐藏加载进度条
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * fromHead true replaces the list (first load or pull-down); false appends the next page to
	 * what is loaded.
	 */
	private void getMessageMapList(final boolean fromHead) {
		startSelect = true;
		Params param = new Params();
		param.setObject(getLoginedUser());
		TeaSaidForParentTask task = new TeaSaidForParentTask(this, true,
				false, pageIndex);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				List<HashMap<String, Object>> totalList = (List<HashMap<String, Object>>) result
						.getObject();
				if (fromHead) {
					// Clearing before the emptiness check lets a refresh that returns nothing show
					// the placeholder.
					dayMsgMapList.clear();
					checkedMsgDtoList.clear();
				}

				// The no-message placeholder shows only when both the new page and the loaded list
				// are empty.
				if (Validators.isEmpty(totalList)
						&& Validators.isEmpty(dayMsgMapList)) {
					jxNoMsgLayout.setVisibility(View.VISIBLE);
					teaSaidContentArea.setVisibility(View.GONE);
				} else {
					jxNoMsgLayout.setVisibility(View.GONE);
					teaSaidContentArea.setVisibility(View.VISIBLE);

					// When appending, each incoming day whose date equals the current last day is
					// merged into that day's list, otherwise added as a new row. For example,
					// loaded days A, B and a page of B, C give rows A, B with both pages' B
					// messages, then C.
					if (dayMsgMapList.size() > 0) {
						for (HashMap<String, Object> map : totalList) {
							if (map.get("date").equals(
									dayMsgMapList.get(dayMsgMapList.size() - 1)
											.get("date"))) {
								List<MessageDto> messageDtoList1 = (List<MessageDto>) dayMsgMapList
										.get(dayMsgMapList.size() - 1).get(
												"messageDtoList");
								List<MessageDto> messageDtoList2 = (List<MessageDto>) map
										.get("messageDtoList");
								if (messageDtoList1 != null
										&& messageDtoList2 != null) {
									messageDtoList1.addAll(messageDtoList2);
									dayMsgMapList.get(dayMsgMapList.size() - 1)
											.put("messageDtoList",
													messageDtoList1);
								}
							} else {
								dayMsgMapList.add(map);
							}
						}
					} else {
						// With nothing loaded the returned list itself becomes dayMsgMapList. A
						// refresh always ends here after the clear above, so the refresh header is
						// closed in this branch.
						dayMsgMapList = totalList;
						teaSaidContentArea.onRefreshComplete("最新更新"
								+ DateUtils.date2StringBySecond(new Date()));
					}
					dayMsgListAdapter.notifyDataSetChanged();
				}

				// An empty page sets the -1 sentinel; otherwise the server's page index from the
				// first map is kept for the next load-more.
				if (totalList.size() == 0) {
					pull2refresh_footer_textview.setText("没有更多消息了");
					pageIndex = -1;
				} else {
					pull2refresh_footer_textview.setText("上滑加载更多");
					pageIndex = (Integer) totalList.get(0).get(
							"currentPageIndex");
				}

				pull2refresh_footer_progress.setVisibility(View.GONE);
				// Cleared at the end so load-more is allowed again.
				startSelect = false;
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Result result) {
				// A failed refresh still closes the pull-down header; a failed load-more undoes
				// the page increment.
				if (fromHead) {
					teaSaidContentArea.onRefreshComplete("最新更新"
							+ DateUtils.date2StringBySecond(new Date()));
				} else {
					pageIndex = pageIndex - 1;
				}
				startSelect = false;
			}
		});
		task.execute(param);
	}

	/**
	 * Each row is a day: a date header plus a container that getView refills with one inbox item
	 * per message.
	 */
	private class DayTimeMsgListAdapter extends BaseAdapter {
		private final Activity context;

		public DayTimeMsgListAdapter(Activity context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts days, not messages, and returns 0 when the list is null.
			return TeaSaidForParentActivity.this.dayMsgMapList != null ? TeaSaidForParentActivity.this.dayMsgMapList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The row is reused when given, but its message children are removed and rebuilt
			// below, so a recycled row never keeps another day's messages.
			convertView = getViewMayCache(convertView, R.layout.listview_teasaid_item);
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			LinearLayout dayContentArea = (LinearLayout) convertView
					.findViewById(R.id.dayContentArea);
			HashMap<String, Object> dayMsg = (HashMap<String, Object>) TeaSaidForParentActivity.this.dayMsgMapList
					.get(position);
			// 日期
			String date = (String) dayMsg.get("date");
			// The header shows the date string followed by its weekday, worked out by parsing that
			// same string.
			timeTextView.setText(date + "  "
					+ DateUtils.getWeekOfDate(DateUtils.string2Date(date)));
			final List<MessageDto> messageDtoList = (List<MessageDto>) dayMsg
					.get("messageDtoList");

			dayContentArea.removeAllViews();
			// A day with no messages hides its header and body; if it is the last row the whole
			// list is swapped for the placeholder.
			if (messageDtoList.size() == 0) {
				dayContentArea.setVisibility(View.GONE);
				timeTextView.setVisibility(View.GONE);
				// 判断用户列表是否空
				if (position == TeaSaidForParentActivity.this.dayMsgMapList
						.size() - 1) {
					jxNoMsgLayout.setVisibility(View.VISIBLE);
					teaSaidContentArea.setVisibility(View.GONE);
				} else {
					jxNoMsgLayout.setVisibility(View.GONE);
					teaSaidContentArea.setVisibility(View.VISIBLE);
				}
			} else {
				dayContentArea.setVisibility(View.VISIBLE);
				timeTextView.setVisibility(View.VISIBLE);

				// 信件列表
				for (int i = 0; i < messageDtoList.size(); i++) {
					View inboxView = LayoutInflater.from(
							TeaSaidForParentActivity.this).inflate(
							R.layout.inbox_item, null);
					final MessageDto messageDto = messageDtoList.get(i);

					ImageView iconMail = (ImageView) inboxView
							.findViewById(R.id.iconMail);
					TextView name = (TextView) inboxView
							.findViewById(R.id.name);
					final ImageView readTag = (ImageView) inboxView
							.findViewById(R.id.readTag);
					TextView time = (TextView) inboxView
							.findViewById(R.id.time);
					TextView msgContent = (TextView) inboxView
							.findViewById(R.id.msgContent);
					ImageView picImg = (ImageView) inboxView
							.findViewById(R.id.picImg);
					ImageView voiceImg = (ImageView) inboxView
							.findViewById(R.id.voiceImg);
					CheckBox delBtn = (CheckBox) inboxView
							.findViewById(R.id.delBtn);
					ImageView lineView = (ImageView) inboxView
							.findViewById(R.id.line);

					final int typeInt = messageDto.getMsgType();
					// Homework rows show the title; every other type shows the sender's name.
					if (typeInt == MessageType.HOMEWORK.getValue()) {
						name.setText(messageDto.getTitle());
					} else {
						name.setText(messageDto.getSenderName());
					}
					time.setText(messageDto.getSendTime());
					msgContent.setText(messageDto.getRealContent());
					if (isShowAllSeclect) {
						delBtn.setVisibility(View.VISIBLE);
					} else {
						delBtn.setVisibility(View.GONE);
					}
					// 保存外层,内层位置
					messageDto.setOutPosition(position);
					messageDto.setInPosition(i);
					// The checkbox is restored before its listener is attached, so restoring it
					// does not add to or remove from checkedMsgDtoList.
					if (checkedMsgDtoList.contains(messageDto)) {
						delBtn.setChecked(true);
					} else {
						delBtn.setChecked(false);
					}
					delBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Ticking adds the message to the selection and unticking removes it;
							// the list is what the delete dialog sends.
							if (buttonView.isChecked()) {
								checkedMsgDtoList.add(messageDto);
							} else {
								checkedMsgDtoList.remove(messageDto);
							}
						}
					});
					// The unread marker shows until the message is marked read.
					if (messageDto.isRead()) {
						readTag.setVisibility(View.GONE);
					} else {
						readTag.setVisibility(View.VISIBLE);
					}

					// 系统信息
					if (typeInt == MessageType.NOTICE.getValue()) {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_ftz);
					} else if (typeInt == MessageType.MESSAGE.getValue()) {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_tsly);
					} else if (typeInt == MessageType.EXAM.getValue()) {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_fcj);
					}

					// 作业
					else if (typeInt == MessageType.HOMEWORK.getValue()) {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_fzy);
						// 多媒体作业
						if (messageDto != null
								&& messageDto.getHomeWorkType() == HomeworkTypeEnum.MULTI
										.getValue()) {
							if (!Validators.isEmpty(messageDto.getVoiceUrl())) {
								voiceImg.setVisibility(View.VISIBLE);
							}
							if (!Validators.isEmpty(messageDto.getPicsUrl())) {
								picImg.setVisibility(View.VISIBLE);
							}
						} else {
							voiceImg.setVisibility(View.GONE);
							picImg.setVisibility(View.GONE);
						}
					} else if (typeInt == MessageType.TOPARENTMESSAGE
							.getValue()) {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_rcbx);
					} else {
						iconMail.setBackgroundResource(R.drawable.icon_moretools_tsly);
					}

					dayContentArea.addView(inboxView);
					inboxView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Homework opens ParHomeworkDetailActivity, other types
							// MsgDetailActivity; both use request code 1 so onActivityResult can
							// remove a message the detail screen hands back.
							if (typeInt == MessageType.HOMEWORK.getValue()) {

								Intent intent = new Intent();
								intent.setClass(TeaSaidForParentActivity.this,
										ParHomeworkDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("data", messageDto);
								startActivityForResult(intent, 1);
							} else {
								Intent intent = new Intent();
								intent.setClass(TeaSaidForParentActivity.this,
										MsgDetailActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("data", messageDto);
								intent.putExtra("msgs.type", 1);
								intent.putExtra(ETOH_MSG_TYPE, typeInt);
								startActivityForResult(intent, 1);
							}

							// Maps the message type to a cached module id; types 1 and 11 share
							// one key and 12 and 13 share another. 0 means nothing is cached for
							// that type.
							int moduleId = 0;
							switch (messageDto.getMsgType()) {
							case 1:
								if (CacheUtils.hasModuleCache("同事留言查看")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("同事留言查看");
								}
								break;
							case 2:
								if (CacheUtils.hasModuleCache("班级通知")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("班级通知");
								}
								break;
							case 3:
								if (CacheUtils.hasModuleCache("家庭作业")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("家庭作业");
								}
								break;
							case 4:
								if (CacheUtils.hasModuleCache("日常表现发送")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("日常表现发送");
								}
								break;
							case 5:
								if (CacheUtils.hasModuleCache("成绩留言")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("成绩留言");
								}
								break;
							case 11:
								if (CacheUtils.hasModuleCache("同事留言查看")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("同事留言查看");
								}
								break;
							case 12:
								if (CacheUtils.hasModuleCache("日常表现查看")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("日常表现查看");
								}
								break;
							case 13:
								if (CacheUtils.hasModuleCache("日常表现查看")) {
									moduleId = (Integer) CacheUtils
											.getModuleCache("日常表现查看");
								}
								break;
							default:
								break;
							}
							// Usage is recorded only when a module id was found.
							if (moduleId != 0) {
								ModuleMiningModel.instance(context)
										.addMpModuleMining(moduleId,
												loginedUser);
							}

							// 阅读后将右上角的像外面的红点消去
							// 先判断此消息是否被阅读，
							if (!messageDto.isRead()) {
								UpdateReadFlagTask task = new UpdateReadFlagTask(
										context, false);
								task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

									@Override
									public void successCallback(Result result) {
										readTag.setVisibility(View.GONE);
										messageDto.setRead(true);
										notifyDataSetChanged();
									}
								});
								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(context,
												result.getMessage());
									}
								});
								// The message id rides on the logged-in user's extend field, which
								// is how UpdateReadFlagTask receives it.
								LoginedUser loginedUser = getLoginedUser();
								loginedUser
										.setExtend(messageDto.getMessageId());
								task.execute(new Params(loginedUser));
							}
						}
					});

					// 家长删除信件
					if (getLoginedUser().isParent()) {
						// Copied into a final local so the long-press listener keeps this
						// message's index within the day.
						final int inPosition = i;
						inboxView
								.setOnLongClickListener(new View.OnLongClickListener() {
									public boolean onLongClick(View v) {
										final List<String> operateList = new ArrayList<String>();
										operateList.add("删除");
										if (messageDto.getMsgType() == MessageType.HOMEWORK
												.getValue()) {
											operateList.add("转发");
										}

										final ChooseDialog.Builder builder = new ChooseDialog.Builder(
												context);
										builder.setItems(operateList,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// which is the index in operateList: 0 is delete,
														// and 1 is forward, which exists only for homework.
														switch (which) {
														// 删除
														case 0:
															// Removes the message locally and tells the server;
															// position is the day row this view was built for,
															// and that row is dropped once its last message is
															// gone.
															MessageDto messageDto = messageDtoList
																	.remove(inPosition);
															SzxyHttpUtils
																	.removeInboxMsg(
																			messageDto
																					.getMessageId(),
																			getLoginedUser());

															if (messageDtoList
																	.size() == 0) {
																dayMsgMapList
																		.remove(position);
															}

															// Shows the placeholder when the last day has been
															// removed.
															if (dayMsgMapList
																	.size() == 0) {
																// 处理一条记录也没有的情况
																jxNoMsgLayout
																		.setVisibility(View.VISIBLE);
																teaSaidContentArea
																		.setVisibility(View.GONE);
															} else {
																jxNoMsgLayout
																		.setVisibility(View.GONE);
																teaSaidContentArea
																		.setVisibility(View.VISIBLE);
															}

															dayMsgListAdapter
																	.notifyDataSetChanged();
															break;
														// 转发
														case 1:
															// Forwarding opens the address book with the message
															// id and an isForward flag.
															String messageId = messageDtoList
																	.get(
																			inPosition)
																	.getMessageId();
															Intent intent = new Intent();
															intent.putExtra(
																	"msgDetailId",
																	messageId);
															intent.putExtra(
																	"isForward",
																	true);
															intent.setClass(
																	context,
																	AddressBookActivity.class);
															startActivity(intent);
															break;
														default:
															break;
														}
													}
												});

										Dialog dialog = builder.create();
										dialog.show();
										// The width is set after show(), to 600 converted through
										// DisplayUtils.getRealPx.
										WindowManager.LayoutParams params = dialog
												.getWindow().getAttributes();
										params.width = DisplayUtils
												.getRealPx(context, 600);
										dialog.getWindow().setAttributes(params);
										return true;
									}
								});
					}

					// The divider under the last message of a day is hidden.
					if (i == messageDtoList.size() - 1) {
						lineView.setVisibility(View.GONE);
					} else {
						lineView.setVisibility(View.VISIBLE);
					}
				}
			}

			return convertView;
		}
	}

	// 批量删除
	private void batchRemoveData(List<MessageDto> messageDtoList) {
		// First pass: for each selected message, finds its day by the stored day index and removes
		// entries with the same messageId. Days are removed only in the second pass, so the day
		// indexes stay valid while this loop runs.
		for (MessageDto messageDto : messageDtoList) {
			// A stored day index past the end of the list is skipped.
			if (messageDto.getOutPosition() < dayMsgMapList.size()) {
				Object obj = dayMsgMapList.get(messageDto.getOutPosition())
						.get("messageDtoList");
				// Only ArrayList values are edited; any other value is left as is.
				if (obj instanceof ArrayList) {
					List<MessageDto> innerList = (List) obj;
					Iterator<MessageDto> it = innerList.iterator();
					while (it.hasNext()) {
						MessageDto outMessageDto = it.next();
						if (outMessageDto.getMessageId().equals(
								messageDto.getMessageId())) {
							it.remove();
						}
					}
					dayMsgMapList.get(messageDto.getOutPosition()).put(
							"messageDtoList", innerList);
				}
			}
		}

		// 移除空列表
		Iterator<HashMap<String, Object>> it = dayMsgMapList.iterator();
		while (it.hasNext()) {
			HashMap<String, Object> obj = it.next();
			Object mObj = obj.get("messageDtoList");
			if (mObj instanceof ArrayList) {
				List<String> innerList1 = (List<String>) mObj;
				if (Validators.isEmpty(innerList1)) {
					it.remove();
				}
			}
		}

		dayMsgListAdapter.notifyDataSetChanged();
	}

	// 在收件箱中删除一个消息
	private void removeData(MessageDto messageDto) {
		// Removes one message by messageId from its stored day, and removes the day at once if it
		// becomes empty, since only one message is being removed.
		if (messageDto.getOutPosition() < dayMsgMapList.size()) {
			Object obj = dayMsgMapList.get(messageDto.getOutPosition()).get(
					"messageDtoList");
			if (obj instanceof ArrayList) {
				List<MessageDto> innerList = (List<MessageDto>) obj;
				Iterator<MessageDto> it = innerList.iterator();
				while (it.hasNext()) {
					MessageDto outMessageDto = it.next();
					if (outMessageDto.getMessageId().equals(
							messageDto.getMessageId())) {
						it.remove();
					}
				}

				if (innerList.size() > 0) {
					dayMsgMapList.get(messageDto.getOutPosition()).put(
							"messageDtoList", innerList);
				} else {
					dayMsgMapList.remove(messageDto.getOutPosition());
				}
			}
		}

		// With no days left the placeholder replaces the list.
		if (dayMsgMapList.size() == 0) {
			// 处理一条记录也没有的情况
			jxNoMsgLayout.setVisibility(View.VISIBLE);
			teaSaidContentArea.setVisibility(View.GONE);
		} else {
			jxNoMsgLayout.setVisibility(View.GONE);
			teaSaidContentArea.setVisibility(View.VISIBLE);
		}

		dayMsgListAdapter.notifyDataSetChanged();
	}

	/**
	 * The no-double-click listener is attached to the bottom bar only in selection mode; with
	 * nothing ticked it only shows a toast.
	 */
	private View.OnClickListener deleteLis = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			if (checkedMsgDtoList.size() == 0) {
				ToastUtils.displayTextShort(TeaSaidForParentActivity.this,
						"请选择要删除的消息");
			} else {
				CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
						TeaSaidForParentActivity.this,
						R.style.dialog,
						"确定要删除选中的消息吗？",
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ids are joined by commas in checked order, e.g. ids 7, 9 and 12
								// give "7,9,12".
								StringBuilder msgIds = new StringBuilder();
								for (MessageDto messageDto : checkedMsgDtoList) {
									if (msgIds.length() == 0) {
										msgIds.append(messageDto.getMessageId());
									} else {
										msgIds.append("," + messageDto.getMessageId());
									}
								}
								RemoveMessagesTask task = new RemoveMessagesTask(
										TeaSaidForParentActivity.this, true,
										msgIds.toString());
								task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

									@Override
									public void successCallback(Result result) {
										ToastUtils.displayTextShort(
												TeaSaidForParentActivity.this,
												result.getMessage());
										// After the server deletes, the same messages are removed
										// locally, the ticks cleared and the screen returned to
										// normal mode with the date picker on the bottom bar.
										batchRemoveData(checkedMsgDtoList);
										checkedMsgDtoList.clear();
										returnBtn
												.setBackgroundResource(R.drawable.back_btn);
										returnBtn.setText("");
										rightBtn.setText("选择");
										isShowAllSeclect = false;
										isCancelAllSelect = false;
										deteleText.setVisibility(View.GONE);
										dateText.setVisibility(View.VISIBLE);
										bottomLayout.setOnClickListener(dateSelect);
										dayMsgListAdapter
												.notifyDataSetChanged();
										// If nothing is left on screen, page 1 is reloaded from
										// the head.
										if (dayMsgMapList.size() == 0) {
											// 重新加载
											dayMsgMapList.clear();
											pageIndex = 1;
											getMessageMapList(true);
										}
									}
								});
								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(
												TeaSaidForParentActivity.this,
												result.getMessage());
									}
								});
								task.execute(new Params(getLoginedUser()));
							}
						}, "取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only closes the dialog; the selection is kept.
								dialog.cancel();
							}
						});
				commonTwoBtnDialog.show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A detail screen that finishes with result code 1 returns the message under "data"; it is
		// removed on the server and from the list.
		if (requestCode == 1 && resultCode == 1) {
			MessageDto messageDto = (MessageDto) data
					.getSerializableExtra("data");
			// 处理收件箱中信息 删除已阅读的信息
			SzxyHttpUtils.removeInboxMsg(messageDto.getMessageId(),
					getLoginedUser());
			removeData(messageDto);
		}
	}

	/** ------------------------ Date Select ----------------------------- **/

	private View.OnClickListener dateSelect = new View.OnClickListener() {

		// Posts an empty message to dateandtimeHandler, which calls showDialog with the date
		// dialog id.
		public void onClick(View v) {
			/* 发送消息更新 */
			Message message = new Message();
			TeaSaidForParentActivity.this.dateandtimeHandler
					.sendMessage(message);
		}
	};

	/**
	 * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Holds the "yyyy-MM-dd" string of the chosen date, rebuilt each time a date is set.
	 */
	private String dateStr;

	/**
	 * Builds the date picker with this activity's listener and the stored year, month and day.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new MyDatePickerDialog(this, mDateSetListener, mYear,
				mMonth, mDay);
	}

	/**
	 * Runs before each show, so the picker opens on the last chosen date.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}

	/**
	 * showDialog is called from handleMessage, when dateSelect's posted message is processed.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TeaSaidForParentActivity.this.showDialog(DATE_DIALOG_ID);
		}
	};

	// the callback received when the user "sets" the Date in the DatePickerDialog
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the pick and then validates and loads it.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void updateDateDisplay() {

		// The month is shifted from zero-based and day and month are zero-padded, e.g. month index
		// 8 gives "09" and day 5 gives "05".
		dateStr = new StringBuilder()
				.append(mYear)
				.append("-")
				.append(
						(mMonth + 1) < 10 ? ("0" + (mMonth + 1))
								: (mMonth + 1))
				.append("-").append(mDay < 10 ? ("0" + mDay) : mDay)
				.toString();

		Date date = DateUtils.string2Date(dateStr);

		// A date after now is refused with a toast and no load is made.
		if (DateUtils.compareIgnoreSecond(new Date(), date) < 0) {
			ToastUtils.displayTextShort(this, "选择的日期不能大于当前日期");
		} else {
			getSetDateTeaSaid(mYear, mMonth, mDay);
		}
	}

	/**
	 * Built in initWidgits; the text and progress bar are switched by the scroll listener and by
	 * getMessageMapList.
	 */
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;

	/**
	 * Rebuilds the same date string from its arguments and loads that day's messages, replacing
	 * dayMsgMapList outright rather than merging.
	 */
	private void getSetDateTeaSaid(int year, int monthOfYear, int dayOfMonth) {

		dateStr = new StringBuilder()
				.append(year)
				.append("-")
				.append(
						(monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
								: (monthOfYear + 1))
				.append("-").append(
						dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth)
				.toString();

		// The third argument is true here and false in getMessageMapList, and the date string goes
		// in as a second Params. The current pageIndex is passed as it stands.
		TeaSaidForParentTask task = new TeaSaidForParentTask(this, true, true,
				pageIndex);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				dayMsgMapList = (List<HashMap<String, Object>>) result
						.getObject();

				// Empty is judged by the first day's message list only; if that is empty the
				// placeholder is shown.
				if (!Validators.isEmpty(dayMsgMapList)
						&& !Validators.isEmpty((List<MessageDto>) dayMsgMapList
								.get(0).get("messageDtoList"))) {
					teaSaidContentArea.setVisibility(View.VISIBLE);
					jxNoMsgLayout.setVisibility(View.GONE);
					dayMsgListAdapter.notifyDataSetChanged();
					// Jumps to the top so the chosen day is in view.
					teaSaidContentArea.setSelection(0);
				} else {
					teaSaidContentArea.setVisibility(View.GONE);
					jxNoMsgLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute(new Params(getLoginedUser()), new Params(dateStr));

	}

	/**
	 * Inflates the layout only when there is no view to reuse.
	 */
	private View getViewMayCache(View convertView, int layoutId) {
		return convertView != null ? convertView : LayoutInflater
				.from(TeaSaidForParentActivity.this).inflate(layoutId, null);
	}
}
