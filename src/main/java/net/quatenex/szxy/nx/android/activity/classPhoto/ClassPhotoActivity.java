/*
 * Shows one class's album as a pull-to-refresh list grouped by day, with four tabs that filter by
 * publisher type and show today's counts, and lets the user publish photos or a recorded video.
 * onCreate builds the adapter over classPhotoListByDay and then calls initTitle, initWidgits and
 * initData; initData builds the tabs, and building them triggers the first local load. Records
 * come from the local ClassPhotoModel store; when that is empty, and on pull-down or load-more,
 * GetClassPhotoTask fetches them, and results are cached back, merged into allClassPhotoList and
 * regrouped by sortListClassPhoto. Picked or captured media is compressed, inserted at the top of
 * the list at once, then posted to the server as a multipart upload. UI handlers and async
 * callbacks all modify allClassPhotoList, classPhotoListByDay, todayClassPhotoList and ownerType.
 */
package net.quatenex.szxy.nx.android.activity.classPhoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.tools.RecorderVideoActivity;
import net.quatenex.szxy.nx.android.adapter.clazz.ClassPhotoDetailListAdapter;
import net.quatenex.szxy.nx.android.asynctask.classPhoto.GetClassPhotoTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.enums.FileTypeEnum;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.FrameHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.ClassPhotoModel;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.view.CanDoubleClickTextView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级相册
 */
public class ClassPhotoActivity extends BaseActivity {
    @InjectView(R.id.phototitle)
    private CanDoubleClickTextView title;// 标题
    @InjectView(R.id.photorightBtn)
    private Button rightBtn;
    @InjectView(R.id.photoreturnBtn)
    private Button returnBtn;
    @InjectView(R.id.classPhotolListView)
    private PullToRefreshListView classPhotolListView;
    /**
     * Only used as the target when the soft keyboard is hidden before an upload.
     */
    @InjectView(R.id.content)
    private EditText content;
    @InjectView(R.id.tabsLayout)
    private LinearLayout tabsLayout;

    /**
     * Intent extra keys; PARAM_ACCOUNTID is also reused as the form field name in the upload
     * request.
     */
    public static final String PARAM_CLASSID = "classId";
    public static final String PARAM_ACCOUNTID = "accountId";
    public static final String PARAM_CLASS_NAME = "className";

    public static final String PARAM_CLASS_TEACHERID = "classTeacherId";//班主任ID

    /**
     * Holds the Uri that getImageFromCamera hands back. onActivityResult reads its value for
     * REQUEST_LOAD_IMAGE_CAMERA, so the camera must have been launched through the dialog of this
     * same instance.
     */
    private Result<Uri> result;

    /**
     * The three request codes let onActivityResult tell album picks, camera photos and recorded
     * videos apart.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;

    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    private static final int REQUEST_VIDEO_CAPTURE = 3;
    // 统计埋点事件名称和标签
    private String eventName = "";
    /**
     * Both are assigned in uploadFileWithClassId according to the media type being published.
     */
    private String eventTag = "";
    /**
     * Count views in tab order 0 to 3; setTabNum writes arrInt[i] into textViews.get(i), so this
     * list must hold exactly the four tabs' count views.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();// 存放页签后面的数据
    /**
     * Tab containers in the same order; the tab click handler indexes 0 to 3 to move the
     * highlight.
     */
    private final ArrayList<LinearLayout> linearLayout = new ArrayList<LinearLayout>();// 存放页签

    /**
     * Static, so the value outlives a single activity instance. That is why initWidgits resets it
     * to true. A pull-down refresh also sets it to true, and a load-more that returns no rows sets
     * it to false.
     */
    private static boolean isLoadMore = true;// 是否允许上拉更多

    private TextView pull2refresh_footer_textview;// 上拉加载更多控件文字

    private ProgressBar pull2refresh_footer_progress;// 上拉加载更多控件进度条

    private View pull2refresh_footer;// 上拉加载更多控件

    /**
     * Starts at -1, so the first getLocalClassPhotoList call from initTitleTabs uses -1 until a
     * tab is tapped and sets a UserType value.
     */
    private int ownerType = -1;// 当前页签对应的发布者类型

    private ClassPhotoDetailListAdapter classPhotoDetailListAdapter;
    /**
     * Holds only the page returned by the latest fetch; allClassPhotoList accumulates pages.
     */
    private List<ClassPhoto> classPhotoList = new ArrayList<ClassPhoto>();// 更新时存放数据用

    /**
     * Replaced either by the local query for today or by the result of updateNumByToday; setTabNum
     * derives every tab count from it.
     */
    private List<ClassPhoto> todayClassPhotoList = new ArrayList<ClassPhoto>();// 今日班级相册
    /**
     * Replaced by each local query in getLocalClassPhotoList. GetClassPhotoTask receives the list
     * object that is current when the task is constructed.
     */
    private List<ClassPhoto> allClassPhotoList = new ArrayList<ClassPhoto>();//本地保存
    /**
     * The adapter's backing data, with one inner list per distinct day. It is final so the
     * reference given to the adapter stays valid; it is cleared and rebuilt by sortListClassPhoto
     * and edited in place by uploadFileWithClassId.
     */
    private final List<List<ClassPhoto>> classPhotoListByDay = new ArrayList<List<ClassPhoto>>();

    private String classId = null;// 班级ID
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_photo);
        classId = getIntent().getStringExtra(PARAM_CLASSID);
        className = getIntent().getStringExtra(PARAM_CLASS_NAME);
        // The adapter's callback re-reads today's records from the local store, so tab counts
        // follow changes made inside the list items.
        classPhotoDetailListAdapter = new ClassPhotoDetailListAdapter(this, classPhotoListByDay, getLoginedUser(), new Callback2() {
            @Override
            public void callback(Object... objects) {
                getTodayClassPhoto();// 更新今日数量
            }
        });
        classPhotolListView.setAdapter(classPhotoDetailListAdapter);
        // Order matters: the adapter must exist before initData builds the tabs, whose local load
        // calls notifyDataSetChanged. The footer from initWidgits must also exist before the
        // scroll listener can touch it.
        initTitle();
        initWidgits();// 初始化控件
        initData();
    }

    /**
     * 标题相关初始化
     */
    private void initTitle() {
        title.setText(className);// 设置标题
        // Double-tapping the title jumps the list back to its first row.
        title.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {
            public void onDoubleClick(View v) {
                classPhotolListView.requestFocusFromTouch();
                classPhotolListView.setSelection(0);
            }
        });
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });

        // One dialog instance serves the album, camera and video actions and is opened by the
        // header's right button.
        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, true);
        //选择相册.
        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //相册多选
                AlbumUtils.gotoAlbumForMulti(ClassPhotoActivity.this, 9, REQUEST_LOAD_IMAGE, true);
                selectPhotoDialog.dismiss();
            }
        });

        //拍照.
        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开相机
                result = ImageContextUtils.getImageFromCamera(ClassPhotoActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
                selectPhotoDialog.dismiss();
            }
        });
        // 拍摄视频
        selectPhotoDialog.setTakeVideoBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 视频权限判断：1、SD卡读取 2、相机 3、录音
                List<String> permissions = new ArrayList<String>();
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                permissions.add("android.permission.CAMERA");
                permissions.add("android.permission.RECORD_AUDIO");
                // All three permissions must already be granted before the recorder opens.
                // Otherwise all three are requested with code 999 and the dialog stays open, so
                // the user can tap again after granting.
                if (PermissionUtils.checkPermission(ClassPhotoActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") && PermissionUtils.checkPermission(ClassPhotoActivity.this, "android.permission.CAMERA") && PermissionUtils.checkPermission(ClassPhotoActivity.this, "android.permission.RECORD_AUDIO")) {
                    Intent intent = new Intent();
                    intent.setClass(ClassPhotoActivity.this, RecorderVideoActivity.class);
                    startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                    selectPhotoDialog.dismiss();
                } else {
                    PermissionUtils.requestPermission(ClassPhotoActivity.this, permissions, 999);
                }
            }

        });

        // The header's right button shows a camera icon and opens the publish dialog.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_camera);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectPhotoDialog.show();
            }
        });
    }

    /**
     * 初始化导航页签
     *
     */
    private void initTitleTabs() {
        // Rebuilding starts from an empty tab bar and an empty count-view list.
        tabsLayout.removeAllViews();// 清除所有的子控件
        textViews.clear();
        // Four labels, whose order must match the tabId-to-ownerType switch in the click handler
        // below.
        final String data[] = {"\u5168\u90e8", "\u8001\u5e08", "\u540c\u5b66\u5bb6\u957f", "\u6211"};
        for (int i = 0; i < data.length; i++) {
            LinearLayout linearLayout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bjxc_tab_item, null);
            // Zero width with weight 1 gives each of the four tabs an equal share of the bar.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearLayout1.setLayoutParams(layoutparams);
            // Tab 0 starts highlighted, matching the initial unfiltered load.
            if (i == 0) {// 设置被选中的背景
                linearLayout1.setBackgroundResource(R.drawable.bg_bjxc_labtable);
            } else {
                linearLayout1.setBackgroundResource(R.color.color_transparent);
            }
            // 设置页签和个数
            TextView indentityTextView = (TextView) linearLayout1.findViewById(R.id.indentityTextView);
            TextView numTextView = (TextView) linearLayout1.findViewById(R.id.numTextView);
            indentityTextView.setText(data[i]);

            // Copies the loop index into a final so each click handler knows its own tab.
            final int tabId = i;
            linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // layout全部设置为透明选中的设置背景
                    for (int f = 0; f < 4; f++) {
                        if (tabId == f) {
                            linearLayout.get(f).setBackgroundResource(R.drawable.bg_bjxc_labtable);
                        } else {
                            linearLayout.get(f).setBackgroundResource(R.color.color_transparent);
                        }

                    }

                    // Tab index 0, 1, 2 and 3 maps to UserType UNKNOWN, TEACHER, PARENT and
                    // STUDENT; the chosen value also drives later refresh and load-more requests.
                    switch (tabId) {
                        case 0:
                            ownerType = UserType.UNKNOWN.getValue();
                            break;
                        case 1:
                            ownerType = UserType.TEACHER.getValue();
                            break;
                        case 2:
                            ownerType = UserType.PARENT.getValue();
                            break;
                        case 3:
                            ownerType = UserType.STUDENT.getValue();
                            break;
                    }
                    // A tab switch reads from the local store first and goes to the server only
                    // when nothing is cached for that type.
                    getLocalClassPhotoList(ownerType);
                }
            });

            linearLayout.add(linearLayout1);
            tabsLayout.addView(linearLayout1);// 将页签添加到条形菜单栏中
            textViews.add(numTextView);
        }
        // Initial load for the current ownerType, which is still -1 on first entry.
        getLocalClassPhotoList(ownerType);

        // 页面统计（数量接口）
        updateNumByToday(EventTypeEnum.PAGE_STATIC.getValue(), this, UserType.UNKNOWN.getValue());
    }

    /* 设置tab页签上面的数量 */
    private void setTabNum() {
        // Teacher and parent are exclusive buckets, but "mine" is counted independently, so one's
        // own post can count in two tabs. Example: today holds a teacher post by me, a parent post
        // and another parent post, which gives counts 3, 1, 2, 1.
        int[] arrInt = new int[4];
        int teacherNum = 0;
        int parentNum = 0;
        int myNum = 0;
        for (ClassPhoto classPhoto : todayClassPhotoList) {
            if (classPhoto.getOwnerType() == UserType.TEACHER.getValue()) {
                teacherNum++;
            } else if (classPhoto.getOwnerType() == UserType.PARENT.getValue()) {
                parentNum++;
            }

            // The record's user id is trimmed before comparing with the logged-in user id.
            if (classPhoto.getUserId().trim().equals(getLoginedUser().getUserId())) {
                myNum++;
            }
        }
        arrInt[0] = todayClassPhotoList.size();
        arrInt[1] = teacherNum;
        arrInt[2] = parentNum;
        arrInt[3] = myNum;

        // Assumes initTitleTabs has already filled textViews with four entries.
        for (int i = 0; i < 4; i++) {
            TextView textView1 = textViews.get(i);
            textView1.setText("" + arrInt[i]);
        }
    }


    private void initWidgits() {
        // Resets the static flag, which may still be false from an earlier instance that reached
        // the last page.
        isLoadMore = true;

        // 初始化上拉加载更多控件
        pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
        // The footer is attached once here; the scroll listener only toggles its visibility and
        // text.
        classPhotolListView.addFooterView(pull2refresh_footer);// 将上拉加载更多控件加入listview

    }

    /*初始化数据*/
    private void initData() {
        // 设置下拉刷新
        classPhotolListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-down always reloads the first page for the currently selected tab type.
                updateClassPhotoList(EventTypeEnum.PAGE_DOWN.getValue(), ClassPhotoActivity.this, ownerType);
            }
        });

        classPhotolListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 下拉刷新部分
                classPhotolListView.onScrollStateChanged(view, scrollState);

                // 上拉加载更多部分
                if (!isLoadMore) {
                    return;
                }

                boolean justShowMoreView = false;// 只显示加载更多的控件

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE /*滚动停止*/) {
                    // Fires only when scrolling stopped on the last row and the list does not fit
                    // on screen. Example: 12 rows with 8 visible and the last visible position 11
                    // triggers a load; 5 rows with all 5 visible does not.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && classPhotolListView.getVisibleItemCount() != view.getCount()) {// 判断滚动到底部
                        justShowMoreView = true;

                        if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
                            pull2refresh_footer.setVisibility(View.VISIBLE);// 上拉加载更多可见
                        }
                    }
                }

                if (justShowMoreView) {
                    // 设置加载更多状态
                    pull2refresh_footer_textview.setText("\u52aa\u529b\u52a0\u8f7d\u4e2d");
                    pull2refresh_footer_progress.setVisibility(View.VISIBLE);

                    // Requests the next page for the current tab type; the task's callbacks reset
                    // the footer's text and progress.
                    updateClassPhotoList(EventTypeEnum.PAGE_UP.getValue(), ClassPhotoActivity.this, ownerType);// 滑到底部加载更多
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                classPhotolListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);//下拉刷新部分

                // When every row fits on screen there is nothing to load, so the footer is hidden.
                if (visibleItemCount == totalItemCount) {
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }
        });

        initTitleTabs();
    }

    /*从数据库中获取老师、家长、全部数据*/
    private void getLocalClassPhotoList(int ownerType) {
        // Cached rows for this class and type are shown directly. When none exist a server refresh
        // is started, and the previously shown groups stay in place until its success callback
        // regroups.
        allClassPhotoList = ClassPhotoModel.instance(this).getClassPhotoByClassIdAndOwnerType(classId, ownerType);
        if (allClassPhotoList.size() == 0) {
            updateClassPhotoList(EventTypeEnum.PAGE_DOWN.getValue(), ClassPhotoActivity.this, ownerType);
        } else {
            sortListClassPhoto(allClassPhotoList);
        }
        classPhotoDetailListAdapter.notifyDataSetChanged(classPhotoListByDay);
    }

    /*获取今日班级相册*/
    private void getTodayClassPhoto() {
        // Counts are rebuilt from the local store's records created today, so they do not wait for
        // the network.
        todayClassPhotoList = ClassPhotoModel.instance(this).getClassPhotoByCreationTime(new Date());
        setTabNum();// 设置tab页签上的数量
        classPhotoDetailListAdapter.notifyDataSetChanged(classPhotoListByDay);
    }

    private void updateNumByToday(final int eventType, final Context context,
                                  final int ownerType) {
        // Without a class id nothing is requested; a short toast is shown instead.
        if (Validators.isEmpty(classId)) {//无班级ID，弹出Toast并返回
            ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u6682\u65e0\u73ed\u7ea7");
        } else {
            // Only a success callback is set here, so a failed or empty count request leaves the
            // tabs as they were.
            GetClassPhotoTask getClassPhotoTask = new GetClassPhotoTask(this, false, getLoginedUser(), allClassPhotoList, eventType);
            getClassPhotoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                    // The result replaces todayClassPhotoList; the day string passed as the fourth
                    // parameter to execute is today's date.
                    todayClassPhotoList = (List<ClassPhoto>) result.getObject();
                    setTabNum();
                }
            });
            getClassPhotoTask.execute(new Params(classId), new Params(ownerType), new Params(getLoginedUser()), new Params(DateUtils.date2StringByDay(new Date())));
        }
    }

    private void updateClassPhotoList(final int eventType, final Context context, final int ownerType) {
        // One task per request. The event type decides, in the callbacks, whether the result
        // replaces the list (PAGE_DOWN) or is appended (PAGE_UP).
        GetClassPhotoTask getClassPhotoTask = new GetClassPhotoTask(this, false, getLoginedUser(), allClassPhotoList, eventType);
        //成功
        getClassPhotoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                classPhotoList = (List<ClassPhoto>) result.getObject();
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {// 下拉刷新
                    // A refresh replaces the in-memory list in place, so the object the task was
                    // constructed with is kept.
                    allClassPhotoList.clear();
                    allClassPhotoList.addAll(classPhotoList);

                    // Cached rows for this class, type and user are deleted and the fresh page is
                    // written back, so the next tab switch reads current data.
                    ClassPhotoModel.instance(context).deleterClassPhotoByOwnerType(classId, ownerType, getLoginedUser().getUserId());
                    ClassPhotoModel.instance(context).addBatchClassPhoto(allClassPhotoList, getLoginedUser());
                    // Closes the refresh header and passes a label text that ends with the current
                    // time to the second.
                    classPhotolListView.onRefreshComplete("\u6700\u65b0\u66f4\u65b0" + DateUtils.date2StringBySecond(new Date()));

                    ClassPhotoActivity.isLoadMore = true;// 允许上拉加载更多
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {// 上拉时更新
                    // An empty page marks the end of the data and disables further load-more
                    // attempts.
                    if (classPhotoList.size() == 0) {
                        pull2refresh_footer_textview.setText("\u6ca1\u6709\u66f4\u591a\u8bb0\u5f55\u5566");
                        ClassPhotoActivity.isLoadMore = false;// 已经是全部记录
                    } else {
                        // Only the new page is written to the local store; the earlier rows are
                        // already cached.
                        allClassPhotoList.addAll(classPhotoList);
                        ClassPhotoModel.instance(context).addBatchClassPhoto(classPhotoList, getLoginedUser());
                        pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");
                    }
                    // 设置加载更多状态
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                }
                // Both refresh and load-more regroup the whole accumulated list, so day groups
                // stay merged across pages.
                sortListClassPhoto(allClassPhotoList);
                classPhotoDetailListAdapter.notifyDataSetChanged(classPhotoListByDay);
            }
        });
        //结果为Null
        getClassPhotoTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            @Override
            public void resultNullCallback() {
                // A null result shows the same network toast for both directions; pull-down also
                // closes its header, and load-more resets the footer.
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {// 下拉
                    ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
                    classPhotolListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {// 上拉
                    ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                    pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");
                }
            }
        });

        //失败
        getClassPhotoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {//下拉
                    // The adapter is attached again if the list has none, before the refresh
                    // header is closed.
                    if (classPhotolListView.getAdapter() == null) {
                        classPhotolListView.setAdapter(classPhotoDetailListAdapter);
                    }
                    classPhotolListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                    pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");// 更改文字
                }
                // The server's failure message is toasted for every event type.
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });

        // Three parameters: class, type and user. The count request in updateNumByToday adds a
        // fourth, the day string.
        getClassPhotoTask.execute(new Params(classId), new Params(ownerType), new Params(getLoginedUser()));
    }

    /**
     * 按日期将记录分组
     */
    public void sortListClassPhoto(List<ClassPhoto> temp) {
        // Distinct day keys go into listTemp; each key then becomes one group in
        // classPhotoListByDay.
        List<String> listTemp = new ArrayList<String>();// 存放筛选出来的日期字段
        // Clearing happens before the empty check, so an empty input leaves the list showing no
        // groups.
        classPhotoListByDay.clear();

        if (temp.isEmpty()) {
            return;
        }

        List<String> listDay = new ArrayList<String>();
        for (ClassPhoto classPhoto : temp) {// 取出每条记录的日期
            listDay.add(DateUtils.date2StringByDay(classPhoto.getCreationTime()));
        }

        // A new key is added only when a record's day differs from the record before it, so
        // same-day records are expected to be adjacent. Example: days A, A, B give keys A and B.
        String theFirstStr = listDay.get(0);
        listTemp.add(theFirstStr);
        int index = 0;
        // 相邻日期不同时记录新的日期
        while (index < listDay.size() && listDay.size() != 1) {
            index++;
            if (!theFirstStr.equals(listDay.get(index))) {
                theFirstStr = listDay.get(index);
                listTemp.add(theFirstStr);
            }
            if (index == listDay.size() - 1) {
                break;
            }
        }

        // Every record whose day string equals the key goes into that key's group. Example: days
        // A, A, B produce groups [r0, r1] and [r2].
        for (int i = 0; i < listTemp.size(); i++) {
            List<ClassPhoto> classPhotoDay = new ArrayList<ClassPhoto>();
            classPhotoDay.clear();
            for (ClassPhoto classPhoto : temp) {// 筛选出当天的记录
                if (DateUtils.date2StringByDay(classPhoto.getCreationTime()).equals(listTemp.get(i))) {
                    classPhotoDay.add(classPhoto);// 将相同日期数据分开
                }
            }
            classPhotoListByDay.add(classPhotoDay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Activity返回结果.(返回图片或视频信息)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera photo: the captured file is resized into two copies, a record is built and the
        // upload starts.
        if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {//拍照.
            if (resultCode == RESULT_OK) {
                try {
                    //创建相关的ID.
                    String UUID = UUIDUtils.createId();
                    //大图路径.
                    String newPath = Constants.IMAGE_PATH + UUID + ".jpg";
                    //小图路径.
                    String smallPath = Constants.IMAGE_PATH + UUID + "_small.jpg";
                    //创建出大图.
                    ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, UriUtils.getFilePathFromURI(ClassPhotoActivity.this, result.getValue()), newPath, 1000,
                            1000, 70);
                    //创建出小图.
                    ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, UriUtils.getFilePathFromURI(ClassPhotoActivity.this, result.getValue()), smallPath, 500,
                            500, 70);
                    String mSize = "";
                    // The small copy is decoded only to read its size, stored as "width,height";
                    // if decoding fails mSize stays empty.
                    Bitmap bitmap = BitmapFactory.decodeFile(smallPath);
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        mSize = w + "," + h;
                    }
                    // The upload is sent under this separate id, while the local record keeps UUID
                    // as its id.
                    String noticeId = UUIDUtils.createId();//获取ID
                    //文件名称.
                    String picTip = (UUID + ".jpg," + UUID + "_small.jpg").toLowerCase();
                    String currentClassId = null;
                    int ownerType = 0;
                    String userName = "";
                    // Teachers publish to the class on screen; everyone else publishes to the
                    // class on their own account, with owner type PARENT.
                    if (getLoginedUser().isTeacher()) {// 是教师，发布在自己的班级上
                        currentClassId = classId;
                        userName = getLoginedUser().getName();
                        ownerType = UserType.TEACHER.getValue();
                    } else {// 如果是家长，就发布在自己孩子的班级上
                        userName = getLoginedUser().getName();
                        currentClassId = getLoginedUser().getClassId();
                        ownerType = UserType.PARENT.getValue();
                    }

                    final ClassPhoto classPhoto = new ClassPhoto(UUID, getLoginedUser().getUserId(), currentClassId, userName, new Date(),
                            FileTypeEnum.IAMGE.getValue(), picTip, ownerType, mSize.toString());
                    classPhoto.setLocalUrl(smallPath);
                    // Files are uploaded in the same order as in picTip: large copy, then small
                    // copy.
                    File[] files = new File[]{new File(newPath), new File(smallPath)};
                    classPhoto.setContent(picTip);
                    uploadFileWithClassId(noticeId, files, FileTypeEnum.IAMGE.getValue(), currentClassId, mSize, classPhoto);

                } catch (Exception e) {
                    // Any exception is logged, and no record is added or uploaded.
                    LogUtils.error("", e);
                }
            }
        } else {//选择相册.
            if (resultCode == RESULT_OK && requestCode == REQUEST_LOAD_IMAGE) {
                // Reading the selection also clears it from AlbumConfig, so it can be read only
                // once.
                List<ImageItem> imageitems = AlbumConfig.getSelListAndClear();
                String currentClassId = null;
                String userName = "";
                int ownerType = 0;
                if (getLoginedUser().isTeacher()) {// 是教师，发布在自己的班级上
                    currentClassId = classId;
                    userName = getLoginedUser().getName();
                    ownerType = UserType.TEACHER.getValue();
                } else {// 如果是家长，就发布在自己孩子的班级上
                    userName = getLoginedUser().getName();
                    currentClassId = getLoginedUser().getClassId();
                    ownerType = UserType.PARENT.getValue();
                }
                String mSize = "";
                String localUrl = "";
                String content = "";
                List<File> filesList = new ArrayList<File>();
                // A single image gets dimensions and a localUrl with no trailing comma. In the
                // multi-image branch mSize stays empty and both content and localUrl end with a
                // comma; example: images a and b give "a.jpg,a_small.jpg,b.jpg,b_small.jpg,". An
                // empty selection takes the multi-image branch with no files.
                if (imageitems.size() == 1) {// 一张图片
                    //创建相关的ID.
                    String UUID = UUIDUtils.createId();
                    //大图路径.
                    String newPath = Constants.IMAGE_PATH + UUID + ".jpg";
                    //小图路径.
                    String smallPath = Constants.IMAGE_PATH + UUID + "_small.jpg";
                    localUrl = smallPath;
                    //创建出大图.
                    ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, imageitems.get(0).imagePath, newPath, 1000,
                            1000, 70);
                    //创建出小图.
                    ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, imageitems.get(0).imagePath, smallPath, 500, 500, 70);
                    Bitmap bitmap = BitmapFactory.decodeFile(smallPath);
                    if (bitmap != null) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        mSize = w + "," + h;
                    }
                    content = UUID + ".jpg," + UUID + "_small.jpg";
                    filesList.add(new File(newPath));
                    filesList.add(new File(smallPath));

                } else {// 多张图片
                    for (ImageItem imageItem : imageitems) {
                        //创建相关的ID.
                        String UUID = UUIDUtils.createId();
                        //大图路径.
                        String newPath = Constants.IMAGE_PATH + UUID + ".jpg";
                        //小图路径.
                        String smallPath = Constants.IMAGE_PATH + UUID + "_small.jpg";
                        //创建出大图.
                        ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, imageItem.imagePath, newPath, 1000,
                                1000, 70);
                        //创建出小图.
                        ImageUtils.changeOppositeSizeCompress(ClassPhotoActivity.this, imageItem.imagePath, smallPath, 500, 500, 70);
                        //文件名称.
                        content = content + UUID + ".jpg," + UUID + "_small.jpg" + ",";
                        filesList.add(new File(newPath));
                        filesList.add(new File(smallPath));
                        localUrl += smallPath + ",";
                    }
                }
                // The same generated id serves as both the record id and the upload uuid.
                String classPhotoId = UUIDUtils.createId();
                final ClassPhoto classPhoto = new ClassPhoto(classPhotoId, getLoginedUser().getUserId(), currentClassId, userName, new Date(),
                        FileTypeEnum.IAMGE.getValue(), content, ownerType, mSize);
                classPhoto.setLocalUrl(localUrl);
                classPhoto.setContent(content);
                uploadFileWithClassId(classPhotoId, filesList.toArray(new File[]{}), FileTypeEnum.IAMGE.getValue(), currentClassId, mSize, classPhoto);
            }

            // Checked in the non-camera branch because REQUEST_VIDEO_CAPTURE differs from the
            // camera code.
            if (resultCode == RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
                setVideo(data);
            }
        }
    }

    /**
     * 拍摄视频成功，处理视频文件等相关事宜
     *
     * @param intent
     *            传入的intent
     */
    public void setVideo(Intent intent) {
        // Reads the recorder's extras: the video file path and the video id.
        String result = intent.getStringExtra("filePath");
        String videoId = intent.getStringExtra("videoId");
        int time = intent.getIntExtra("length", 0);// 时长
        // 生成视频缩略图
        Bitmap bitMap = ThumbnailUtils.createVideoThumbnail(result,
                MediaStore.Images.Thumbnails.MINI_KIND);
        try {
            String filePath = FileUtils.getDrawableFileName(videoId);
            if (bitMap != null) {
                FileUtils.saveDrawable(videoId, FileUtils.getBitmapBytes(bitMap));
            }

            // For local display the thumbnail path comes first and the video path second.
            String localUrl = filePath + "," + result;
            String content = videoId + "." + StringUtils.substringAfterLast(filePath, ".") + "," + videoId + "." + StringUtils.substringAfterLast(result, ".");
            String currentClassId = null;
            String userName = "";
            int ownerType = 0;
            if (getLoginedUser().isTeacher()) {// 是教师，发布在自己的班级上
                currentClassId = classId;
                userName = getLoginedUser().getName();
                ownerType = UserType.TEACHER.getValue();
            } else {// 如果是家长，就发布在自己孩子的班级上
                userName = getLoginedUser().getName();
                currentClassId = getLoginedUser().getClassId();
                ownerType = UserType.PARENT.getValue();
            }
            String mSize = "";
            final ClassPhoto classPhoto = new ClassPhoto(videoId, getLoginedUser().getUserId(), currentClassId, userName, new Date(),
                    FileTypeEnum.VIDEO.getValue(), content, ownerType, "");
            classPhoto.setLocalUrl(localUrl);
            File file = new File(result);
            File fileImg = new File(filePath);
            // The final content lists the actual file names, lowercased, with the video first; it
            // replaces the videoId-based names set in the constructor.
            String contents = file.getName().toLowerCase() + "," + fileImg.getName().toLowerCase();
            // The upload goes ahead only if both the video and the saved thumbnail exist on disk;
            // otherwise a failure toast is shown.
            if (file.exists() && fileImg.exists()) {
                File[] files = new File[]{file, fileImg};
                // The dimensions sent to the server come from the thumbnail file; the local record
                // keeps an empty size.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    mSize = w + "," + h;
                }
                classPhoto.setContent(contents);
                uploadFileWithClassId(videoId, files, FileTypeEnum.VIDEO.getValue(), currentClassId, mSize, classPhoto);
            } else {
                ToastUtils.displayTextShort(this, "\u89c6\u9891\u5f55\u5236\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }


    /**
     * 发布班级相册接口
     *
     * @param uuid              发布ID
     * @param files             上传文件
     * @param type              文件类别
     * @param currentClassId    班级ID
     * @param mSize             图片宽高
     * @param classPhoto        本地显示的记录
     */
    @SuppressWarnings("deprecation")
    public void uploadFileWithClassId(final String uuid, final File[] files, final int type, final String currentClassId, String mSize, final ClassPhoto classPhoto) {
        // Runs before any network call: the keyboard is hidden and the list scrolls to the top,
        // where the new record will appear.
        FrameHelper.showSoftInput(ClassPhotoActivity.this, content, false);// 隐藏键盘
        classPhotolListView.setSelection(0);// 定位于第一项

        // The record is stored and shown at once. Upload failures below only show a toast and do
        // not remove it.
        ClassPhotoModel.instance(this).addClassPhoto(classPhoto);
        if (classPhotoListByDay.size() == 0) {
            // When there are no groups yet, a copy of allClassPhotoList becomes the first day group.
            allClassPhotoList.add(classPhoto);
            classPhotoListByDay.add(new ArrayList<ClassPhoto>(allClassPhotoList));
        } else {
            // The new record goes first in the flat list and joins the first day group when it
            // shares that group's first record's day; otherwise it starts a new group in front.
            allClassPhotoList.add(0, classPhoto);
            ClassPhoto firstClassPhoto = classPhotoListByDay.get(0).get(0);
            //如果是同一天，就放在一起
            if (DateUtils.date2StringByDay(classPhoto.getCreationTime()).equals(DateUtils.date2StringByDay(firstClassPhoto.getCreationTime()))) {
                classPhotoListByDay.get(0).add(0, classPhoto);// 将当前发布插入到当天列表里
            } else {//不是同一天，创建
                List<ClassPhoto> temps = new ArrayList<ClassPhoto>();
                temps.add(classPhoto);
                classPhotoListByDay.add(0, temps);// 将当前发布作为新的一天插入
            }

        }
        // The new post is counted in today's totals straight away.
        todayClassPhotoList.add(0, classPhoto);// 将当前发布插入到当天列表里
        setTabNum();
        // 统计页面埋点
        if (type == FileTypeEnum.VIDEO.getValue()) {// 发视频
            eventName = "\u73ed\u7ea7\u76f8\u518c-\u53d1\u89c6\u9891";
            eventTag = "bjxcFsp";
        } else {// 发图片
            eventName = "\u73ed\u7ea7\u76f8\u518c-\u53d1\u56fe\u7247";
            eventTag = "bjxcFtp";
        }
        classPhotoDetailListAdapter.notifyDataSetChanged(classPhotoListByDay);
        // loginedUser is the inherited field, read here directly rather than through
        // getLoginedUser().
        String accountId = loginedUser.getAccountId();
        RequestParams params = new RequestParams();
        params.put(PARAM_ACCOUNTID, accountId);
        params.put("type", type + "");
        params.put("uuid", uuid);
        params.put("classId", currentClassId);
        // The size string "width,height" is sent as the picTip field.
        params.put("picTip", mSize);
        // Only accountId goes into the key computation, and the key is added only when accountId
        // is non-empty.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);
        if (!Validators.isEmpty(accountId)) {// 添加加密数据
            String key = SecurityUtils.getHttpParamsSecuryKey(paramsMap, accountId);
            params.put("securyKey", key);
        }
        try {
            // Attaching the files can throw FileNotFoundException, caught below, in which case no
            // request is sent.
            params.put("fileItems", files);
            final AsyncHttpClient client = new AsyncHttpClient();
            // The endpoint base comes from the logged-in user's website configuration.
            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/api/uploadClassAlbum.htm";
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The server signals success with the string "1" in the "success" field;
                        // anything else shows the upload failure toast.
                        boolean success = "1".equals(jsonObject.getString("success"));
                        if (!success) {
                            ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u4e0a\u4f20\u5931\u8d25");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u89e3\u6790json\u5f02\u5e38");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u4e0a\u4f20\u5931\u8d25");
                }
            });
        } catch (FileNotFoundException e) {
            LogUtils.error("\u6587\u4ef6\u4e0d\u5b58\u5728", e);
            ToastUtils.displayTextShort(ClassPhotoActivity.this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
        }
    }

    public String getTeacherJob() {
        String job = "";
        // Class-charge teacher is checked first, then course-charge teacher; any other user gets
        // an empty string.
        if (getLoginedUser().isClassChargeTeacher()) {// 是班主任
            job = "\u73ed\u4e3b\u4efb";
        } else if (getLoginedUser().isCourseChargeTeacher()) {// 是科任老师
            job = "\u8001\u5e08";
        }

        return job;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 保存当前Activity状态信息
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The logged-in user goes into the saved state under the "loginedUser" key, which requires
        // its type to be Serializable.
        outState.putSerializable("loginedUser", getLoginedUser());
    }

}
