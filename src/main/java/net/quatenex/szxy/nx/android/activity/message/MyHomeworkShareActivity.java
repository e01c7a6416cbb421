/*
 * Shows the logged-in user's shared homework messages for one class at a time, as a list that can
 * be refreshed and that loads more pages as the user scrolls. The class list comes from a
 * per-account cache or from GetTeacherClassTask. getTab then either builds one tab per class or
 * picks the single class directly, and both paths call updateMsgList for page 1. Pull-to-refresh
 * reloads page 1, and scrolling to the bottom asks for page tempIndex + 1 until maxPageIndex is
 * passed. classId, tempIndex, maxPageIndex and messageList are shared between the listeners, the
 * task callbacks and onResume.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.message.HomeworkInboxAdapter;
import net.quatenex.szxy.nx.android.asynctask.classPhoto.GetTeacherClassTask;
import net.quatenex.szxy.nx.android.asynctask.message.GetSharedHwByClassTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class MyHomeworkShareActivity extends BaseActivity{
	/**
	 * The adapter holds this same list instance, so loads clear and refill it in place rather than
	 * replacing it.
	 */
	private List<MessageDto> messageList = new ArrayList<MessageDto>();
	@InjectView(R.id.classTabs)
	private LinearLayout classTabs;
	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;
	@InjectView(R.id.homeworkListView)
	private PullToRefreshListView homeworkListView;
	@InjectView(R.id.nullImage)
	private ImageView nullImage; 
	private HomeworkInboxAdapter adapter;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Id of the class whose messages are shown. It stays empty until getTab or setSelector sets
	 * it.
	 */
	private String classId="";
	/**
	 * Page count taken from the first message of the latest non-empty page. It is zero before any
	 * load, so a load-more attempt then only shows the no-more toast.
	 */
	private int maxPageIndex;
	/**
	 * Used by refresh and load-more. updateMsgList has a parameter with the same name that hides
	 * this field inside it.
	 */
	private int pageIndex = 1;
	/**
	 * Last page requested. The fail callback lowers it by one so that the next scroll asks for the
	 * same page again.
	 */
	private int tempIndex;
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_homework_share);
		initWidgits();
	}
	
	private void initWidgits(){
		title.setText("我的分享");
		rightBtn.setVisibility(View.GONE);
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPress();
			}
		});
		adapter = new HomeworkInboxAdapter(MyHomeworkShareActivity.this, messageList,getLoginedUser(),true);
		homeworkListView.setAdapter(adapter);
		
		// The class list is cached under a key built from the account id, so later openings skip
		// the network task.
		List<Clazz> classList = (List<Clazz>) CacheUtils.getObjectFromCache("homework.class"+getLoginedUser().getAccountId());
		if (Validators.isEmpty(classList)) {
			GetTeacherClassTask task = 
					new GetTeacherClassTask(MyHomeworkShareActivity.this, false);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
				@Override
				public void successCallback(Result result) {
					@SuppressWarnings("unchecked")
					List<Clazz> classList = (List<Clazz>) result.getObject();
					// The fetched list is stored under the same key that the cache lookup above
					// reads.
					CacheUtils.setObjectToCache("homework.class"+getLoginedUser().getAccountId(),classList);
					getTab(classList);
				}			
			});
			task.execute(new Params(getLoginedUser()));
		}else{
			getTab(classList);
		}
		
		pull2refresh_footer = LayoutInflater.from(MyHomeworkShareActivity.this).inflate(
				R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_progressbar);
		// Guards against adding a second footer to the list.
		if (homeworkListView.getFooterViewsCount() == 0) {
			homeworkListView.addFooterView(pull2refresh_footer);
		}
		
		homeworkListView.setDividerHeight(0);
		// The adapter is set again after the footer is added, so the list wraps it together with
		// the footer. On older Android versions, a footer added after setAdapter is not shown.
		homeworkListView.setAdapter(adapter);
		
		homeworkListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				updateMsgList(classId,pageIndex);
			}
		});
		homeworkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The events are forwarded so that the pull-to-refresh view keeps getting the
				// scroll state it tracks.
				homeworkListView.onScrollStateChanged(view, scrollState);
				boolean flag = false;
				// More is loaded only when scrolling has stopped on the last row and the rows do
				// not all fit on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 如果SHOW的可视行还是等于所有行数，则不需要加载更多
					if (homeworkListView.getVisibleItemCount() == view.getCount()) {
						flag = false;
					} else {
						flag = true;
						if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
							pull2refresh_footer.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if (flag) {
					// Example: after pages 1 and 2 load, tempIndex is 2 and page 3 is requested.
					// If maxPageIndex is 2, only the toast is shown.
					pageIndex = tempIndex + 1;
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					if (pageIndex > maxPageIndex) {
						pull2refresh_footer.setVisibility(View.VISIBLE) ;
						ToastUtils.displayTextShort(MyHomeworkShareActivity.this,"没有更多记录啦") ;
					}else{
						updateMsgList(classId,pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				homeworkListView.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
				//所有行都可见时隐藏加载更多的页脚
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	
	private void updateMsgList(String classId,final int pageIndex){
		// Records the requested page before the task runs, so load-more counts on from the last
		// request.
		tempIndex= pageIndex;
		Params loginedUser = new Params(getLoginedUser());
		GetSharedHwByClassTask task = new GetSharedHwByClassTask(MyHomeworkShareActivity.this,true,classId,pageIndex,"");
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				@SuppressWarnings("unchecked")
				List<MessageDto> messages = (List<MessageDto>) result.getObject();
				if (pageIndex == 1) { // 重新刷新
					// An empty first page hides the list and shows the empty image. messageList
					// and maxPageIndex keep their previous values.
					if (messages.size() == 0) {
						homeworkListView.setVisibility(View.GONE);
						nullImage.setVisibility(View.VISIBLE);
					} else {
						nullImage.setVisibility(View.GONE);
						homeworkListView.setVisibility(View.VISIBLE);
						messageList.clear();
						messageList.addAll(messages);
						homeworkListView.onRefreshComplete("最新更新"
								+ DateUtils.date2StringBySecond(new Date()));
						// Every message is assumed to carry the total page count, so the first one
						// is read.
						MyHomeworkShareActivity.this.maxPageIndex = messages.get(0).getMaxPagesize();
						adapter.notifyDataSetChanged(messageList);
						homeworkListView.setSelection(0);
					}
				} else {
					// Later pages are appended. An empty page only switches the footer text to the
					// no-more message.
					messageList.addAll(messages);
					if (messages.size() == 0) {
						pull2refresh_footer_textview.setText("没有更多记录啦");
					} else {
						MyHomeworkShareActivity.this.maxPageIndex = messages.get(0).getMaxPagesize();
						pull2refresh_footer_textview.setText("下滑加载更多");
						MyHomeworkShareActivity.this.maxPageIndex = messages.get(0).getMaxPagesize();
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
					adapter.notifyDataSetChanged(messageList);
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(MyHomeworkShareActivity.this, "请稍后重试");
				// A failed page 1 just ends the refresh indicator, and the shown list stays as it
				// was.
				if (pageIndex == 1) {
					homeworkListView.onRefreshComplete("最新更新"
							+ DateUtils.date2StringBySecond(new Date()));
				} else {
					// Example: the request for page 3 fails, tempIndex drops back to 2, and the
					// next scroll requests page 3 again.
					tempIndex = pageIndex - 1;
					pull2refresh_footer_textview.setText("下滑加载更多");
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
			}
		});
		task.execute(new Params[] { loginedUser });
	}
	
	
	
	
	
	
	//根据班级数量创建班级标签栏
	private void getTab(final List<Clazz> classList) {
		classTabs.removeAllViews();
		textViews.clear();
		// With several classes a tab is built per class and the first one is selected, which loads
		// its page 1. A single class is loaded directly, and an empty list loads nothing.
		if (classList.size() > 1) {//如果多余一个班级 ，创建标签栏
			// Builds one tab per class in list order, so the index of each entry in textViews
			// matches its index in classList.
			for (int i = 0; i < classList.size(); i++) {
				Clazz curClass = classList.get(i);
				
				LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
				TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tabTextView);
				tabTextView.setText(curClass.getName());
				// The index is copied into a final local so the click listener keeps its own tab's
				// value.
				final int tabIndex = i;
				tabLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelector(tabIndex,classList);
					}
				});
				classTabs.addView(tabLayout);
				textViews.add(tabTextView);
			}
			// Selects the first tab, which also loads page 1 of that class.
			setSelector(0,classList);
		}else if (classList.size() == 1) {//如果只有一个班级，不创建标签栏
			classId = classList.get(0).getId();
			updateMsgList(classId,1);
		}
	}
	
	/**
	 * 重新选择班级后重新加载
	 * @param curIndex
	 */
	public void setSelector(int curIndex,List<Clazz> classList) {
		// Highlights the chosen tab and resets the others. Only the chosen index sets classId and
		// loads page 1, so an index outside the list loads nothing.
		for (int i = 0; i < classList.size(); i++) {
			if (curIndex == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				textViews.get(i).setTextColor(this.getResources().getColor(R.color.color_tab_text_sel));
				classId = classList.get(i).getId();
				updateMsgList(classId,1);
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
				textViews.get(i).setTextColor(this.getResources().getColor(R.color.color_light_black1));
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate. At that point classId can still be empty while
		// the class task is running.
		pageIndex=1;
		updateMsgList(classId,pageIndex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
