/*
 * Shows the class-circle feed in a pull-to-refresh list, backed by a per-user local cache and
 * refreshed from the server through ClassCircleShareTask. Each resume shows the cached shares for
 * the logged-in user, and only an empty cache triggers an immediate server fetch. Pulling down
 * runs a PAGE_DOWN fetch that replaces both the list and the cache, while scrolling to the bottom
 * runs a PAGE_UP fetch that appends. The isLoadMore flag stops further PAGE_UP requests once a
 * page comes back empty. A new-count broadcast and host calls with command 3 also update the list,
 * and the MediaPlayer shared with the adapter is stopped on pause and released on destroy.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.ioc.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.classShare.ClassShareAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.ClassCircleShareTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;

public class Fragment4Circle extends BaseFragment{

	private View rootView;
	private Activity activity;
	
	@InjectView(R.id.imgEmail)
	private ImageView imgEmail;
	
	@InjectView(R.id.r3)
	private RelativeLayout r3;

	@InjectView(R.id.emoticonBtn)
	private Button emoticonBtn;
	
	@InjectView(R.id.toTextBtn)
	private Button toTextBtn;
	
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	
	@InjectView(R.id.addBtn)
	private Button addBtn;
	
	@InjectView(R.id.pressSpeakBtn)
	private Button pressSpeakBtn;
	
	@InjectView(R.id.contentList)
	private PullToRefreshListView classCircleListView;
	private ClassShareAdapter classShareAdapter;
	
	/**
	 * shareList holds the page most recently returned by a task, while allShareList accumulates
	 * every share shown and is what the adapter is told to display.
	 */
	private List<ClassShare> shareList = new ArrayList<ClassShare>();
	private List<ClassShare> allShareList = new ArrayList<ClassShare>();
	
	/**
	 * Static, so one value is shared by every instance of this fragment; true lets reaching the
	 * bottom of the list request another page.
	 */
	private static boolean isLoadMore = true;
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	
	/**
	 * One player per fragment instance, handed to the adapter; it is released in onDestroy and
	 * cannot be used after that.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	
	protected NewNumReceiver newNumReceiver = null;
	int newNumCount = 0;
	
	public List<ClassShare> localShareList = new ArrayList<ClassShare>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		activity = this.getActivity();

		newNumReceiver = new NewNumReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not just while its view exists.
		ReceiverUtils.registerReceiver(activity, newNumReceiver, "broadcast_new_num");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) {
	    
	    // The inflated view is kept when the view is recreated; a reused view must first be
	    // detached from its old parent, because Android lets a view have only one parent.
	    // Injection runs only on the first inflate.
	    if (rootView != null) {
	        ViewGroup parentView = (ViewGroup) rootView.getParent();
	        if (parentView != null) {
	            parentView.removeView(rootView);
	        }
	    } else {
	        rootView = inflater.inflate(R.layout.fragment_4_circle, container, false);
	        ViewUtils.inject(this, rootView);
	    }
	    
	    // Runs on every view creation, so each time a new adapter is built and the data is loaded
	    // again.
	    initWidigets();
		return rootView;
	}
	
	private void initWidigets() {
		isLoadMore = true;
		
		//请求新消息数
		new Thread() {
			@Override
			public void run() {
				MsgClient.getInstance().sendMessage(null, null, new FromClientGetNewNumMessage());
			}
		}.start();
		
		// The footer is inflated once and kept; the footer-count check stops a reused list from
		// getting a second copy.
		if(pull2refresh_footer == null) {
			pull2refresh_footer = LayoutInflater.from(activity).inflate(R.layout.pull2refresh_footer, null);
			pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
			pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		}
		if(classCircleListView.getFooterViewsCount() == 0) {
			classCircleListView.addFooterView(pull2refresh_footer);
		}
		
		//设置间隙为0
		classCircleListView.setDividerHeight(0);
		
		classShareAdapter = new ClassShareAdapter(activity, getLoginedUser(), allShareList, shareList, mediaPlayer);
		classCircleListView.setAdapter(classShareAdapter);
		
		getClassShareList(getLoginedUser(), activity);
		
		classCircleListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), activity);
			}
		});
		
		//滚动监听
		classCircleListView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				classCircleListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to scroll to, so the loading
				// footer stays hidden.
				if(visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				classCircleListView.onScrollStateChanged(view, scrollState);
				
				if(isLoadMore) {
			        boolean scrollEnd = false;
			        switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:
				        // Example: with getCount of 22, a last visible position of 21 means the
				        // final row is on screen; the second test skips lists whose visible count
				        // equals getCount.
				        if (view.getLastVisiblePosition() == (view.getCount() - 1) && classCircleListView.getVisibleItemCount() != view.getCount()) {
				            //说明滚动到底了，显示底部加载栏
				            scrollEnd = true;
				        	if(pull2refresh_footer.getVisibility() != View.VISIBLE) {
				        		pull2refresh_footer.setVisibility(View.VISIBLE);
				        	}
				        }
				        break;
					}
				
			        if (scrollEnd) {
			        	pull2refresh_footer_textview.setText("努力加载中");
			        	pull2refresh_footer_progress.setVisibility(View.VISIBLE);
			        	//加载更多
			        	updateClassShareList(EventTypeEnum.PAGE_UP.getValue(), activity);
			        }
				}
			}
		});
	}

	private void getClassShareList(LoginedUser loginedUser, Activity activity) {
		// This replaces the field with the list read from the cache, so later clears and appends
		// in the task callbacks act on this list, and it is this list that notifyDataSetChanged
		// hands to the adapter.
		allShareList = ClassShareModel.instance(activity).getClassShare(loginedUser.getUserId());
		//显示之前先显示之前的缓存数据
		//如果没有数据，那么立即获取,否则，先缓存后更新
		if(allShareList.size() == 0) {
			updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), activity);
		}
		else {
			classShareAdapter.notifyDataSetChanged(allShareList);
		}
	}
	
	private void updateClassShareList(final int eventType, final Context context) {
		Params params = new Params(getLoginedUser());
		
		// Three callbacks cover success, failure and a null result; each branches on eventType, so
		// a pull-down ends the refresh header and a page-up resets the footer.
		ClassCircleShareTask classCircleShareTask = new ClassCircleShareTask(context, false, eventType, allShareList);
		classCircleShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
			@Override
			public void successCallback(Result result) {
				shareList = (List<ClassShare>)result.getObject();
				//如果没有最新动态,则不显示用户邮件图标
				if (shareList.size() == 0 && allShareList.size() == 0) {
					imgEmail.setVisibility(View.INVISIBLE);
				}
				// On PAGE_DOWN the user's cache is cleared before the batch add, so afterwards it
				// holds exactly the newly fetched first page.
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					allShareList.clear();
					allShareList.addAll(shareList);
					
					//再把localSql缓存起来
					ClassShareModel.instance(context).removeAllClassShareByUserId(getLoginedUser().getUserId());
					ClassShareModel.instance(context).addBatchShare(getLoginedUser(), allShareList);
					
					classCircleListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
					isLoadMore = true;
				}
				else if(eventType == EventTypeEnum.PAGE_UP.getValue()) {
					// An empty PAGE_UP page means no more records; setting isLoadMore to false
					// stops the scroll listener asking for more until a successful pull-down or
					// initWidigets sets it back to true.
					if(shareList.size() == 0) {
						pull2refresh_footer_textview.setText("没有更多记录啦");
						isLoadMore = false;
					}
					else {
						// Only the new page is added to the cache here, appended after the rows
						// already stored.
						allShareList.addAll(shareList);
						//更新缓存
						ClassShareModel.instance(context).addBatchShare(getLoginedUser(), shareList);
						pull2refresh_footer_textview.setText("下滑加载更多");
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
				
				//通知activity
				callActivity(1, new Object());
				//显示
				classShareAdapter.notifyDataSetChanged(allShareList);
			}
		});
		
		classCircleShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()){
					// If the list has no adapter, it is attached again before the refresh is
					// marked complete.
					if(classCircleListView.getAdapter() == null) {
						classCircleListView.setAdapter(classShareAdapter);	
					}
					classCircleListView.onRefreshComplete();
				}else if(eventType == EventTypeEnum.PAGE_UP.getValue()) {
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
				// Any failure, whatever the direction, hides the email icon and shows the message
				// carried in the result.
				imgEmail.setVisibility(View.INVISIBLE);
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});

		classCircleShareTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			@Override
			public void resultNullCallback() {
				if(eventType == EventTypeEnum.PAGE_DOWN.getValue()){
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					classCircleListView.onRefreshComplete();
				}else if(eventType == EventTypeEnum.PAGE_UP.getValue()) {
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});
		classCircleShareTask.execute(params);
	}

	/**
	 * The receiver is registered in onCreate, before initWidigets builds the adapter, so an
	 * adapter is made here if none exists yet. The count is shown at once, then a PAGE_DOWN fetch
	 * reloads the list.
	 */
	public void refreshClassShareList(int newNumCount){
		if(classShareAdapter == null) {
			classShareAdapter = new ClassShareAdapter(activity, this.getLoginedUser(), allShareList, shareList, mediaPlayer);
		}
		//同步更新,只是更新显示
		classShareAdapter.notifyDataSetChanged(newNumCount);

		//异步更新
		updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), activity);
	}
	
	@Override
	public void callByActivity(int command, Object... data) {
		super.callByActivity(command, data);
		
		//如果是添加一条新的广播
		if(3 ==  command) {
			if(data[0] != null) {
				ClassShare localShare = (ClassShare)data[0];
				//添加到classShareAdapter
				allShareList.add(0, localShare);
				classShareAdapter.notifyDataSetChanged(allShareList);
				
				//并添加的localSql
				ClassShareModel.instance(activity).addLocalShare(localShare);
			}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    ReceiverUtils.unregisterReceiver(activity, newNumReceiver);//注销
	    
		// Stop and reset run only while audio is playing; release always runs and frees the player
		// for good.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		mediaPlayer.release();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// Reloads from the cache on every resume, and an empty cache leads to a server fetch.
		getClassShareList(this.getLoginedUser(), activity);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
		// Pausing stops playback but keeps the player, so it can be used again after resume.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}
	
	class NewNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收取最新消息
			if (intent.getAction().equals("broadcast_new_num")) {
				// Bundle.getInt returns 0 when the new_num_count extra is absent, so a broadcast
				// without a count still refreshes with a count of zero.
				int newNumCount = intent.getExtras().getInt("new_num_count");
				refreshClassShareList(newNumCount);
			}
		}
	}
}
