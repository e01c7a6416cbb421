/*
 * Shows how much of a service the logged-in user used in one month: the number of messages of two
 * kinds, and family call minutes used against the total. The user picks a year and a month from
 * two drop-down lists, and the query button checks the choice before starting ServiceBusinessTask.
 * The task's success callback writes the returned TrafficInfo into the result views as HTML text.
 * The selected year and month, and the current year and month read from the clock in onCreate, are
 * fields shared by the popups and the query check.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.TextPopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.service.ServiceBusinessTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.sx.TrafficInfo;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 业务量查询页面
 * 
 * 
 */
public class ServiceQueryActivity extends BaseActivity
{

    /**
     * 标题
     */
    @InjectView(R.id.title)
    private TextView title;

    /**
     * 返回
     */
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    /**
     * 年份框
     */
    @InjectView(R.id.yearInput)
    private TextView yearInput;

    /**
     * 年份框下拉按钮
     */
    @InjectView(R.id.yearSelectBtn)
    private ImageButton yearSelectBtn;

    /**
     * 月份框
     */
    @InjectView(R.id.monthInput)
    private TextView monthInput;

    /**
     * 月框下拉按钮
     */
    @InjectView(R.id.monthSelectBtn)
    private ImageButton monthSelectBtn;

    /**
     * 查询按钮
     */
    @InjectView(R.id.queryBtn)
    private Button queryBtn;

    /**
     * 校讯数目
     */
    @InjectView(R.id.jxhdmessageCount)
    private TextView jxhdmessageCount;

    /**
     * 已用短信条数张数
     */
    @InjectView(R.id.jxhdmessageCountText)
    private TextView jxhdmessageCountText;

    @InjectView(R.id.paqdmessageCount)
    private TextView paqdmessageCount;

    @InjectView(R.id.paqdmessageCountText)
    private TextView paqdmessageCountText;

    /**
     * 查询结果
     */
    @InjectView(R.id.phoneTimeResult)
    private TextView phoneTimeResult;

    /**
     * Each click on an input or its arrow builds a fresh popup through initPopupWindow and stores
     * it here. The list view is then looked up again from that popup's content.
     */
    private PopupWindow monthPopupWindow;

    private PopupWindow yearPopupWindow;

    private ListView yearListView;

    private ListView monthListView;

    /**
     * 选择的年份
     */
    private int selectYear = 0;

    /**
     * 选择的月份
     */
    private int selectMonth = 0;

    /**
     * 当前年份
     */
    private int currentYear = 0;

    /**
     * 当前月份
     */
    private int currentMonth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.query_business);

        // The listeners read currentYear and currentMonth only when they are clicked, so filling
        // those fields after wiring the widgets still gives them the right values.
        initWidgets();

        currentYear = DateUtils.getYear(new Date());

        currentMonth = DateUtils.getMonth(new Date());
    }

    private void initWidgets()
    {
        // 标题
        title.setText("业务量查询");
        returnBtn.setVisibility(View.VISIBLE);
        // 点击返回 关闭当前窗口
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ServiceQueryActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // 点击显示下拉框
        yearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setYearClick();
            }
        });

        // 选择年份
        yearSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setYearClick();
            }
        });

        // 点击显示下拉框
        monthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setMonthClick();
            }
        });

        // 选择月份
        monthSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setMonthClick();
            }
        });

        // 点击查询按钮
        queryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The year is checked before the month, so when neither is chosen the user only
                // sees the year prompt.
                if (selectYear == 0) {
                    ToastUtils.displayTextShort(ServiceQueryActivity.this, "请选择年份");
                }
                else if (selectMonth == 0) {
                    ToastUtils.displayTextShort(ServiceQueryActivity.this, "请选择月份");
                }
                else {
                    // Allows the query only for the current month and the five months before it.
                    // With currentMonth 3, the same year accepts months 1 to 3 (3 - 1 = 2 is at
                    // most 5, and later months fail selectMonth <= currentMonth).
                    boolean dateControll = false;

                    if (selectYear == currentYear) {
                        if (currentMonth - selectMonth <= 5 && selectMonth <= currentMonth) {
                            dateControll = true;
                        }
                    }
                    else if (selectMonth - currentMonth >= 7) {
                        dateControll = true;
                    }

                    if (dateControll) {
                        // The chosen year and month go in through the constructor. The Params
                        // passed to execute carry only the logged-in user.
                        ServiceBusinessTask task = new ServiceBusinessTask(ServiceQueryActivity.this,
                                selectYear, selectMonth);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                // The result object is cast to TrafficInfo without a check. The
                                // two label views are made visible, and each count is wrapped in a
                                // green font tag followed by the unit 条.
                                TrafficInfo info = (TrafficInfo) result.getObject();
                                jxhdmessageCountText.setVisibility(View.VISIBLE);
                                paqdmessageCountText.setVisibility(View.VISIBLE);
                                TextViewHtmlUtils.setTextByHtml(jxhdmessageCount,
                                        "<font color='#2eaf10'>" + info.getMessageTypeSmsCount()
                                                + "</font>条");
                                TextViewHtmlUtils.setTextByHtml(paqdmessageCount,
                                        "<font color='#2eaf10'>" + info.getStakeoutSmsCount()
                                                + "</font>条");
                                // Builds one sentence showing the total family call minutes and
                                // the minutes already used, with both numbers in green.
                                TextViewHtmlUtils.setTextByHtml(phoneTimeResult, "亲情通话分钟数共"
                                        + "<font color='#2eaf10'>" + info.getTotalFamilyPhoneTime()
                                        + "</font>分钟，已使用亲情通话" + "<font color='#2eaf10'>"
                                        + info.getUseredFamilyPhoneTime() + "</font>分钟");
                            }
                        });
                        task.execute(new Params(getLoginedUser()));
                    }
                    else {
                        ToastUtils.displayTextShort(ServiceQueryActivity.this, "只能查最近6个月的业务量，请重新选择");
                    }
                }
            }
        });
    }

    /**
     * 设置年份
     */
    protected void setYearClick()
    {

        // The divider height is set to zero on each new list before the popup is shown.
        yearPopupWindow = initPopupWindow();
        yearListView = (ListView) yearPopupWindow.getContentView().findViewById(R.id.listView);
        yearListView.setDividerHeight(0);

        // 显示or隐藏
        if (yearPopupWindow.isShowing())
        {
            yearPopupWindow.dismiss();// 设置显示或隐藏
        }
        else
        {
            // 设置宽高 与传入view等宽
            yearPopupWindow.setWidth(yearInput.getWidth() + yearSelectBtn.getWidth());
            // 设置显示位置
            yearPopupWindow.showAsDropDown(yearInput, 0, 0);
            // 绑定数据
            final List<Integer> yearList = new ArrayList<Integer>();
            // Only the previous year and the current year can be picked, in that order.
            yearList.add(currentYear - 1);
            yearList.add(currentYear);

            TextPopupListAdapter adapter = new TextPopupListAdapter(this, yearList);
            yearListView.setAdapter(adapter);

            // listview 的点击事件
            yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adaperView, View v, int arg2, long arg3) {
                    yearPopupWindow.dismiss();
                    // arg2 is the clicked position, so it indexes straight into yearList. Position
                    // 0 gives currentYear - 1.
                    selectYear = yearList.get(arg2);
                    yearInput.setText("" + yearList.get(arg2));
                }
            });
        }
    }

    /**
     * 设置月份
     */
    protected void setMonthClick()
    {

        monthPopupWindow = initPopupWindow();
        monthListView = (ListView) monthPopupWindow.getContentView().findViewById(R.id.listView);
        monthListView.setDividerHeight(0);

        // 显示or隐藏
        if (monthPopupWindow.isShowing())
        {
            monthPopupWindow.dismiss();// 设置显示或隐藏
        }
        else
        {
            // 设置宽高 与传入view等宽
            monthPopupWindow.setWidth(monthInput.getWidth() + monthSelectBtn.getWidth());
            // 设置显示位置
            monthPopupWindow.showAsDropDown(monthInput, 0, 0);
            // 绑定数据
            final List<Integer> monthList = new ArrayList<Integer>();
            // Months are offered as 1 to 12, and that matches the range the six-month check
            // compares against currentMonth.
            for (int i = 1; i <= 12; i++) {
                monthList.add(i);
            }
            // 绑定数据
            TextPopupListAdapter adapter = new TextPopupListAdapter(this, monthList);
            monthListView.setAdapter(adapter);

            // listview 的点击事件
            monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adaperView, View v, int arg2, long arg3) {
                    monthPopupWindow.dismiss();
                    selectMonth = monthList.get(arg2);
                    monthInput.setText("" + monthList.get(arg2));
                }
            });
        }
    }

    /**
     * 获取PopupWindow实例
     */
    private PopupWindow initPopupWindow()
    {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);// 获取布局View

        // The 10dp width is only an initial value; both callers replace it with setWidth before
        // showing the popup. The height wraps the list content.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ContextUtils.dip2px(10, ServiceQueryActivity.this), LayoutParams.WRAP_CONTENT); // PopupWindow实例化

        popupWindow.setContentView(contentView);
        // Focusable so the list can take touch and key input while it is shown. The background
        // drawable is set as well.
        popupWindow.setFocusable(true);

        // 设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.apptype_select_popup_window));

        return popupWindow;
    }
}
