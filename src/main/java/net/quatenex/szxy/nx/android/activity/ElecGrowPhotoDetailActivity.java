/*
 * Shows one student's growth records as a pull-to-refresh timeline grouped by day, and lets a
 * teacher post text with emoji tags, album images, a camera photo or a recorded video. On creation
 * the records come from the local database, or from the server through GetElecGrowTask when none
 * are stored. A pull-down reloads everything and rewrites the local copy, while scrolling to the
 * end appends an older page. sortListElecGrow rebuilds elecGrowListByDay, the list instance shared
 * with the adapter, from allElecGrowList. A new post goes into the database and the day groups
 * first and is then sent with AddElecGrowTask, while its media files are uploaded separately by
 * uploadFile.
 */
package net.quatenex.szxy.nx.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.AlbumUtils;
import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.dazzle.bigappleui.pull2refresh.PullToRefreshListView;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.http.client.RequestCallBack;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.winupon.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.tools.RecorderVideoActivity;
import net.quatenex.szxy.nx.android.adapter.ElecPhotoDetailListAdapter;
import net.quatenex.szxy.nx.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.AddElecGrowTask;
import net.quatenex.szxy.nx.android.asynctask.GetElecGrowTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.enums.ElecGrowEnum;
import net.quatenex.szxy.nx.android.enums.EventTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.ElecGrowModel;
import net.quatenex.szxy.nx.android.resourse.ImagesResource;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ElecGrowPhotoDetailActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult: album multi-pick, camera photo and the in-app
     * video recorder.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    private static final int REQUEST_VIDEO_CAPTURE = 3; // 摄像
    /**
     * Mirrors the last value passed to showSoftInput; the content click handler uses it to decide
     * whether to show or hide the keyboard.
     */
    private boolean isKeyboardShowing = false; // 键盘是否显示

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.content)
    private EditText content;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.sendBtn)
    private Button sendBtn;

    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;

    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;

    @InjectView(R.id.weixinTool)
    private View weixinTool;

    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;

    /**
     * Inflated in initWidgits and added as the list footer; made visible when a scroll stops at
     * the last row.
     */
    private View pull2refresh_footer;

    @InjectView(R.id.r2)
    private RelativeLayout r2;

    /**
     * Static, so the value is shared by every instance of this screen. It is cleared when a
     * PAGE_UP fetch returns nothing and set again after a successful pull-down, and it gates
     * loading on scroll end.
     */
    private static boolean isLoadMore = true;

    private ElecPhotoDetailListAdapter elePhotoGridviewAdapter;

    /**
     * Holds only the latest batch returned by GetElecGrowTask, before it is merged into
     * allElecGrowList.
     */
    private List<ElecGrow> elecGrowList = new ArrayList<ElecGrow>();

    /**
     * Flat list of all records in display order; sortListElecGrow groups it, and it is also handed
     * to GetElecGrowTask.
     */
    private List<ElecGrow> allElecGrowList = new ArrayList<ElecGrow>();

    /**
     * Final because this exact instance is given to the adapter; sortListElecGrow clears and
     * refills it instead of replacing it, so the adapter keeps seeing the same object.
     */
    private final List<List<ElecGrow>> elecGrowListByDay = new ArrayList<List<ElecGrow>>();

    private String accountIdExtra = null;
    public static final String PARAM_ACCOUNTID = "accountId";
    private String studentName = "";
    public static final String PARAM_STUDENT_NAME = "studentName";

    @InjectView(R.id.elecGrowDetailList)
    private PullToRefreshListView elecGrowDetailListView;

    private String classId;
    public static final String PARAM_CLASSID = "classId";

    /**
     * Set when the camera is launched. cameraUri is the fallback restored from saved state when
     * this field is null after the activity is recreated.
     */
    private Result<Uri> result;
    private Uri cameraUri;

    private TextView pull2refresh_footer_textview;

    private ProgressBar pull2refresh_footer_progress;

    /**
     * fromType values for showEditLayout, which also passes them to
     * ImagesResource.getDZCZCToolImages to choose the tool icons.
     */
    public static final int FROM_EDIT = 0;

    public static final int FROM_COMMENT = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the user and the pending camera Uri; the result field itself is not saved, so
        // cameraUri is what survives recreation.
        if (savedInstanceState != null) {
            loginedUser = (LoginedUser) savedInstanceState
                    .getSerializable("loginedUser");
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }

        // The layout is set before initWidgits, which works on its views.
        setContentView(R.layout.elec_grow_photo_detail);
        initWidgits();
    }

    private void initWidgits() {

        // Parents get the r2 layout hidden. Only teachers get rightBtn, which makes it visible
        // again through showEditLayout.
        if (getLoginedUser().isParent()) {
            r2.setVisibility(View.GONE);
        }

        // Extras are read once. accountIdExtra keys every local query, server fetch and new record
        // on this screen.
        accountIdExtra = getIntent().getStringExtra(PARAM_ACCOUNTID);
        studentName = getIntent().getStringExtra(PARAM_STUDENT_NAME);
        classId = getIntent().getStringExtra(PARAM_CLASSID);
        returnBtn.setVisibility(View.VISIBLE);
        title.setText(studentName);
        rightBtn.setVisibility(View.GONE);
        if (getLoginedUser().isTeacher()) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setBackgroundResource(R.drawable.btn_title_right);
            rightBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    showEditLayout(FROM_EDIT);
                }
            });
        }

        // pull2refresh的footer
        pull2refresh_footer = LayoutInflater.from(ElecGrowPhotoDetailActivity.this).inflate(R.layout.pull2refresh_footer, null);
        pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
        pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);


        // Added before setAdapter below, since older list views accept footers only before an
        // adapter is set.
        elecGrowDetailListView.addFooterView(pull2refresh_footer);

        // 获取本地数据
        getLocalElecGrowList();
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // The adapter reads the shared day-grouped list; its callback hides r2.
        elePhotoGridviewAdapter = new ElecPhotoDetailListAdapter(this, elecGrowListByDay, getLoginedUser(), classId, new Callback2() {
            public void callback(Object... params) {
                r2.setVisibility(View.GONE);
            }
        }
                );
        elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
        elecGrowDetailListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-down requests PAGE_DOWN, which replaces the whole list with fresh server
                // data.
                updateElecGrowList(EventTypeEnum.PAGE_DOWN.getValue(), ElecGrowPhotoDetailActivity.this);
            }
        });
        elecGrowDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Forwarded so the pull-to-refresh view keeps its own scroll handling while this
                // listener adds paging.
                elecGrowDetailListView.onScrollStateChanged(view, scrollState);

                if (isLoadMore) {
                    boolean scrollEnd = false;
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // End reached when the last visible position is the final row, footer
                            // included in getCount, and not every row fits on screen. A list
                            // shorter than the screen therefore never triggers paging.
                            if (view.getLastVisiblePosition() == view.getCount() - 1 && elecGrowDetailListView.getVisibleItemCount() != view.getCount()) {
                                scrollEnd = true;
                                if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
                                    pull2refresh_footer.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }

                    if (scrollEnd) {
                        pull2refresh_footer_textview.setText("努力加载中");
                        pull2refresh_footer_progress.setVisibility(View.VISIBLE);
                        // PAGE_UP fetches the next older page; its callbacks reset the footer text
                        // and progress bar.
                        updateElecGrowList(EventTypeEnum.PAGE_UP.getValue(), ElecGrowPhotoDetailActivity.this);
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                elecGrowDetailListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // When every row fits on screen there is nothing to page, so the footer is hidden.
                if (visibleItemCount == totalItemCount) {
                    pull2refresh_footer.setVisibility(View.INVISIBLE);
                }
            }
        });


        sendBtn3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The keyboard is hidden first. Then network, SD card and panel state are checked
                // in that order, and only the last check toggles the tool panel.
                showSoftInput(false);

                if (!ContextUtils.hasNetwork(ElecGrowPhotoDetailActivity.this)) {
                    ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "请先连接Wifi或蜂窝网络");

                } else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");

                } else if (weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();

                } else {
                    hidenWeixinTool();
                }

            }
        });

        weixinToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                // Positions follow the icon order of the tool grid: 0 opens the emoji grid and the
                // text box, 1 the album (up to 9 images), 2 the video recorder, 3 the camera.
                switch (postion) {
                    case 0:
                        // 表情
                        weixinToolGridView.setVisibility(View.GONE);
                        weixinBgGridView.setVisibility(View.VISIBLE);
                        weixinBgGridView.setAdapter(new WeixinImageAdapter(ElecGrowPhotoDetailActivity.this, ImagesResource.getBgImages()));

                        weixinTool.setBackgroundColor(Color.WHITE);

                        content.setVisibility(View.VISIBLE);
                        sendBtn.setVisibility(View.VISIBLE);
                        content.requestFocus();
                        break;

                    case 1:
                        weixinTool.setVisibility(View.GONE);
                        // album
                        AlbumUtils.gotoAlbumForMulti(ElecGrowPhotoDetailActivity.this, 9, REQUEST_LOAD_IMAGE);

                        break;


                    case 2:
                        //摄像功能
                        Intent intent = new Intent();
                        intent.setClass(ElecGrowPhotoDetailActivity.this, RecorderVideoActivity.class);
                        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);

                        break;

                    case 3:
                        weixinTool.setVisibility(View.GONE);
                        // camera
                        result = ImageContextUtils.getImageFromCamera(ElecGrowPhotoDetailActivity.this, REQUEST_LOAD_IMAGE_CAMERA);

                        break;

                    default:
                        break;
                }
            }
        });

        weixinBgGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getBgImages()));

        weixinBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int n, long arg3) {
                // The grid position is left-padded to two digits, for example 3 becomes "03". That
                // key selects the drawable and builds the tag text, which is inserted as an image
                // span.
                String imageKey = StringUtil.addStringLeft(String.valueOf(n), "0", 2);

                int resid = (Integer) ImagesResource.getWeiXinToolImages2ResidMap().get(imageKey);

                String imgStr = StringUtil.getImgTag(imageKey);
                SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ElecGrowPhotoDetailActivity.this,
                        imgStr, resid);
                // Inserted at the cursor, so the tag text ends up inside the string later sent by
                // sendBtn.
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });



        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isKeyboardShowing) {
                    showSoftInput(false);
                } else {
                    showSoftInput(true);
                }

                // Tapping the text box also closes the emoji panel and the tool grid, so they
                // don't sit under the keyboard.
                if (weixinBgGridView.getVisibility() != View.GONE)
                    hidenWeixinTool();

                if (weixinToolGridView.getVisibility() != View.GONE)
                    hidenWeixinToolGridView();
            }
        });


        //发送
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String conStr = content.getText().toString();
                //内容不为空才发送
                if (!StringUtils.isEmpty(conStr)) {
                    ElecGrow elecGrow = new ElecGrow(UUIDUtils.createId(), accountIdExtra, new Date(), ElecGrowEnum.TEXT.getValue(), conStr
                            + "【" + getTeacherJob() + ":" + getLoginedUser().getName() + "】", getLoginedUser().getAccountId(), null,
                            getLoginedUser().getUserId()
                            );
                    // Cleared before sending so the same text cannot be sent twice by a second
                    // tap.
                    content.setText("");
                    sendElecGrowMessage(elecGrow);

                }
            }
        });

    }


    /**
     * Loads the tool icons for fromType, then shows r2; both known fromType values set the same
     * visibility.
     */
    private void showEditLayout(int fromType) {

        weixinToolGridView.setAdapter(new WeixinImageAdapter(ElecGrowPhotoDetailActivity.this, ImagesResource.getDZCZCToolImages(fromType)));
        switch (fromType) {
            case FROM_EDIT:
                r2.setVisibility(View.VISIBLE);
                break;

            case FROM_COMMENT:
                r2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private void getLocalElecGrowList() {
        // Loads stored records for this account; an empty result triggers a full server fetch
        // instead of grouping.
        allElecGrowList = ElecGrowModel.instance(ElecGrowPhotoDetailActivity.this).getElecGrowByAccountId(accountIdExtra, getLoginedUser());

        //等于空表示本地没有数据，那么异步线程从服务器获取最新的数据
        if (allElecGrowList.size() == 0) {
            updateElecGrowList(EventTypeEnum.PAGE_DOWN.getValue(), ElecGrowPhotoDetailActivity.this);
        } else { //显示本地拍照记录
            sortListElecGrow(allElecGrowList);
        }

    }


    private void updateElecGrowList(final int eventType, final Context context) {
        // The task receives allElecGrowList and eventType; every callback below branches on
        // eventType to update either the header or the footer.
        GetElecGrowTask getElecGrowTask = new GetElecGrowTask(ElecGrowPhotoDetailActivity.this, false, getLoginedUser(), allElecGrowList, eventType);
        getElecGrowTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                //把从服务端拿到的积极成长记录列表给全局的elecGrowList
                elecGrowList = (List<ElecGrow>) result.getObject();

                //下拉
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {

                    // Pull-down replaces the in-memory list, then deletes this account's stored
                    // records and batch-inserts the new ones, so the database mirrors the server's
                    // first page.
                    allElecGrowList.clear();
                    //把从服务端拿到的数据放在 已经定义好的 allElecGrowList
                    allElecGrowList.addAll(elecGrowList);
                    //清掉本地数据
                    ElecGrowModel.instance(context).deleterElecGrow(accountIdExtra, getLoginedUser());
                    //吧服务器的数据同步到数据库
                    ElecGrowModel.instance(context).addBatchElecGrow(allElecGrowList);

                    // 更新Header Last Update
                    elecGrowDetailListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
                    // A fresh reload allows paging again after an earlier empty page.
                    isLoadMore = true;

                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) { //上拉
                    //无更多数据
                    if (elecGrowList.size() == 0) {
                        pull2refresh_footer_textview.setText("没有更多记录啦");
                        isLoadMore = false;
                    } else {
                        allElecGrowList.addAll(elecGrowList);

                        // Only the new batch is stored, because the earlier records are already in
                        // the database.
                        ElecGrowModel.instance(context).addBatchElecGrow(elecGrowList);
                        pull2refresh_footer_textview.setText("下滑加载更多");
                    }

                    pull2refresh_footer_progress.setVisibility(View.GONE);
                }

                // Both branches regroup the full list and then push the rebuilt groups to the
                // adapter.
                sortListElecGrow(allElecGrowList);
                elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
            }
        }
                );

        // A null result is treated as a network problem; the header or footer is reset so the
        // spinner stops.
        getElecGrowTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
            public void resultNullCallback() {
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                    elecGrowDetailListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                    pull2refresh_footer_textview.setText("下滑加载更多");
                }
            }
        }
                );

        getElecGrowTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    // Re-attaches the adapter if the list has none before the refresh ends.
                    if (elecGrowDetailListView.getAdapter() == null) {
                        elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
                    }
                    elecGrowDetailListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    pull2refresh_footer_progress.setVisibility(View.GONE);
                    pull2refresh_footer_textview.setText("下滑加载更多");
                }

                ToastUtils.displayTextShort(context, result.getMessage());
            }
        }
                );
        // The first Params carries the account id of the student being viewed.
        getElecGrowTask.execute(new Params(accountIdExtra), new Params());
    }


    /**
     * Local-first posting: the record gets empty comment and praise lists, is stored and inserted
     * into the day groups, and only then is sent to the server.
     */
    private void sendElecGrowMessage(ElecGrow elecGrow) {
        elecGrow.setCommentList(new ArrayList<>());
        elecGrow.setPraiseList(new ArrayList<>());
        // Jumps to the top, where the new record is placed.
        elecGrowDetailListView.setSelection(0);
        showSoftInput(false);

        ElecGrowModel.instance(this).addElecGrow(elecGrow);

        //如果集合的size为0 就是表示没有数据
        if (elecGrowListByDay.size() == 0) {
            allElecGrowList.add(elecGrow);
            elecGrowListByDay.add(new ArrayList<ElecGrow>(allElecGrowList));
            elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
        } else {
            // Newest first: the record goes to index 0 of the flat list and then into the first
            // group or a new group.
            allElecGrowList.add(0, elecGrow);
            //第一组的第一条
            ElecGrow eg = elecGrowListByDay.get(0).get(0);
            //与第一组同一天则插入该组开头，否则新建一组放在最前
            if (DateUtils.date2StringByDay(elecGrow.getCreationTime()).equals(DateUtils.date2StringByDay(eg.getCreationTime()))) {
                elecGrowListByDay.get(0).add(0, elecGrow);
                elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
            } else {
                List<ElecGrow> elecGrowTempList = new ArrayList<ElecGrow>();
                elecGrowTempList.add(elecGrow);
                elecGrowListByDay.add(0, elecGrowTempList);
                elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
            }
        }

        Params param = new Params(elecGrow);

        AddElecGrowTask addElecGrowTask = new AddElecGrowTask(ElecGrowPhotoDetailActivity.this, getLoginedUser());

        // The failure callback does nothing, so the optimistic local record stays shown and stored
        // even if the upload fails.
        addElecGrowTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
            }
        });

        addElecGrowTask.execute(param);
    }


    /**
     * Rebuilds elecGrowListByDay from the given list. Each distinct day becomes one group in list
     * order, and records keep their order inside each group.
     */
    public void sortListElecGrow(List<ElecGrow> elecGrowList) {
        //按日分组
        List<String> creationTimeByday = new ArrayList<String>();

        elecGrowListByDay.clear();
        if (!elecGrowList.isEmpty()) {
            List<String> timeList = new ArrayList<String>();
            for (Iterator<ElecGrow> iterator = elecGrowList.iterator(); iterator
                    .hasNext();) {
                ElecGrow elecGrow = (ElecGrow) iterator.next();
                Date creationTime = elecGrow.getCreationTime();
                String timeByDay = DateUtils.date2StringByDay(creationTime);
                timeList.add(timeByDay);
            }

            String timeTem = timeList.get(0);
            creationTimeByday.add(timeTem);
            // Walks adjacent pairs and records a day whenever it differs from the last one. For
            // days A, A, B: at i=0, A equals A; at i=1, B is added and i+1 reaches the last index,
            // so the loop breaks, giving [A, B]. A single record skips the loop.
            for (int i = 0; i < timeList.size() && timeList.size() != 1; i++) {
                if (!timeTem.equals(timeList.get(i + 1))) {
                    timeTem = timeList.get(i + 1);
                    creationTimeByday.add(timeTem);
                }
                if (i + 1 == timeList.size() - 1) {
                    break;
                }
            }

            // For each collected day the whole list is scanned again, so the cost is days times
            // records.
            for (int j = 0; j < creationTimeByday.size(); j++) {
                List<ElecGrow> elecGrowListByHour = new ArrayList<ElecGrow>();
                elecGrowListByHour.clear();
                for (Iterator<ElecGrow> iterator = elecGrowList.iterator(); iterator
                        .hasNext();) {
                    ElecGrow elecGrow = (ElecGrow) iterator.next();
                    Date creationTime = elecGrow.getCreationTime();
                    String timeByDay = DateUtils.date2StringByDay(creationTime);
                    // 第j天
                    if (timeByDay.equals(creationTimeByday.get(j))) {
                        elecGrowListByHour.add(elecGrow);
                    }
                }
                elecGrowListByDay.add(elecGrowListByHour);
            }

        }
    }

    public void showSoftInput(boolean isShow) {

        // The flag is updated before the keyboard call, whether that call succeeds or not.
        isKeyboardShowing = isShow;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the decor view's window token, so it works whichever view has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Resets the panel so that the next time it opens it shows the tool grid, not the emoji grid.
     */
    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.VISIBLE);
        weixinBgGridView.setVisibility(View.GONE);

    }

    private void hidenWeixinToolGridView() {
        weixinToolGridView.setVisibility(View.GONE);
    }

    private void showWeixinTool() {
        weixinTool.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera, album and video results each build one record and pass it to
        // sendElecGrowMessage, after their files have been handed to uploadFile.
        if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
            if (resultCode == RESULT_OK) { //拍照
                // After recreation result is null, so the Uri saved in onSaveInstanceState is used
                // instead.
                Uri uri = result != null ? result.getValue() : cameraUri;
                try {
                    String id = UUIDUtils.createId();
                    //文件路径
                    String fileName = Constants.IMAGE_PATH + id + ".jpg";
                    InputStream in = this.getContentResolver().openInputStream(uri);
                    LogUtils.debug("in.size():" + in.available());
                    //压缩图片
                    ImageUtils.changeOppositeSize(in, fileName, 900, 900);

                    // The server copy is named by a separate fileId; the record content is fileId
                    // + ".jpg".
                    String fileId = UUIDUtils.createId();
                    uploadFile(fileId, fileName, ElecGrowEnum.IAMGE.getValue());

                    String elecGrowId = UUIDUtils.createId();
                    String content = fileId + ".jpg";
                    ElecGrow elecGrow = new ElecGrow(elecGrowId, accountIdExtra, new Date(), ElecGrowEnum.IAMGE.getValue(), content,
                            getLoginedUser().getAccountId(), fileName, getLoginedUser().getUserId());

                    sendElecGrowMessage(elecGrow);

                } catch (Exception e) {
                    LogUtils.error("", e);
                }
                // The camera's source file is deleted after processing, even when the try block
                // threw.
                if (uri != null) {
                    new File(uri.getPath()).delete();
                }
            }
        } else {
            //相册功能
            if (resultCode == RESULT_OK && requestCode == REQUEST_LOAD_IMAGE) { //相册

                String imagePath = "", content = "";

                // Reading the selection also clears it, so the next album pick starts empty. With
                // a.png and b.jpg, imagePath becomes "a.png,b.jpg," and content becomes
                // "id1.png,id2.jpg,", each with a trailing comma.
                for (ImageItem item : AlbumConfig.getSelListAndClear()) {
                    String fileId = UUIDUtils.createId();
                    imagePath = imagePath + item.imagePath + ",";

                    String fileType = StringUtils.substringAfterLast(item.imagePath, ".");

                    content = content + fileId + "." + fileType + ",";
                    // Each image is uploaded as soon as it is read, under its own fileId, before
                    // the record is built.
                    uploadFile(fileId, item.imagePath, ElecGrowEnum.IAMGE.getValue());

                }
                String elecGrowId = UUIDUtils.createId();
                ElecGrow elecGrow = new ElecGrow(elecGrowId, accountIdExtra, new Date(), ElecGrowEnum.IAMGE.getValue(), content,
                        getLoginedUser().getAccountId(), imagePath, getLoginedUser().getUserId());
                elecGrow.setLocalImageUrl(imagePath);
                sendElecGrowMessage(elecGrow);
            }

            //摄像功能
            if (resultCode == RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
                // 获得传过来的视频
                String filePath = data.getStringExtra("filePath");
                String videoId = data.getStringExtra("videoId");
                // The thumbnail may be null. In that case nothing is saved, but the thumbnail path
                // is still uploaded and listed.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

                try {
                    //视频图片
                    String videoImagePath = FileUtils.getDrawableFileName(videoId);
                    if (bitmap != null) {
                        byte[] bitmapBytes = FileUtils.getBitmapBytes(bitmap);
                        FileUtils.saveDrawable(videoId, bitmapBytes);
                    }


                    //上传文件
                    uploadFile(videoId, filePath, ElecGrowEnum.VIDEO.getValue());
                    // Both uploads share videoId and differ only in the fileFormat extension sent
                    // in the params.
                    uploadFile(videoId, videoImagePath, ElecGrowEnum.VIDEO.getValue());

                    // Order matters: thumbnail first, video second, and content lists videoId plus
                    // each file's extension in the same order.
                    String localUrl = videoImagePath + "," + filePath; //第一个缩略路径，第二个视频路径

                    String content = videoId + "." + StringUtils.substringAfterLast(videoImagePath, ".") + ","
                            + videoId + "." + StringUtils.substringAfterLast(filePath, ".");

                    ElecGrow elecGrow = new ElecGrow(videoId, accountIdExtra, new Date(), ElecGrowEnum.VIDEO.getValue(), content,
                            getLoginedUser().getAccountId(), localUrl, getLoginedUser().getUserId());
                    sendElecGrowMessage(elecGrow);

                } catch (Exception e) {
                    LogUtils.error("", e);
                }

            }
        }

    }


    private void uploadFile(final String fileId, String filePath, final int type) {

        // Multipart upload run by HttpUtils; the outcome is only shown as a toast and does not
        // change any record.
        final String accountId = getLoginedUser().getAccountId();
        final String url;

        if (type == ElecGrowEnum.IAMGE.getValue()) {
            // Images go to upLoadImage.htm, and every other type, video included, goes to
            // uploadFile.htm.
            url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/upLoadImage.htm";
        } else {
            url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm";
        }

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);
        paramsMap.put("fileId", fileId);
        // The extension after the last dot; a path without a dot gives an empty format.
        paramsMap.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        paramsMap.put("msgType", type + "");

        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", new File(filePath));

        HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {
            public void onSuccess(String retStr) {
                LogUtils.debug(retStr);

                boolean isSuccess = false;

                try {
                    // Success only when the JSON field success is the string "1"; unparsable
                    // replies count as failure.
                    isSuccess = "1".equals((new JSONObject(retStr)).getString("success"));
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                if (!isSuccess) {
                    ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "上传失败，请检查网络是否稳定");
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "上传失败");
            }
        });
    }

    //获取老师职位
    public String getTeacherJob() {
        // A class-charge teacher takes precedence over a course-charge teacher; neither gives an
        // empty string in the signature.
        String teacherJob = "";
        if (getLoginedUser().isClassChargeTeacher()) {
            teacherJob = "班主任";
        } else if (getLoginedUser().isCourseChargeTeacher()) {
            teacherJob = "老师";

        }

        return teacherJob;

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The user is saved so that onCreate can restore it after the process is recreated.
        outState.putSerializable("loginedUser", getLoginedUser());
        // The camera Uri is saved so that a photo taken while the activity was destroyed can still
        // be found in onActivityResult.
        outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
    }

}
