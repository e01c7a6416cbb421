/*
 * Runs the class circle feed: a pull-to-refresh list of ClassShare items, backed by the local
 * ClassShareModel store and by ClassCircleShareTask on the server. Pulling down (PAGE_DOWN)
 * replaces allShareList and the user's stored shares, and scrolling to the bottom while idle
 * (PAGE_UP) appends the next batch. onResume registers a receiver for "broadcast_new_num", asks
 * the server for the new-item count, and then loads the list. It loads when a just-posted
 * localShare extra arrives, or when the last refresh time cached per account is missing or more
 * than 10 minutes old. The right title button opens a dialog that leads to text posting or to
 * video recording, and a recorded video is passed on to ClassCircleVideoEditActivity.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.tools.RecorderVideoActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.ClassShareAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.ClassCircleShareTask;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.ActivityUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;

/**
 * 班圈Activity
 */

public class ClassCircleActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.r3)
	private RelativeLayout r3;

	@InjectView(R.id.contentList)
	private PullToRefreshListView classCircleListView;

	@InjectView(R.id.sendBtn)
	private Button sendBtn;

	/**
	 * Each successful task result replaces this list, so it only ever holds the last batch
	 * returned.
	 */
	private List<ClassShare> shareList = new ArrayList<ClassShare>(); // 新增的

	/**
	 * This is the list the adapter displays. Pull-down results replace its contents, and load-more
	 * results are appended to it.
	 */
	private List<ClassShare> allShareList = new ArrayList<ClassShare>(); // 全部的

	private View pull2refresh_footer;

	private TextView pull2refresh_footer_textview;

	private ProgressBar pull2refresh_footer_progress;

	private ClassShareAdapter classShareAdapter;

	private final MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * This flag is static, so every instance shares it. A PAGE_UP that returns nothing sets it to
	 * false. A successful PAGE_DOWN or a new initWidgets call sets it back to true.
	 */
	private static boolean isLoadMore = true;

	protected NewNumReceiver newNumReceiver = null;

	/**
	 * The receiver overwrites this with the latest count from the broadcast.
	 */
	int newNumCount = 0;

	public List<ClassShare> localShareList = new ArrayList<ClassShare>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle);
		initWidgets();
		// The activity is registered under the key "classCircleActivity", and onBackPress removes
		// the same key.
		ActivityUtils.getInstance().addActivity("classCircleActivity", this);
	}

	/**
	 * 初始化组件
	 */
	private void initWidgets() {
		title.setText("圈子");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("");
		rightBtn.setBackgroundResource(R.drawable.btn_title_right);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The text button opens ClassCircleEditActivity. The video button opens the
				// recorder only when all three permissions are already granted.
				final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
						ClassCircleActivity.this, 3);
				selectPhotoDialog
						.setWenziyyBtnListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(ClassCircleActivity.this,ClassCircleEditActivity.class);
								startActivity(intent);
								selectPhotoDialog.dismiss();
							}
						});
				selectPhotoDialog.setLittleVideoBtnListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							List<String> permissions = new ArrayList<String>();
							permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							permissions.add(Manifest.permission.CAMERA);
							permissions.add(Manifest.permission.RECORD_AUDIO);
							// If any of the three permissions is missing, all three are requested
							// with code 999, which onRequestPermissionsResult handles. The dialog
							// stays open in that case.
							if(PermissionUtils.checkPermission(ClassCircleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									&&PermissionUtils.checkPermission(ClassCircleActivity.this, Manifest.permission.CAMERA)
									&&PermissionUtils.checkPermission(ClassCircleActivity.this, Manifest.permission.RECORD_AUDIO)){
							
							Intent intent = new Intent();
	    					intent.setClass(ClassCircleActivity.this,RecorderVideoActivity.class);
	    					startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
	    					selectPhotoDialog.dismiss();
							}else{
								PermissionUtils.requestPermission(ClassCircleActivity.this, permissions, 999);
							}
						}
				});
				// The soft keyboard is hidden, if it is active, before the dialog is shown.
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
				  imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				}
				selectPhotoDialog.show();
			}
		});
		// The static flag is reset here, so an earlier "no more records" state from any instance
		// does not block loading more.
		isLoadMore = true;

		/**一定需要在setAdapter之前addFooterView，不然就会导致尾部添加了但是还是显示不出来**/
		pull2refresh_footer = LayoutInflater.from(this).inflate(
				R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer
				.findViewById(R.id.pull2refresh_footer_progressbar);
		// This check keeps the footer from being added a second time if the list already has one.
		if (classCircleListView.getFooterViewsCount() == 0) {
			classCircleListView.addFooterView(pull2refresh_footer);
		}

		classCircleListView.setDividerHeight(0);

		// The adapter receives references to both lists and the current newNumCount. Later changes
		// reach it through its notifyDataSetChanged overloads.
		classShareAdapter = new ClassShareAdapter(this, getLoginedUser(),
				allShareList, shareList, mediaPlayer, newNumCount);

		classCircleListView.setAdapter(classShareAdapter);
		classCircleListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					// 当下拉刷新时触发
					@Override
					public void onRefresh() {
						updateClassShareList(
								EventTypeEnum.PAGE_DOWN.getValue(),
								ClassCircleActivity.this);
					}
				});
		classCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				classCircleListView.onScrollStateChanged(view, scrollState);
				if (!isLoadMore) {
					return;
				}
				// Loading more needs three things: scrolling has stopped, the last visible
				// position is the last row (footer included), and the list does not fit on screen.
				// Example: with 21 rows, last visible position 20 and 8 visible items, it loads.
				// With all 21 rows visible, it does not.
				boolean enabledLoadMore = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& classCircleListView.getVisibleItemCount() != view
								.getCount();
				// The same condition makes the footer visible before loading starts.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& classCircleListView.getVisibleItemCount() != view
								.getCount()) {
					if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
						pull2refresh_footer.setVisibility(View.VISIBLE);
					}
				}
				if (enabledLoadMore) {
					pull2refresh_footer_textview.setText("努力加载中");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					updateClassShareList(EventTypeEnum.PAGE_UP.getValue(),
							ClassCircleActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				classCircleListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing more to scroll to, so the footer
				// is hidden.
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onBackPress() {
		// This removes the registration made in onCreate, so back navigation also drops the
		// activity from ActivityUtils.
		super.onBackPress();
		ActivityUtils.getInstance().delActivity("classCircleActivity");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 999 is handled. For each denied permission, a "don't ask again" choice opens
		// the app settings page and ends handling, otherwise a toast asks the user to allow it. If
		// no settings page was opened, all denied permissions are then requested again. If none
		// were denied, the user is told to retry,
		// because recording is not started from here.
		if (grantResults.length > 0) {
			List<String> requestPermissions = new ArrayList<String>();
			switch (requestCode) {
			case 999:
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						requestPermissions.add(permissions[i]);
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])) {
							ToastUtils.displayTextShort(ClassCircleActivity.this,"该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
							Uri uri = Uri.parse("package:" + getPackageName());  
							intent.setData(uri);  
							startActivity(intent);
							return;
						} else {
							ToastUtils.displayTextShort(ClassCircleActivity.this, "该权限为必要权限，请允许");
						}
					}
				}
				if(requestPermissions.size() > 0){
					ActivityCompat.requestPermissions(this,
							requestPermissions.toArray(new String[requestPermissions.size()]),
							requestCode);
				}else{
					ToastUtils.displayTextShort(ClassCircleActivity.this, "权限已获取，请重试");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This loads from the local store first and hits the server only when the store has no shares
	 * for the user. The allShareList field is replaced by the list the model returns, and later
	 * task callbacks change that new list.
	 */
	private void getClassShareList(final LoginedUser loginedUser,
			final Activity activity) {
		// 先从本地取出所有分享，本地没有则从服务器刷新
		allShareList = ClassShareModel.instance(activity).getClassShare(loginedUser.getUserId());
		if (allShareList.size() == 0) {
			updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), activity);
		} else {
			classShareAdapter.notifyDataSetChanged(allShareList);
		}
	}

	/**
	 * This runs ClassCircleShareTask for one event type and dispatches on that type in each of
	 * three callbacks: success, failure and null result. Each callback also restores the pull
	 * header or the footer.
	 */
	private void updateClassShareList(final int eventType, final Context context) {
		Params params = new Params(getLoginedUser());
		ClassCircleShareTask task = new ClassCircleShareTask(context, true,
				eventType, allShareList);

		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				shareList = (List<ClassShare>) result.getObject();
				// The refresh time is cached under the account id plus "refreshtime". onResume
				// reads it back for its 10-minute check.
				CacheUtils.setObjectToCache(
						getLoginedUser().getAccountId() + "refreshtime",
						DateUtils.currentDate2String());
				// A pull-down replaces both the in-memory list and the user's stored shares. The
				// store is cleared by user id before the new batch is added.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					allShareList.clear();
					allShareList.addAll(shareList);
					ClassShareModel.instance(context).removeAllClassShareByUserId(getLoginedUser().getUserId());
					ClassShareModel.instance(context).addBatchShare(getLoginedUser(), allShareList);
					
					// If the view field is null, the list view is looked up again from the layout
					// before the refresh is completed.
					if (classCircleListView == null) {
						classCircleListView = (PullToRefreshListView) findViewById(R.id.contentList);
					}
					classCircleListView.onRefreshComplete("最新更新"
							+ DateUtils.date2StringBySecond(new Date()));
					isLoadMore = true;
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					// An empty page shows "no more records" and turns off load-more until the next
					// successful pull-down.
					if (shareList.size() == 0) {
						pull2refresh_footer_textview
								.setText("没有更多记录啦");
						isLoadMore = false;
					} else {
						allShareList.addAll(shareList);
						// 加载更多，则添加到表中
						ClassShareModel.instance(context).addBatchShare(getLoginedUser(), shareList);
						pull2refresh_footer_textview
								.setText("下滑加载更多");
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
				// The adapter is notified with the full list for both event types.
				classShareAdapter.notifyDataSetChanged(allShareList);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// On failure the spinner or footer is reset, and the server message is shown for
				// either type.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					// 下拉刷新失败
					if (classCircleListView.getAdapter() == null) {
						classCircleListView.setAdapter(classShareAdapter);
					}
					if (classCircleListView == null) {
						classCircleListView = (PullToRefreshListView) findViewById(R.id.contentList);
					}
					classCircleListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});
		// This callback runs when the task returns no result. It is reported as a network problem
		// and the pull or load state is reset in the same way as on failure.
		task.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			@Override
			public void resultNullCallback() {
				// 下拉刷新
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					if (classCircleListView == null) {
						classCircleListView = (PullToRefreshListView) findViewById(R.id.contentList);
					}
					classCircleListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					ToastUtils.displayTextShort(context, "网络异常，请先连接Wifi或蜂窝网络");
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});

		task.execute(params);
	}

	// 收到新消息数时刷新
	public void refreshClassShareList(int newNumCount) {
		if (classShareAdapter == null) {
			classShareAdapter = new ClassShareAdapter(this, getLoginedUser(),
					allShareList, shareList, mediaPlayer, newNumCount);
		}
		classShareAdapter.notifyDataSetChanged(newNumCount);
		updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(), this); // 重新刷新一次
	}

	/**
	 * Request code for RecorderVideoActivity, checked in onActivityResult.
	 */
	public static final int REQUEST_VIDEO_CAPTURE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result does nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_VIDEO_CAPTURE) {
			// The recorder returns the file path, an id and a length. The length defaults to 0
			// when it is absent.
			String videoPath = data.getStringExtra("filePath");
			String videoId = data.getStringExtra("videoId");
			int length = data.getIntExtra("length", 0);
			// The thumbnail may be null. In that case no cover image is saved, but the edit screen
			// still opens.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			try {
				if(bitmap != null){
				FileUtils.saveDrawable(videoId,FileUtils.getBitmapBytes(bitmap));
				// The thumbnail saved under videoId is compressed in place, because the source and
				// target file names are the same.
				ImageUtils.changeOppositeSizeCompress(ClassCircleActivity.this, FileUtils.getDrawableFileName(videoId), FileUtils.getDrawableFileName(videoId),200,150,70);
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
				intent.putExtra("videoId", videoId);
				intent.putExtra("filePath", videoPath);
				intent.putExtra("videoLength", length);
				intent.setClass(ClassCircleActivity.this,ClassCircleVideoEditActivity.class);
				overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
				startActivity(intent);
			} catch (Exception e) {
				LogUtils.error("", e);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback is stopped and reset only if it is running. The player is always released,
		// because it is final and created once per instance.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		mediaPlayer.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so
		// registrations stay paired.
		newNumReceiver = new NewNumReceiver();
		ReceiverUtils.registerReceiver(this, newNumReceiver,"broadcast_new_num");
		// Sends FromClientGetNewNumMessage on a separate thread, so the send does not run on the
		// UI thread; after the receiver is registered, so the answer is not missed.
		new Thread() {
			public void run() {
				MsgClient.getInstance().sendMessage(null, null, new FromClientGetNewNumMessage());
			};
		}.start();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A localShare extra is a share just posted. It is put first in the list and stored, then
		// removed from the intent so a later resume does not add it again. The list is then
		// reloaded. If there are extras but no localShare, nothing is loaded.
		if (extras != null) {
			ClassShare localShare = (ClassShare) extras.getSerializable("localShare");
			if (localShare != null) {
				allShareList.add(0, localShare);
				ClassShareModel.instance(this).addLocalShare(localShare);
				// 删除
				intent.removeExtra("localShare");
				getClassShareList(getLoginedUser(), this);
			}
		} else {
			// Without extras, the list reloads only if no refresh time is cached or the last
			// refresh is over 10 minutes old. For example, a refresh at 10:00 followed by a resume
			// at 10:05 loads nothing, while a resume at 10:11 reloads.
			String value = (String) CacheUtils.getObjectFromCache(getLoginedUser().getAccountId() + "refreshtime");
			if (!Validators.isEmpty(value)) {
				Date refreshDate = DateUtils.string2DateTime(value);
				if (new Date().after(DateUtils.addMinute(refreshDate, 10))) {
					getClassShareList(getLoginedUser(), this);
				} 
			} else {
				getClassShareList(getLoginedUser(), this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped when the activity leaves the foreground. The player is kept so it
		// can be reused on resume.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		ReceiverUtils.unregisterReceiver(this,newNumReceiver);
	}

	/**
	 * Listens for "broadcast_new_num" while the activity is resumed and forwards the count to
	 * refreshClassShareList.
	 */
	class NewNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_new_num")) {
				Bundle bundle = intent.getExtras();
				// Bundle.getInt returns 0 when "new_num_count" is absent.
				newNumCount = bundle.getInt("new_num_count");
				refreshClassShareList(newNumCount);
			}
		}
	}
}
