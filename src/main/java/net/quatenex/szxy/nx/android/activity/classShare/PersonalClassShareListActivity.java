/*
 * Shows a pull-to-refresh list of class-share posts for one user. That user is the one in the
 * ClassShare intent extra, or the logged-in user when no extra is given. initTitle reads the extra
 * into share, and initWidgets and updatePersonalClassShareList depend on it.
 * updatePersonalClassShareList runs PersonalClassMsgTask either to replace the list (PAGE_DOWN,
 * from pull-down, startup and onResume) or to append to it (PAGE_UP, from scrolling to the
 * bottom). The static isLoadMore flag stops scroll-triggered loading once a page comes back empty.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.PersonalClassShareAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.PersonalClassMsgTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class PersonalClassShareListActivity extends TitleBaseActivity{
	
	@InjectView(R.id.contentList)
	private PullToRefreshListView personalClassShareListView;
	
	private View pull2refresh_footer;  //上拉加载显示内容的view
	private TextView pull2refresh_footer_textview; //上拉加载文字显示
	private ProgressBar pull2refresh_footer_progress; //上拉加载进度条
	
	private PersonalClassShareAdapter personalClassShareAdapter;
	
	public String isDelete = "false";
	
	/**
	 * Intent extra key under which a ClassShare is passed; its user decides whose posts and which
	 * title are shown.
	 */
	public static String PERSONAL_USER_SHARE = "personal.user.share";
	
	private ClassShare share;
	
	/**
	 * Being static, the flag is shared by every instance of this screen, which is why initWidgets
	 * sets it back to true.
	 */
	private static boolean isLoadMore = true; //当为true的时候，再往下滑动的时候就会刷新列表获取更多的记录数
	
	/**
	 * The same list object is handed to the adapter and to each task, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private final List<MyDayClassShare> allPersonalClassShareList = new ArrayList<MyDayClassShare>(); //所有的班级消息列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_auto_list);
		initWidgets();
	}
	@Override
	protected TitleBarWraper initTitle() {
		share = (ClassShare)this.getIntent().getSerializableExtra(PERSONAL_USER_SHARE);
		String titleText = "";
		// Only a share whose trimmed userId differs from the logged-in user's counts as another
		// user's page; a null share or a matching id falls to the else branch.
		if(share !=null && !share.getUserId().trim().equals(getLoginedUser().getUserId())){
			titleText = share.getRealName();
			// The right button opens the message list, so it is hidden on another user's page.
			this.rightBtn.setVisibility(View.GONE);
		}else{
			titleText = "我的主页";
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_msg_title);
		}
		return new TitleBarWraper(titleText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击回退，关闭掉自己
						PersonalClassShareListActivity.this.finish();
						PersonalClassShareListActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					}}, "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(PersonalClassShareListActivity.this, NewClassMsgListActivity.class);
				intent.putExtra(NewClassMsgListActivity.SHARE_MSG_ISNEW, "0");
				startActivity(intent);
				PersonalClassShareListActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
	}
	@SuppressLint("InflateParams")
	private void initWidgets(){
		// Resets a value that an earlier instance may have left false after reaching the end.
		isLoadMore = true;
		pull2refresh_footer = LayoutInflater.from(PersonalClassShareListActivity.this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		// The footer is added before setAdapter, and the scroll code below toggles it to show
		// load-more progress.
		personalClassShareListView.addFooterView(pull2refresh_footer);
		
		this.personalClassShareListView.setDividerHeight(0);
		
		// The adapter reads share, so initTitle must have set it before this call.
		personalClassShareAdapter = new PersonalClassShareAdapter(PersonalClassShareListActivity.this,getLoginedUser(),allPersonalClassShareList,share);
		personalClassShareListView.setAdapter(personalClassShareAdapter);
		
		updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),PersonalClassShareListActivity.this);
		
		personalClassShareListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),PersonalClassShareListActivity.this);
			}
		});
		//设置监听及事件
		personalClassShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean toLoadMore = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				personalClassShareListView.onScrollStateChanged(view, scrollState);
				if(isLoadMore == false){
					return;
				}
				// When the gesture stops, the list must be at the last row and longer than the
				// visible rows. For example, with 12 rows, a last visible position of 11 and 8
				// visible items, a page-up load starts.
				toLoadMore = false;
				//滑动停止在底部的时候，就要加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 
						&& personalClassShareListView.getVisibleItemCount()!=view.getCount()) {
					if(pull2refresh_footer.getVisibility() != View.VISIBLE){
						pull2refresh_footer.setVisibility(View.VISIBLE);
					}
					toLoadMore = true;
				}
				if(toLoadMore){
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					updatePersonalClassShareList(EventTypeEnum.PAGE_UP.getValue(),PersonalClassShareListActivity.this);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				personalClassShareListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen, there is nothing more to scroll to, so the footer
				// is hidden.
				if(visibleItemCount == totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	
	/**
	 * 获取该用户的班级分享列表
	 */
	private void updatePersonalClassShareList(final int eventType,Context context){
		Params params = new Params(this.loginedUser);
		String tagUserId = "";
		// A null share means the screen shows the logged-in user's own posts.
		if(share==null){
			tagUserId = this.getLoginedUser().getUserId();
		}else{
			tagUserId = share.getUserId();
		}
		// Shows the stored list before a refresh task returns. It is read for tagUserId.
		if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
			List<MyDayClassShare> myClassShareList = ClassShareModel.instance(this).getMyClassShareList(tagUserId);
			personalClassShareAdapter.notifyDataSetChanged(myClassShareList);
		}
		// The task gets the live list and the event type; the callbacks below decide whether its
		// result replaces or extends that list.
		PersonalClassMsgTask task = new PersonalClassMsgTask(PersonalClassShareListActivity.this, tagUserId, allPersonalClassShareList, eventType,false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				List<MyDayClassShare> newData = (List<MyDayClassShare>) result.getObject();
				// A refresh replaces the whole list with the first page and allows load-more
				// again.
				if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
					allPersonalClassShareList.clear();
					allPersonalClassShareList.addAll(newData);
					personalClassShareListView.onRefreshComplete("最新更新"+DateUtils.date2StringBySecond(new Date()));
					// Turns scroll-triggered page-up loading back on, even if an earlier page-up
					// had come back empty.
					isLoadMore = true;
				}else if(eventType==EventTypeEnum.PAGE_UP.getValue()){
					//异步任务返回的数据为空，则代表是没有更多数据了
					if(newData.size()==0){
						pull2refresh_footer_textview.setText("没有更多记录啦");
						isLoadMore = false;
					}else{
						allPersonalClassShareList.addAll(newData);
						pull2refresh_footer_textview.setText("下滑加载更多");
					}
					// The progress bar is hidden on both page-up outcomes, so the footer keeps
					// only its text.
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
				// Every successful result, whether refresh or append, ends by handing the shared
				// list back to the adapter.
				personalClassShareAdapter.notifyDataSetChanged(allPersonalClassShareList);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// On a failed refresh the adapter is attached again if missing, and the pull
				// header is closed so the list does not stay in its loading state.
				if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
					if (personalClassShareListView.getAdapter() == null) {
						personalClassShareListView.setAdapter(personalClassShareAdapter);
					}
					personalClassShareListView.onRefreshComplete();
				}else if(eventType==EventTypeEnum.PAGE_UP.getValue()){
					// On a failed page-up the footer goes back to its idle text, and isLoadMore is
					// left unchanged so the next scroll to the bottom retries.
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});
		task.execute(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the first page each time the screen returns to the front. On first launch this
		// follows the refresh already started in initWidgets, so two refresh tasks are started.
		updatePersonalClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),PersonalClassShareListActivity.this);
	}
}
