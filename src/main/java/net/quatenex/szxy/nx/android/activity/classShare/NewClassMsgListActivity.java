/*
 * Lists the logged-in user's new class-share messages in a pull-to-refresh list and lets them
 * clear all of them. onCreate sets up the title bar, then initWidgets reads the isNew flag from
 * the intent, starts the first load through updateNewNums, and adds a loading footer and scroll
 * handling. updateNewNums runs GetNewClassMsgTask, and its callbacks end the refresh and switch
 * between a new list adapter and the empty layout. Pulling the list reruns the same load, and the
 * clear button runs ClearNewNumsTask after a confirmation.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.NewClassMsgListAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.ClearNewNumsTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.GetNewClassMsgTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class NewClassMsgListActivity extends BaseActivity{
	
	public String isDelete = "false";
	
	@InjectView(R.id.contentList)
	private PullToRefreshListView contentList;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	
	/** 新增消息类型 */
	public static String SHARE_MSG_ISNEW = "share.msg.isNew";
	
	/**
	 * Static, so all instances share it; initWidgets and each successful load set it to true, and
	 * while it is false the scroll listener does nothing after forwarding the event.
	 */
	private static boolean isLoadMore = true;
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	
	/**
	 * Overwritten in initWidgets by the extra, which is null when the caller didn't set it.
	 */
	String isNew = "0";
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private TextView rightBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		initTitle();
		initWidgets();
	}
	
	protected void initTitle() {
		title.setText("消息");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("清空");
		// On confirm, success hides the list and the clear button and shows the empty layout;
		// failure only shows a toast and leaves the list as it is.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonTwoBtnDialog(NewClassMsgListActivity.this, R.style.dialog,
						"确定清空所有消息？", "确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton){
								Params params = new Params(getLoginedUser());
								ClearNewNumsTask task = new ClearNewNumsTask(NewClassMsgListActivity.this,true);
								task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									
									@Override
									public void successCallback(Result result) {
										ToastUtils.displayTextShort(NewClassMsgListActivity.this, "清空成功");
										contentList.setVisibility(View.GONE);
										noMsgLayout.setVisibility(View.VISIBLE);
										rightBtn.setVisibility(View.GONE);
									}
								});
								task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									
									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(NewClassMsgListActivity.this, "清空失败");
									}
								});
								task.execute(params);
							} }, "取消", null).show();
			}
		});
	}
	
	private void initWidgets() {
		Intent intent = getIntent();
		isNew = intent.getStringExtra(SHARE_MSG_ISNEW);
		// Reset here because the static value may have been left over from an earlier instance.
		isLoadMore = true;
		updateNewNums(isNew);
		
		pull2refresh_footer = LayoutInflater.from(NewClassMsgListActivity.this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar)pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		// The footer is added only when the list has none, so reinitializing never stacks a second
		// one.
		if (contentList.getFooterViewsCount() == 0) {
			contentList.addFooterView(pull2refresh_footer);
		}
		contentList.setDividerHeight(0);
		
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Events go to the list's own handlers first, so pull-to-refresh keeps tracking
				// scrolls.
				contentList.onScrollStateChanged(view, scrollState);
				
				if(!isLoadMore) return;
				
				boolean isLoadNextPage = false;
				// A next page is shown as loading only when scrolling stops on the last item and
				// not every item fits on screen; with 5 items all visible, for example, the counts
				// match and nothing changes.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount()-1) {
					if(contentList.getVisibleItemCount() == view.getCount()) {
						// 说明没有数据
						isLoadNextPage = false;
					} else {
						isLoadNextPage = true;
						
						if(pull2refresh_footer.getVisibility() != View.VISIBLE) {
							pull2refresh_footer.setVisibility(View.VISIBLE);
						}
						
					}
				}
				
				if(isLoadNextPage) {
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				contentList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every item fits on screen, the footer is made invisible.
				if(visibleItemCount == totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
                updateNewNums(isNew);
			}
		});
	}

	/**
	 * The parameter hides the field of the same name; both callers pass that field.
	 */
	private void updateNewNums(String isNew){
		Params params = new Params(getLoginedUser());
		GetNewClassMsgTask task = new GetNewClassMsgTask(this,isNew,true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Result result) {
				// A null object is treated as no messages: the empty layout shows and the clear
				// button hides. This branch also calls onRefreshComplete.
				if(result.getObject()==null){
					contentList.onRefreshComplete("最新更新" +DateUtils.date2StringBySecond(new Date()));
					noMsgLayout.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.GONE);
				}else{
					// The view is looked up again if the injected field is null.
					if(contentList==null){
						contentList = (PullToRefreshListView)findViewById(R.id.contentList);
					}
					contentList.onRefreshComplete("最新更新" +DateUtils.date2StringBySecond(new Date()));
					isLoadMore = true;
					noMsgLayout.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
					List shareList = new ArrayList();
					
					// The result is read as an array holding the message list at index 0 and a map
					// at index 1; each successful load puts a new adapter on the list, replacing
					// the old one.
					Object[] objs = (Object[]) result.getObject();
					shareList = (List) objs[0];
					Map squareShareMap = (Map) objs[1];
					NewClassMsgListAdapter adapter = new NewClassMsgListAdapter(NewClassMsgListActivity.this, shareList, squareShareMap);
					contentList.setAdapter(adapter);
					
				}
				
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Result result) {
				// A failed load is shown the same way as an empty result: the refresh ends, the
				// empty layout shows and the clear button hides.
				contentList.onRefreshComplete("最新更新" +DateUtils.date2StringBySecond(new Date()));
				noMsgLayout.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			}
		});
		task.execute(params);
	}
	
}
