/*
 * Loads one leave request by the id passed in the Intent, fills the detail views and offers the
 * actions allowed in its current approval state. GetLeaveDetailTask runs once from initWidgets.
 * Its success callback fills every view and only then attaches the delete, agree, refuse and
 * history click handlers, because they need the loaded record. The approval code decides what is
 * visible: 0 (pending) shows the agree/refuse bar to teachers and the delete button to everyone
 * else, while 1 and 2 hide both. Agree and refuse update the views in place without reloading. A
 * successful delete or a failed load closes the screen.
 */
package net.quatenex.szxy.nx.android.activity.exleave;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Date;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.message.LeaveGridImageAdapter;
import net.quatenex.szxy.nx.android.asynctask.exleave.ChangeApproveTask;
import net.quatenex.szxy.nx.android.asynctask.exleave.ChangeDelTask;
import net.quatenex.szxy.nx.android.asynctask.exleave.GetLeaveDetailTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.MyGridView;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

/**
 * @description：请假详情页面
 */
public class ExLeaveDetailActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.delBtn)
    private Button delBtn;

    @InjectView(R.id.headIconItem)
    private ImageView headIconItem;

    @InjectView(R.id.leaveTitle)
    private TextView leaveTitle;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.startTimeText)
    private TextView startTimeText;
    @InjectView(R.id.endTimeText)
    private TextView endTimeText;
    @InjectView(R.id.needTimeText)
    private TextView needTimeText;
    @InjectView(R.id.reasonText)
    private TextView reasonText;
    @InjectView(R.id.picTitle)
    private TextView picTitle;
    @InjectView(R.id.picGridView)
    private MyGridView picGridView;
    @InjectView(R.id.approveHead)
    private ImageView approveHead;
    @InjectView(R.id.approveName)
    private TextView approveName;
    @InjectView(R.id.stateHead)
    private ImageView stateHead;
    @InjectView(R.id.stateName)
    private TextView stateName;
    @InjectView(R.id.stateTime)
    private TextView stateTime;
    @InjectView(R.id.approveIcon)
    private ImageView approveIcon;
    @InjectView(R.id.approveText)
    private TextView approveText;
    @InjectView(R.id.approveTime)
    private TextView approveTime;

    @InjectView(R.id.bottomlayout)
    private LinearLayout bottomlayout;
    @InjectView(R.id.agreeBtn)
    private TextView agreeBtn;
    @InjectView(R.id.refuseBtn)
    private TextView refuseBtn;
    @InjectView(R.id.resultImage)
    private ImageView resultImage;

    /**
     * Record key read from the "id" Intent extra; the detail, delete and approve tasks all send
     * this same value.
     */
    private String id;
    /**
     * Only ever set to "1", just before the delete task is built.
     */
    private String isDel;
    /**
     * "1" for agree and "2" for refuse, the same numbering the approval switch below uses for
     * passed and not passed.
     */
    private String appResult;
    /**
     * Value of the "his" Intent extra; when it is non-empty, the history button is neither shown
     * nor given a click handler.
     */
    private String his;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_leave_detail);

        id = getIntent().getStringExtra("id");
        his = getIntent().getStringExtra("his");
        initWidgets();
    }

    private void initWidgets() {

        returnBtn.setVisibility(View.VISIBLE);
        title.setText("请假详情");
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });

        // The button is only made visible here; its click handler is attached after the record
        // loads, because it needs the student id from the record.
        if (getLoginedUser().isTeacher() && Validators.isEmpty(his)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("");
            rightBtn.setBackgroundResource(R.drawable.icon_historical_records);
        }


        // Until this task succeeds, the action buttons have no handlers, so clicking them before
        // the data arrives does nothing.
        GetLeaveDetailTask asyncTask = new GetLeaveDetailTask(this, false, id);
        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                final ExLeave exLeave = (ExLeave) result.getObject();
                // The same avatar fills both the header icon and the first entry of the state
                // timeline.
                if (!Validators.isEmpty(exLeave.getLeaveUserImg())) {
                    ImageLoader.getInstance().displayImage(exLeave.getLeaveUserImg(), headIconItem);
                    ImageLoader.getInstance().displayImage(exLeave.getLeaveUserImg(), stateHead);
                }
                leaveTitle.setText(exLeave.getLeaveStuName() + "的请假");
                classText.setText(exLeave.getClassName());
                startTimeText.setText(exLeave.getStartTimeStr());
                endTimeText.setText(exLeave.getEndTimeStr());
                // Both strings are parsed to minute precision, and getDifTime writes the resulting
                // duration into needTimeText.
                getDifTime(DateUtils.string2DateTimeByMinutes(exLeave.getStartTimeStr()), DateUtils.string2DateTimeByMinutes(exLeave.getEndTimeStr()));
                reasonText.setText(exLeave.getReasonText());
                // Only toggles visibility here; the grid adapter is built further down from the
                // same pics value.
                if (Validators.isEmpty(exLeave.getPics())) {
                    picTitle.setVisibility(View.GONE);
                    picGridView.setVisibility(View.GONE);
                } else {
                    picTitle.setVisibility(View.VISIBLE);
                    picGridView.setVisibility(View.VISIBLE);
                }

                stateName.setText(exLeave.getLeaveStuName());
                // The creation time is parsed and reformatted as month-day hour:minute for the
                // timeline.
                Date creatTime = DateUtils.string2DateTimeByMinutes(exLeave.getCreationTimeStr());
                stateTime.setText(DateUtils.date2String(creatTime, "MM-dd HH:mm"));
                // Any code other than 0, 1 or 2 leaves these views as the layout defines them,
                // including the bottom bar and delete button.
                switch (exLeave.getApproveResult()) {
                    case 0:
                        approveIcon.setImageResource(R.drawable.icon_leave_examine);
                        approveText.setText("待审批");
                        // While the request is pending, a teacher gets the approve/refuse bar, and
                        // any other user gets the withdraw (delete) button instead.
                        if (loginedUser.isTeacher()) {
                            bottomlayout.setVisibility(View.VISIBLE);
                            delBtn.setVisibility(View.GONE);
                        } else {
                            bottomlayout.setVisibility(View.GONE);
                            delBtn.setVisibility(View.VISIBLE);
                        }
                        approveText.setTextColor(getResources().getColor(R.color.approve_result_0));
                        break;
                    // Once the request is decided, neither approving nor withdrawing is offered.
                    case 1:
                        bottomlayout.setVisibility(View.GONE);
                        delBtn.setVisibility(View.GONE);

                        approveIcon.setImageResource(R.drawable.icon_leave_pass);
                        approveText.setText("审批通过");
                        approveText.setTextColor(getResources().getColor(R.color.approve_result_1));
                        resultImage.setImageResource(R.drawable.bg_leave_not_pass);
                        break;
                    case 2:

                        bottomlayout.setVisibility(View.GONE);
                        delBtn.setVisibility(View.GONE);

                        approveIcon.setImageResource(R.drawable.icon_leave_not_pass);
                        approveText.setText("审批不通过");
                        approveText.setTextColor(getResources().getColor(R.color.approve_result_2));
                        resultImage.setImageResource(R.drawable.bg_leave_pass);

                        break;

                    default:
                        break;
                }

                if (!Validators.isEmpty(exLeave.getApproveImg())) {
                    ImageLoader.getInstance().displayImage(exLeave.getApproveImg(), approveHead);
                }

                approveName.setText(exLeave.getApproveName());
                // The approve time is formatted only when present; a pending request leaves the
                // field blank.
                if (!Validators.isEmpty(exLeave.getApproveTimeStr())) {
                    Date approveTimeStr = DateUtils.string2DateTimeByMinutes(exLeave.getApproveTimeStr());
                    approveTime.setText(DateUtils.date2String(approveTimeStr, "MM-dd HH:mm"));
                }


                // Delete sends this record's id with isDel "1". On success it shows a toast and
                // finishes the screen; on failure it only shows a toast, and the screen stays
                // open.
                delBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        isDel = "1";
                        ChangeDelTask asyncTask = new ChangeDelTask(ExLeaveDetailActivity.this, false, id, isDel);
                        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "撤销成功");
                                finish();
                            }
                        });
                        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "撤销失败");
                            }
                        });
                        asyncTask.execute(new Params(getLoginedUser()));

                    }
                });


                // Agree sends appResult "1". On success the views are switched to the same state
                // that switch case 1 produces, and the screen is not reloaded.
                agreeBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        appResult = "1";
                        ChangeApproveTask asyncTask = new ChangeApproveTask(ExLeaveDetailActivity.this, false, id, appResult);
                        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "审批成功");
                                approveIcon.setImageResource(R.drawable.icon_leave_pass);
                                approveText.setText("审批通过");
                                approveText.setTextColor(getResources().getColor(R.color.approve_result_1));
                                resultImage.setImageResource(R.drawable.bg_leave_not_pass);
                                bottomlayout.setVisibility(View.GONE);
                                delBtn.setVisibility(View.GONE);

                            }
                        });
                        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "审批失败");
                            }
                        });
                        asyncTask.execute(new Params(getLoginedUser()));

                    }
                });

                // pics is a comma-separated list of file names, and each name is joined to the URL
                // prefix with "/". For example, "a.jpg,b.jpg" with prefix P gives "P/a.jpg" and
                // "P/b.jpg" for the grid adapter.
                if (!Validators.isEmpty(exLeave.getPics())) {
                    String pics = exLeave.getPics();
                    String[] picNames = pics.split(",");
                    String imageFileUrlPre = exLeave.getImageFileUrlPre();
                    String[] picUrls = new String[picNames.length];
                    for (int i = 0; i < picNames.length; i++) {
                        picUrls[i] = imageFileUrlPre + "/" + picNames[i];
                    }
                    picGridView.setVisibility(View.VISIBLE);
                    LeaveGridImageAdapter adapter = new LeaveGridImageAdapter(ExLeaveDetailActivity.this, picUrls);
                    picGridView.setAdapter(adapter);
                }

                // exLeave is captured as final so the click can pass the student's id to the
                // history list, which reads it as "stuId".
                if (his == null) {
                    rightBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(ExLeaveDetailActivity.this, ExLeaveHistoryListActivity.class);
                            intent.putExtra("stuId", exLeave.getLeaveStuId());
                            startActivity(intent);
                            // Slide-in-from-right transition for the history screen.
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });
                }

                // Refuse sends appResult "2" and, on success, shows the not-passed state of switch
                // case 2.
                refuseBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        appResult = "2";
                        ChangeApproveTask asyncTask = new ChangeApproveTask(ExLeaveDetailActivity.this, false, id, appResult);
                        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "审批成功");
                                approveIcon.setImageResource(R.drawable.icon_leave_not_pass);
                                approveText.setText("审批不通过");
                                approveText.setTextColor(getResources().getColor(R.color.approve_result_2));
                                resultImage.setImageResource(R.drawable.bg_leave_pass);
                                bottomlayout.setVisibility(View.GONE);
                                delBtn.setVisibility(View.GONE);
                            }
                        });
                        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(Result result) {
                                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, "审批失败");
                            }
                        });
                        asyncTask.execute(new Params(getLoginedUser()));

                    }
                });


            }
        });

        // If the record cannot be loaded, the server's message is shown and the screen closes,
        // since there is nothing to display.
        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Result result) {
                ToastUtils.displayTextShort(ExLeaveDetailActivity.this, result.getMessage());
                finish();
            }
        });
        asyncTask.execute(new Params(getLoginedUser()));
    }


    /**
     * Splits the gap into whole days, then hours, then minutes by integer division; seconds are
     * dropped and zero units are left out. For example, 08:00 to 10:30 the next day gives
     * 95,400,000 ms, which is 1 day, then 9,000,000 ms left, which is 2 hours, then 1,800,000 ms
     * left, which is 30 minutes, so the text is "1天2时30分".
     */
    private void getDifTime(Date startTime, Date endTime) {

        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        String day = "";
        String hour = "";
        String min = "";

        // If either time could not be parsed, the duration text is set to empty.
        if (startTime == null || endTime == null) {
            needTimeText.setText(day + hour + min);
            return;
        }
        // 获得两个时间的毫秒时间差异
        long diff = endTime.getTime()
                - startTime.getTime();
        long duration = 0l;
        long day1 = diff / nd;// 计算差多少天
        duration = diff - day1 * nd;
        long hour1 = duration / nh;// 计算差多少小时
        duration = duration - hour1 * nh;
        long min1 = duration / nm;// 计算差多少分钟


        // With a zero difference all three units are zero, so the text ends up empty, the same as
        // the null case.
        day = day1 == 0 ? day : day1 + "天";
        hour = hour1 == 0 ? hour : hour1 + "时";
        min = min1 == 0 ? min : min1 + "分";

        needTimeText.setText(day + hour + min);
    }
}
