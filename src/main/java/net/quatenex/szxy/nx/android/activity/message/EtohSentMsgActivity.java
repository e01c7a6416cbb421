/*
 * Shows a paged, pull-to-refresh list of the messages the logged-in user has sent in one message
 * category, and lets the user open, delete or (as a teacher) forward them. onCreate reads the
 * category and receiver type from the intent, initWidgits sets up the title, compose button,
 * selection buttons and scroll paging, and updateMsgList loads pages through EtohSentMsgTask into
 * msgMapList, which MsgListAdapter draws. Deletion has three paths: a long press on a row, a
 * delete result from the detail screen, and multi-select with the bottom bar through deleteLis.
 * Each path removes entries from msgMapList and redraws the adapter. Selection mode lives in
 * isShowAllSeclect, isCancelAllSelect and checkedMsgDtoList, which the right button, the return
 * button, the row checkboxes and deleteLis all share.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.asynctask.message.EtohSentMsgTask;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveSentMessagesTask;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.OwnerType;

public class EtohSentMsgActivity extends BaseActivity{
	/**
	 * Intent extra keys read in onCreate; a caller that omits them gets the NOTICE category and
	 * PARENT receivers.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";
	public static final String ETOH_RECEIVE_USER_TYPE = "etoh.receive.user.type";
	/**消息类别*/
	private int messageType;
	/**接收人的类别 OwnerType*/
	private int receiveUserType;
	@InjectView(R.id.msgtitle)
	private TextView msgtitle;
	@InjectView(R.id.msgreturnBtn)
	private Button returnBtn;
	@InjectView(R.id.msgrightBtn)
	private Button rightBtn;
	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;
	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;
	@InjectView(R.id.btnDetele)
	public ImageView btnDetele;
	@InjectView(R.id.contentArea)
	private PullToRefreshListView contentArea;
	private MsgListAdapter msgListAdapter;
	/**
	 * Rows drawn by the adapter. A head load replaces this reference with the task's list, and a
	 * tail load appends to it.
	 */
	private List<MessageDto> msgMapList= new ArrayList<MessageDto>();
	private final Handler handler = new Handler();
	/**
	 * Page requested by the next load. It starts at 1, is raised before a tail load and lowered
	 * again if that load fails, and after each non-empty response it is overwritten from the first
	 * row's getShowPageIndex. A value of -1 makes the scroll listener stop paging.
	 */
	private int pageIndex = 1;
	/**
	 * The two flags encode the selection mode. Both false is normal browsing. Only
	 * isShowAllSeclect true means checkboxes are shown and "select all" is offered. Both true
	 * means all loaded rows were checked and "cancel select all" is offered.
	 */
	private boolean isShowAllSeclect = false;//右上角的全选按钮
	private boolean isCancelAllSelect = false;//右上角的取消全选按钮
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	private View pull2refresh_footer;
	private ProgressBar pull2refresh_footer_progress;
	private TextView pull2refresh_footer_textview;
	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	public @InjectView(R.id.timeShow)
	TextView timeShow;
	//选中的要删除的消息
	private List<MessageDto> checkedMsgDtoList = new ArrayList<MessageDto>();
	//避免快速滑动时同时加载同一页数据的flag
	private boolean startSelect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etoh_msg);
		// Hidden by default; initWidgits shows it again only for categories that get a compose
		// button.
		bottomLayout.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		
		msgListAdapter = new MsgListAdapter(this);
		messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());
		receiveUserType = getIntent().getIntExtra(ETOH_RECEIVE_USER_TYPE, OwnerType.PARENT.getValue());
		initWidgits();
		// The first load starts from page 1 and replaces the list, and isOncreate true makes an
		// empty result show noMsgLayout instead of a toast.
		pageIndex = 1;
		updateMsgList(true,true);
	}
	private void initWidgits() {
		// Each case sets the title. Cases 2, 3 and 5 give teachers a compose button that opens the
		// matching send screen, case 12 gives one to any user, and cases 11 and 13 only set the
		// title. Any other value leaves the title and button untouched. A compose click also
		// records module use through ModuleMiningModel when CacheUtils holds an id for that module
		// key.
		switch (messageType) {
		case 2:
			msgtitle.setText("发件箱-班级通知");
			if(getLoginedUser().isTeacher()){
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendClassNoticeActivity.class);
						startActivity(intent);
						if (CacheUtils.hasModuleCache("发通知")) {
							ModuleMiningModel.instance(EtohSentMsgActivity.this)
									.addMpModuleMining(
											(Integer) CacheUtils.getModuleCache("发通知"),
											loginedUser);
						}
					}
				});
			}
			break;
		case 3:
			msgtitle.setText("发件箱-班级作业");
			if(getLoginedUser().isTeacher()){
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendMultiHomeworkActivity.class);
						startActivity(intent);
						if (CacheUtils.hasModuleCache("发作业")) {
							ModuleMiningModel.instance(EtohSentMsgActivity.this)
									.addMpModuleMining(
											(Integer) CacheUtils.getModuleCache("发作业"),
											loginedUser);
						}
					}
				});
			}
			break;
		case 5:
			msgtitle.setText("发件箱-家校成绩");
			if(getLoginedUser().isTeacher()){
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this, SendScoreActivity.class);
						startActivity(intent);
						if (CacheUtils.hasModuleCache("发成绩")) {
							ModuleMiningModel.instance(EtohSentMsgActivity.this)
									.addMpModuleMining(
											(Integer) CacheUtils.getModuleCache("发成绩"),
											loginedUser);
						}
					}
				});
			}
			break;
		case 11:
			msgtitle.setText("发件箱-同事留言");
			break;
		case 12:
			msgtitle.setText("发件箱-日常表现");
			bottomLayout.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
			
			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohSentMsgActivity.this, SendDailyPerformanceActivity.class);
					startActivity(intent);
					if (CacheUtils.hasModuleCache("日常表现发送")) {
						ModuleMiningModel.instance(EtohSentMsgActivity.this)
								.addMpModuleMining(
										(Integer) CacheUtils.getModuleCache("日常表现发送"),
										loginedUser);
					}
				}
			});
			break;
		case 13:
			msgtitle.setText("发件箱-日常表现");
			break;
		}
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("选择");
		// Trace of taps: the first tap enters selection mode, which clears checks, shows the
		// checkboxes and wires the delete bar to deleteLis. The second tap checks every loaded
		// row. The third tap unchecks all rows but stays in selection mode, and later taps
		// alternate between these two states.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isCancelAllSelect){//点击取消全选按钮
					rightBtn.setText("全选");
					isCancelAllSelect = false;
					isShowAllSeclect = true;
					checkedMsgDtoList.clear();
				}else if(isShowAllSeclect){//点击全选按钮
					rightBtn.setText("取消全选");
					isCancelAllSelect = true;
					// The union keeps rows checked by hand and adds every loaded row. Duplicates
					// collapse by MessageDto's own equality, and the order of the new list does
					// not follow the display order.
					Set<MessageDto> checkedAllDtoList = new HashSet<MessageDto>();
					checkedAllDtoList.addAll(checkedMsgDtoList);
					checkedAllDtoList.addAll(msgMapList);
					checkedMsgDtoList = new ArrayList<MessageDto>(checkedAllDtoList);
				}else{//点击选择按钮
					returnBtn.setBackgroundResource(R.color.color_tab_text_sel);
					returnBtn.setText("取消");
					rightBtn.setText("全选");
					checkedMsgDtoList.clear();
					isShowAllSeclect = true;
					btnRefresh.setVisibility(View.GONE);
					timeShow.setVisibility(View.GONE);
					btnEdit.setVisibility(View.GONE);
					btnDetele.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
					bottomLayout.setClickable(true);
					bottomLayout.setOnClickListener(deleteLis);
				}
				// Redrawing makes getView read the flags and checkedMsgDtoList again, so checkbox
				// visibility and check state follow the new mode.
				msgListAdapter.notifyDataSetChanged();
			}
		});
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {//选中状态下点击取消按钮
			public void onClick(View v) {
				// In normal mode this button goes back. In either selection state it leaves
				// selection mode and restores the same views that the success callback in
				// deleteLis restores.
				if(!isShowAllSeclect&&!isCancelAllSelect){
					onBackPress();
				}else{
					checkedMsgDtoList.clear();
					returnBtn.setBackgroundResource(R.drawable.back_btn);
					returnBtn.setText("");
					rightBtn.setText("选择");
					isShowAllSeclect = false;
					isCancelAllSelect = false;
					btnRefresh.setVisibility(View.GONE);
					timeShow.setVisibility(View.VISIBLE);
					btnEdit.setVisibility(View.VISIBLE);
					btnDetele.setVisibility(View.GONE);//点击取消后，按钮还原为编辑时的状态
					bottomLayout.setClickable(false);
					// The bottom bar stays only when initWidgits attached a compose listener to
					// btnEdit, for example for a teacher in category 2; otherwise it is hidden
					// again.
					bottomLayout.setVisibility(btnEdit.hasOnClickListeners() ? View.VISIBLE : View.GONE);
					msgListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		contentArea.setAdapter(msgListAdapter);
		
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		// The guard keeps the footer from being added a second time to the same list.
		if(contentArea.getFooterViewsCount() == 0){
			contentArea.addFooterView(pull2refresh_footer);
		}
		contentArea.setDividerHeight(0);
		// A pull-down refresh restarts from page 1 and replaces the list; isOncreate false means
		// an empty result shows a toast rather than noMsgLayout.
		contentArea.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
					pageIndex = 1;
					updateMsgList(true, false);
			}
		});
		
		contentArea.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both scroll callbacks are forwarded to contentArea's own handlers, so its
				// pull-to-refresh handling runs alongside the paging logic here.
				contentArea.onScrollStateChanged(view, scrollState);
				// 是否是滑到了底部
				boolean isBottom = false;
				// The bottom counts as reached only when scrolling has stopped on the last list
				// position and not every item is visible. A short list that fits on screen
				// therefore never starts a tail load.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						//判断高度不足充满整个屏幕时
						if(contentArea.getVisibleItemCount() != view.getCount()){
							isBottom = true;
							if(pull2refresh_footer.getVisibility() != View.VISIBLE){
								pull2refresh_footer.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				// startSelect stays true while a load is running, so a fast second scroll to the
				// bottom cannot request the same page twice.
				if(isBottom && !startSelect){
				
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					// -1 was copied from a previous response's getShowPageIndex. The footer is
					// hidden and a toast is shown, and no request is sent.
					if(pageIndex == -1){
						pull2refresh_footer.setVisibility(View.GONE);
						ToastUtils.displayTextShort(EtohSentMsgActivity.this, "没有更多记录啦");
					}else{
						// The page is raised before the request; failCallback lowers it again so
						// the next scroll retries the same page.
						pageIndex++;
						updateMsgList(false, false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				EtohSentMsgActivity.this.contentArea.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every item fits on screen the footer is made invisible, since there is
				// nothing to scroll to.
				if(visibleItemCount == totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Loads page pageIndex and either replaces msgMapList (fromHead true, which also ends the
	 * pull-refresh header) or appends to it and updates the footer text. isOncreate affects only
	 * the empty case: on the first load an empty page shows noMsgLayout, and on a later head
	 * refresh it shows a toast. Callers set pageIndex before calling.
	 */
	@SuppressWarnings("unchecked")
	private void updateMsgList(final boolean fromHead,final boolean isOncreate){
			startSelect = true;
			Params params = new Params(getLoginedUser());
			// The task captures pageIndex when it is built, so later changes to the field do not
			// affect this request.
			EtohSentMsgTask task = new EtohSentMsgTask(EtohSentMsgActivity.this,true,messageType,receiveUserType,pageIndex);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				public void successCallback(Result result) {
					List<MessageDto> list = (List<MessageDto>) result
							.getObject();
					if (fromHead) {
						msgMapList = list;
						contentArea.onRefreshComplete("最新更新"
								+ DateUtils.date2StringBySecond(new Date()));
						if (!isOncreate && list.size() == 0) {
							ToastUtils.displayTextShort(
									EtohSentMsgActivity.this, "暂无新信息");
							
						}
					} else {
						msgMapList.addAll(list);
						if(list.size() == 0){
							pull2refresh_footer_textview.setText("没有更多记录啦");
						}else{
							pull2refresh_footer_textview.setText("上滑加载更多");
						}
						pull2refresh_footer_progress.setVisibility(View.GONE);
					}
					// Any non-empty response shows the list again, which is needed after
					// removeData has hidden it for an empty list.
					if (isOncreate && list.size() == 0) {
						noMsgLayout.setVisibility(View.VISIBLE);
					}
					if (list.size() > 0) {
						contentArea.setVisibility(View.VISIBLE);
						noMsgLayout.setVisibility(View.GONE);
						// The next page number comes from the server data rather than a local
						// count. If this sets 3, the next scroll raises it to 4 before loading.
						pageIndex = list.get(0).getShowPageIndex();
					}
					msgListAdapter.notifyDataSetChanged();
					Date date = new Date();
					// The label always says "today" followed by the current HH:mm, whatever the
					// load returned.
					String timeText = "今天";
					timeText += " " + DateUtils.date2String(date, "HH:mm");
					timeShow.setText("更新于" + timeText);
					startSelect = false;
				}
			});
			
			task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(EtohSentMsgActivity.this, result.getMessage());
					if (fromHead) {
						contentArea.onRefreshComplete("最新更新"
								+ DateUtils.date2StringBySecond(new Date()));
					} else {
						// This undoes the pageIndex++ done before the tail load, so the next
						// scroll requests the same page again.
						pageIndex--;
						pull2refresh_footer_textview.setText("上滑加载更多");
						pull2refresh_footer_progress.setVisibility(View.GONE);
					}
					startSelect = false;
				}
			});
			task.execute(params);
	}
	
	/**
	 * Draws msgMapList rows straight from the activity's fields. Each getView call inflates a new
	 * row and binds its checkbox, texts, icons and click and long-click handlers to that row's
	 * position.
	 */
	@SuppressWarnings("deprecation")
	private class MsgListAdapter extends BaseAdapter {
		private final Context context;
		private final AlphaAnimation showAnimation;
		private final AlphaAnimation hideAnimation;
		public MsgListAdapter(Context context) {
			this.context = context;
			showAnimation = new AlphaAnimation(0f, 1f);
			showAnimation.setDuration(300);
			showAnimation.setFillAfter(true);
			hideAnimation = new AlphaAnimation(1f, 0f);
			hideAnimation.setDuration(300);
		}

		public int getCount() {
			// A null list counts as zero rows.
			return msgMapList != null ? msgMapList.size() : 0;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View info_itemview = LayoutInflater.from(context).inflate(
					R.layout.inbox_item, null);
			ImageView img = (ImageView) info_itemview.findViewById(R.id.iconMail);
			TextView name = (TextView) info_itemview.findViewById(R.id.name);
			TextView time = (TextView) info_itemview.findViewById(R.id.time);
			TextView content = (TextView) info_itemview.findViewById(R.id.msgContent);
			ImageView line = (ImageView) info_itemview.findViewById(R.id.line);
			ImageView picImg = (ImageView)info_itemview.findViewById(R.id.picImg);
			ImageView voiceImg = (ImageView)info_itemview.findViewById(R.id.voiceImg);
			
			final CheckBox delBtn = (CheckBox)info_itemview.findViewById(R.id.delBtn);
			final MessageDto messageDto = (MessageDto) msgMapList.get(position);
			if(isShowAllSeclect){
				delBtn.setVisibility(View.VISIBLE);
			}else{
				delBtn.setVisibility(View.GONE);
			}
			boolean contains = false;
			// The checkbox reflects membership in checkedMsgDtoList, which is decided by
			// MessageDto equality.
			if(checkedMsgDtoList.contains(messageDto)){
				contains = true;
			}
			if(contains){
				delBtn.setChecked(true);
			}else{
				delBtn.setChecked(false);
			}
			// The listener is attached after setChecked, so setting the initial state does not add
			// or remove anything. Only the user's taps change checkedMsgDtoList.
			delBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					if(buttonView.isChecked()){
						checkedMsgDtoList.add(messageDto);
					}else{
						checkedMsgDtoList.remove(messageDto);
					}
				}
			});
			
			final MessageDto messageDto1 = (MessageDto) msgMapList.get(position);
			name.setText(messageDto1.getReceiverName());
			time.setText(FriendlyTimeUtils.friendlyTimeForMsg(messageDto1.getSendTime()));
			content.setText(messageDto1.getRealContent());
			// The picture and voice icons appear only for MULTI homework rows, and each one only
			// when its URL is not empty.
			if(messageDto1.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()){
				if(!Validators.isEmpty(messageDto1.getVoiceUrl())){
					voiceImg.setVisibility(View.VISIBLE);
				}
				if(!Validators.isEmpty(messageDto1.getPicsUrl())){
					picImg.setVisibility(View.VISIBLE);
				}
			}else{
				voiceImg.setVisibility(View.GONE);
				picImg.setVisibility(View.GONE);
			}
			//最后一条 后面没线
			if(position == getCount()-1){
				// With 5 rows, position 4 is the last row and gets no divider.
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
			
			info_itemview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohSentMsgActivity.this, MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					MessageDto dto = (MessageDto) msgMapList.get(position);
					intent.putExtra("data",dto);
					intent.putExtra("msgs.type",0);
					
					//先容错再跳转
					if(!Validators.isEmpty(dto.getPicsUrl()) && Validators.isEmpty(dto.getImageUrlPre())){
						ToastUtils.displayTextShort(EtohSentMsgActivity.this, "图片地址错误，请重试");
					}else{
						startActivityForResult(intent, 1);
					}
					
					int moduleId = 0;
					// Module ids are looked up by message type; types 1 and 11 share a key, and
					// types 12 and 13 share a key. A moduleId still 0 means no id was cached, so
					// nothing is recorded.
					switch (dto.getMsgType()) {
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
						if (CacheUtils.hasModuleCache("成绩查询")) {
							moduleId = (Integer) CacheUtils
									.getModuleCache("成绩查询");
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
					if (moduleId != 0) {
						ModuleMiningModel.instance(context).addMpModuleMining(
								moduleId, loginedUser);
					}
				}
			});
			
			info_itemview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					LogUtils.debug("删除：" + position);
					AlertDialogUtils.displayAlert4Choice(EtohSentMsgActivity.this, "提示", "确定删除？", "确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The row is removed locally at once; this code does not check the
							// result of the removeSentboxMsg call.
							MessageDto remove = msgMapList.remove(position);
							SzxyHttpUtils.removeSentboxMsg(remove
									.getMessageId(), getLoginedUser());
							msgListAdapter.notifyDataSetChanged();
						}
					}, "取消", null);
					// Returning true consumes the long press, so the row's normal click handling
					// does not run after the dialog opens.
					return true;
			
				}
			});
		
			int msgType = messageDto.getMsgType();
			if (msgType == MessageType.NOTICE.getValue()) {
				img.setBackgroundResource(R.drawable.icon_moretools_ftz);
			} else if (msgType == MessageType.MESSAGE.getValue()) {
				img.setBackgroundResource(R.drawable.icon_moretools_tsly);
			} else if (msgType == MessageType.EXAM.getValue()) {
				img.setBackgroundResource(R.drawable.icon_moretools_fcj);
			} else if (msgType == MessageType.TOPARENTMESSAGE.getValue()) {
				img.setBackgroundResource(R.drawable.icon_moretools_rcbx);
			}else{
				img.setBackgroundResource(R.drawable.icon_moretools_tsly);
			}
			
			// For teachers this replaces the long-click listener set above, because a view keeps
			// only one. Teachers get a chooser whose delete item is index 0. In the HOMEWORK
			// category a forward item is added at index 1.
			if(getLoginedUser().isTeacher()){
				info_itemview.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						List<String> items = new ArrayList<String>();

						items.add("删除");
						if (messageType == MessageType.HOMEWORK.getValue()) {
							items.add("转发");
						}

						ChooseDialog.Builder customBuilder = new ChooseDialog.
								Builder(EtohSentMsgActivity.this);
						customBuilder.setItems(items, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									MessageDto remove = msgMapList.remove(position);
									SzxyHttpUtils.removeSentboxMsg(remove.getMessageId(),getLoginedUser());
									msgListAdapter.notifyDataSetChanged();
									break;
								case 1://转发
									// The message id goes to AddressBookActivity as msgDetailId
									// with the forward flags, so the address book runs in
									// forwarding mode.
									String msgDetailId = ((MessageDto) msgMapList.get(position)).getMessageId();
									Intent intent = new Intent();
									intent.putExtra("msgDetailId", msgDetailId);
									intent.putExtra("isForward", true);
									intent.putExtra("forwardType", "" + UserType.TEACHER.getValue());
									intent.setClass(context, AddressBookActivity.class);
									startActivity(intent);
									break;
								}
							}
						});
						Dialog dialog = customBuilder.create();
						dialog.show();
						// The width is set after show(), when the dialog window exists, to 600
						// converted by DisplayUtils.getRealPx.
						WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
						params.width = DisplayUtils.getRealPx(EtohSentMsgActivity.this, 600); 
						dialog.getWindow().setAttributes(params); 
						return true;
					}
				});
			}
			
			return info_itemview;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The detail screen returns result code 1 with the message in "data" to ask for deletion.
		// The removal call is sent, and if the list becomes empty the placeholder is shown instead
		// of the list.
		if(requestCode == 1 && resultCode == 1){//删除消息
			MessageDto msgDto = (MessageDto) intent.getSerializableExtra("data");
			SzxyHttpUtils.removeSentboxMsg(msgDto.getMessageId(),getLoginedUser());
			removeData(msgDto, true);
		}
	}
	
	private View.OnClickListener deleteLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With nothing checked, a toast asks the user to select messages and no dialog opens.
			if(checkedMsgDtoList.size()==0){
				ToastUtils.displayTextShort(EtohSentMsgActivity.this, "请选择要删除的消息");
				return;
			}
			CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(EtohSentMsgActivity.this, R.style.dialog, "确定要删除选中的消息吗？",
					"确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除
							StringBuilder sb = new StringBuilder();
							// Checked ids are joined with commas for one RemoveSentMessagesTask;
							// the ids a, b and c become "a,b,c".
							for (MessageDto dto : checkedMsgDtoList) {
								if (sb.length() == 0) {
									sb.append(dto.getMessageId());
								} else {
									sb.append("," + dto.getMessageId());
								}
							}
							RemoveSentMessagesTask task = new RemoveSentMessagesTask(
									EtohSentMsgActivity.this, true,
									sb.toString());
							// 成功
							task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								public void successCallback(Result result) {
									ToastUtils.displayTextShort(
											EtohSentMsgActivity.this,
											result.getMessage());
									//checkedMsgDtoList中保存了多条要删除的信息,循环删除
									for (MessageDto dto : checkedMsgDtoList) {
										removeData(dto, false);
									}
									checkedMsgDtoList.clear();
									returnBtn.setBackgroundResource(R.drawable.back_btn);
									returnBtn.setText("");
									rightBtn.setText("选择");
									isShowAllSeclect = false;
									isCancelAllSelect = false;
									btnRefresh.setVisibility(View.GONE);
									timeShow.setVisibility(View.VISIBLE);
									btnEdit.setVisibility(View.VISIBLE);
									btnDetele.setVisibility(View.GONE);
									bottomLayout.setClickable(false);
									bottomLayout.setVisibility(btnEdit.hasOnClickListeners() ? View.VISIBLE : View.GONE);
									msgListAdapter.notifyDataSetChanged();
									//若删除后信息为空，则自动更新列表，查看是否有新信息
									if (msgMapList.size() == 0) {
										// The reload is posted to the handler, so it starts after
										// this callback has returned, from page 1 as a head load.
										handler.post(new Runnable() {
											@Override
											public void run() {
												pageIndex = 1;
												updateMsgList(true,false);
											}
										});
									}
								}
							});
							// 失败
							task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								// On failure the list and the selection are left as they were, so
								// the user can confirm the delete again.
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(
											EtohSentMsgActivity.this,
											result.getMessage());
								}
							});
							task.execute(new Params(getLoginedUser()));
						}
					},
					"取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog.show();
			
		}
	
	};
	
	/**
	 * Removes every row whose messageId equals dto's, through the iterator so the list can change
	 * during the loop. With isRefreshButtonVisible true and an empty result, the list is hidden
	 * and noMsgLayout shown instead of a redraw; otherwise the adapter is just redrawn.
	 */
	private void removeData(MessageDto dto, boolean isRefreshButtonVisible) {
		Iterator<MessageDto> iterator = msgMapList.iterator();
		while (iterator.hasNext()) {
			MessageDto msgDto = iterator.next();
			if (msgDto.getMessageId().equals(dto.getMessageId())) {
				iterator.remove();
			}
		}

		if (isRefreshButtonVisible) {
			if (msgMapList.size() > 0) {// 若删除后信息不为空，则列表刷新
				msgListAdapter.notifyDataSetChanged();
			} else {// 若删除后信息为空，则显示暂无消息
				contentArea.setVisibility(View.GONE);
				noMsgLayout.setVisibility(View.VISIBLE);
			}
		} else {
			msgListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
