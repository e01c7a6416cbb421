/*
 * Shows a teacher's homework messages one class at a time, with pull-to-refresh and
 * scroll-to-load-more paging. initWidgits gets the class list from cache or from
 * GetTeacherClassTask, and getTab turns it into tabs. Selecting a tab, or having only one class,
 * sets classId and calls updateMsgList from page 1. updateMsgList runs GetHomeworkByClassTask and
 * either replaces messageList (fromHead) or appends to it. pageIndex is shared by the refresh
 * listener, the scroll listener and those callbacks. Returning after sending homework, or a child
 * screen reporting a deleted message, reloads the current class.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.HomeworkInboxAdapter;
import net.quatenex.szxy.nx.android.asynctask.classPhoto.GetTeacherClassTask;
import net.quatenex.szxy.nx.android.asynctask.message.GetHomeworkByClassTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.HomeworkSendTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;

public class ClassHomeworkActivity extends TitleBaseActivity {
	
	@InjectParamThis(ProgressDialog.class)
	private ProgressDialog progressDlg;
	@InjectView(R.id.classTabs)
	private LinearLayout classTabs;
	@InjectView(R.id.homeworkListView)
	private PullToRefreshListView homeworkListView;
	@InjectView(R.id.nullImage)
	private ImageView nullImage;
	@InjectView(R.id.sendClassHwBtn)
	private Button sendClassHwBtn;
	private HomeworkInboxAdapter adapter;	
	/**
	 * Backing list given to the adapter. Refreshes clear and refill it in place rather than
	 * replacing the reference.
	 */
	private List<MessageDto> messageList = new ArrayList<MessageDto>();
	/**
	 * Tab title views in the same order as the class list, so setSelector can index both with the
	 * same i.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Empty until a class is chosen; every load requests the currently selected class.
	 */
	private String classId = "";
	/**
	 * Page to request next. 1 means from the start, and -1 is treated by the scroll listener as no
	 * further pages. After each successful non-empty load it takes the first item's
	 * getShowPageIndex.
	 */
	private int pageIndex = 1;
	/**
	 * Set when the send button opens SendMultiHomeworkActivity, so that onResume reloads once on
	 * return and then clears it.
	 */
	private boolean isSendHomework = false;
	
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_homework_manager);
		initWidgits();
	}
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("班级作业", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "我的分享", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClassHomeworkActivity.this, MyHomeworkShareActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left) ;
			}
		});
	}

	private void initWidgits() {
		sendClassHwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSendHomework = true;
				Intent intent = new Intent();
				intent.setClass(ClassHomeworkActivity.this, SendMultiHomeworkActivity.class);
				intent.putExtra("homeworkType", HomeworkSendTypeEnum.TOCLASS.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left) ;
			}
		});		
		adapter = new HomeworkInboxAdapter(this, messageList, getLoginedUser(), false);
		homeworkListView.setAdapter(adapter);		
		// Classes are cached per account under "homework.class" plus the accountId. On a miss they
		// are fetched, cached and turned into tabs; otherwise the tabs are built at once.
		List<Clazz> classList = (List<Clazz>) CacheUtils.getObjectFromCache("homework.class" + getLoginedUser().getAccountId());
		if (Validators.isEmpty(classList)) {
			GetTeacherClassTask getClassTask = new GetTeacherClassTask(this, false);
			getClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {					
				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Result result) {
					List<Clazz> list = (List<Clazz>)result.getObject();
					CacheUtils.setObjectToCache("homework.class" + getLoginedUser().getAccountId(), list);
					getTab(list);
				}
			});			
			Params params = new Params(getLoginedUser());
			getClassTask.execute(params);
		} else {
				getTab(classList);
		 }
		// The footer shows load-more progress. It is added only when the list has no footer, so it
		// is never added twice.
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		// 添加到底部
		if (homeworkListView.getFooterViewsCount() == 0) {
			homeworkListView.addFooterView(pull2refresh_footer);
		}		
		// 设置不分割
		homeworkListView.setDividerHeight(0);		
		// 设置Pull刷新接口回调
		homeworkListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down always restarts from page 1 of the current class.
				pageIndex = 1;
				updateMsgList(true,classId);
			}
		});
		homeworkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				homeworkListView.onScrollStateChanged(view, scrollState);
				boolean needLoadMore = false;
				// Load more only when scrolling stops with the last row visible and the rows do
				// not all fit on screen. If every row already fits, there is nothing more to
				// scroll to.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (homeworkListView.getVisibleItemCount() == view.getCount()) {
							needLoadMore = false;
						} else {
							needLoadMore = true;
							if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
								pull2refresh_footer.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (needLoadMore) {
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					// A pageIndex of -1 hides the footer and shows a toast instead of loading.
					// Otherwise the page advances, e.g. 2 becomes 3, and that page is fetched; the
					// fail callback undoes the step.
					if (pageIndex == -1) {
						pull2refresh_footer.setVisibility(View.GONE);
						ToastUtils.displayTextShort(ClassHomeworkActivity.this, "没有更多记录啦");
					} else {
						pageIndex++;
						updateMsgList(false, classId);
					}
				}	
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				homeworkListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen the footer is made invisible but keeps its space.
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * fromHead true replaces the list and scrolls back to the top; false appends the fetched page
	 * below the current rows.
	 */
	private void updateMsgList(final boolean fromHead,String classId) {
		Params params = new Params(getLoginedUser());
		GetHomeworkByClassTask getMsgListTask = new GetHomeworkByClassTask(this, true, classId, pageIndex, 1);
		getMsgListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				List<MessageDto> newList = (List<MessageDto>)result.getObject();
				if (fromHead) {
					messageList.clear();
					messageList.addAll(newList);
					// An empty first page hides the list and shows nullImage in its place.
					if (newList.size() == 0) {
						homeworkListView.setVisibility(View.GONE);
						nullImage.setVisibility(View.VISIBLE);
					} else {
						nullImage.setVisibility(View.GONE);
				        homeworkListView.setVisibility(View.VISIBLE);
						homeworkListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
						// The page index carried by the first returned item becomes the next
						// pageIndex.
						pageIndex = newList.get(0).getShowPageIndex();
						adapter.notifyDataSetChanged(messageList);
						homeworkListView.setSelection(0);
					}
				} else {
					messageList.addAll(newList);
					// An empty extra page leaves pageIndex unchanged and only updates the footer
					// text.
					if (newList.size() == 0) {
						pull2refresh_footer_textview.setText("没有更多记录啦");
					} else {
						pull2refresh_footer_textview.setText("上滑加载更多");
						pageIndex = newList.get(0).getShowPageIndex();
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
					adapter.notifyDataSetChanged(messageList);
				}
			}
		});
		getMsgListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(ClassHomeworkActivity.this, "请稍后重试");
				if (fromHead) {
					homeworkListView.onRefreshComplete("请稍后重试");
				} else {
					// Undo the increment made before the load, e.g. 3 goes back to 2, so the same
					// page is requested next time.
					pageIndex--;
					pull2refresh_footer_textview.setText("上滑加载更多");
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
			}
		});
		getMsgListTask.execute(params);
	}
	
	/**
	 * With more than one class, it builds a tab per class and selects the first, which loads it.
	 * With no class, it shows a toast and closes the screen. With exactly one class, it skips the
	 * tabs and loads that class directly.
	 */
	private void getTab(List<Clazz> classList) {
		classTabs.removeAllViews();
		textViews.clear();
		if (classList.size() > 1) {
			for (int i = 0; i < classList.size(); i++) {
				final Clazz clazz = classList.get(i);
				LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
				TextView title = ((TextView) item.findViewById(R.id.tabTextView));
				title.setText(clazz.getName());
				final int id = i;
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setSelector(id, classList);
					}
				});
				classTabs.addView(item);
				textViews.add(title);
			}
			setSelector(0, classList);
		} else if (classList.size() == 0) {
			ToastUtils.displayTextShort(this, "无关联班级，暂时无法使用");
			finish();
		} else {
			classId = classList.get(0).getId();
			pageIndex = 1;
			updateMsgList(true,classId);
		}
	}

	/**
	 * Highlights tab id, resets the others, and starts a fresh load for the selected class only.
	 * An id outside the list resets every tab and loads nothing.
	 */
	public void setSelector(int id, List<Clazz> list) {
		for (int i = 0; i < list.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
				classId  = list.get(i).getId();
				pageIndex = 1;
				updateMsgList(true,classId);
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result code 1 carries a message_id, which is deleted via
		// SzxyHttpUtils and removed from the list.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				String messageId = data.getStringExtra("message_id");
                SzxyHttpUtils.removeSentboxMsg(messageId,getLoginedUser());
				removeData(messageId, true);
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * Removes every entry with that id. If the list ends up empty, it reloads page 1 so the server
     * decides between remaining messages and the empty state.
     */
    private void removeData(String messageId, boolean changeCache) {
        Iterator<MessageDto> iterator = messageList.iterator();
        while (iterator.hasNext()) {
        	MessageDto next = iterator.next();
            if (next.getMessageId().equals(messageId)) {
                iterator.remove();
            }
        }
        if(messageList.size()>0){
			adapter.notifyDataSetChanged();
		} else {
			pageIndex = 1;
			updateMsgList(true,classId);
		}
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only after sending homework, not on every resume, so the initial load started
		// from getTab is not repeated.
		if (isSendHomework) {
			pageIndex = 1;
			updateMsgList(true,classId);
			isSendHomework = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
