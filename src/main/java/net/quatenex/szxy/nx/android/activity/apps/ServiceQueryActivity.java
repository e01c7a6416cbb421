/*
 * Lets the user pick a year and a month from two dropdown popups, then queries the business volume
 * for that month and shows two message counts and family-call minutes. The picks are kept in
 * selectYear and selectMonth, which stay 0 until chosen. currentYear and currentMonth, read in
 * onCreate, bound which picks the query accepts. The query button checks both picks and a
 * six-month window before it runs ServiceBusinessTask, whose success callback fills the result
 * views. Every tap on a year or month control builds a fresh popup through initPopupWindow.
 */
package net.quatenex.szxy.nx.android.activity.apps;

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
import net.quatenex.szxy.nx.android.activity.BaseActivity;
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
 * 业务量查询
 */
public class ServiceQueryActivity extends BaseActivity{
    @InjectView(R.id.title)
    private TextView title; 
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    
    @InjectView(R.id.yearSelectBtn)
    private ImageButton yearSelectBtn;
    @InjectView(R.id.yearInput)
    private TextView yearInput;
    @InjectView(R.id.monthSelectBtn)
    private ImageButton monthSelectBtn;
    @InjectView(R.id.monthInput)
    private TextView monthInput;
    
    /**
     * These labels for the two counts are made visible by the query's success callback once a
     * result arrives.
     */
    @InjectView(R.id.jxhdmessageCountText)
    private TextView  jxhdmessageCountText;
    @InjectView(R.id.jxhdmessageCount)
    private TextView  jxhdmessageCount;
    @InjectView(R.id.paqdmessageCountText)
    private TextView  paqdmessageCountText;
    @InjectView(R.id.paqdmessageCount)
    private TextView  paqdmessageCount;
    @InjectView(R.id.phoneTimeResult)
    private TextView  phoneTimeResult;
    @InjectView(R.id.queryBtn)
    private Button    queryBtn;
    
    /**
     * 年份浮动框
     */
    private PopupWindow yearPopupWindow;
    /**
     * 年份列表
     */
    private ListView yearListView;
    /**
     * 选择的年份
     */
    private int selectYear = 0;
    
    /**
     * 月份浮动框
     */
    private PopupWindow monthPopupWindow;
    /**
     * 月份列表
     */
    private ListView monthListView;
    /**
     * 选择的月份
     */
    private int selectMonth = 0;

    /**当前年*/
    private int currentYear = 0;
    /***当前月*/
    private int currentMonth = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_business);
        initWidgets();
        
        // This is set after initWidgets, which is still in time because the two current values are
        // only read inside click handlers, and those run after onCreate returns.
        currentYear = DateUtils.getYear(new Date());
        currentMonth = DateUtils.getMonth(new Date());
    }

    /**
     * 初始化界面组件
     */
    private void initWidgets() {
        title.setText("业务量查询");
        
//        返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Sets the slide animation for this exit; it is called right after finish so that
                // it applies to this screen closing.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        
        /*
         * 选择年份
         */
        yearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either the text or its arrow button opens the same year popup.
                setYearClick();
            }
        });
        yearSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setYearClick();
            }
        });
        
        /*
         * 选择月份
         */
        monthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the year controls, both the text and the arrow button open the month popup.
                setMonthClick();
            }
        });
        monthSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMonthClick();
            }
        });
        
        /*
         * 查询
         */
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means nothing picked yet, since the fields start at 0 and the popups only
                // offer real years and months 1 to 12.
                if (selectYear == 0) {
                    ToastUtils.displayTextShort(ServiceQueryActivity.this, "请选择年份");
                } else if (selectMonth == 0) {
                    ToastUtils.displayTextShort(ServiceQueryActivity.this, "请选择月份");
                } else {
                    // The check accepts only the six months ending at currentMonth. In the current
                    // year it rejects months ahead of now or more than 5 back. Any other year can
                    // only be last year, where it needs selectMonth at least currentMonth + 7. For
                    // example, with currentMonth 3, this year accepts 1 to 3 and last year accepts
                    // 10 to 12: 10 - 3 = 7 passes, while 9 - 3 = 6 is rejected.
                    if (selectYear == currentYear ? currentMonth - selectMonth > 5 || selectMonth > currentMonth
                            : selectMonth - currentMonth < 7) {
                        ToastUtils.displayTextShort(ServiceQueryActivity.this, "只能查最近6个月的业务量，请重新选择");
                        return;
                    } else {
                        // The year and month go in through the constructor, and only the logged-in
                        // user is passed to execute.
                        ServiceBusinessTask sbt = new ServiceBusinessTask(ServiceQueryActivity.this, selectYear, selectMonth);
                        sbt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                // The result object is cast to TrafficInfo, so a successful task
                                // has to carry that type.
                                TrafficInfo ti = (TrafficInfo) result.getObject();
                                
                                jxhdmessageCountText.setVisibility(View.VISIBLE);
                                paqdmessageCountText.setVisibility(View.VISIBLE);
                                
                                  // Each count is wrapped in a green font tag and rendered as
                                  // HTML, followed by the unit 条.
                                  TextViewHtmlUtils.setTextByHtml(jxhdmessageCount, "<font color='#2eaf10'>" + ti.getMessageTypeSmsCount() + "</font>"
                                          + "条");
                                  TextViewHtmlUtils.setTextByHtml(paqdmessageCount, "<font color='#2eaf10'>" + ti.getStakeoutSmsCount() + "</font>"
                                          + "条");
                                // Total and used family-call minutes are combined into one
                                // sentence, with both numbers highlighted in the same green.
                                TextViewHtmlUtils.setTextByHtml(phoneTimeResult, "亲情通话分钟数共" + "<font color='#2eaf10'>" + ti.getTotalFamilyPhoneTime()
                                        + "</font>" + "分钟，已使用亲情通话" + "<font color='#2eaf10'>" + ti.getUseredFamilyPhoneTime() + "</font>" + "分钟");
                            }
                        });
                        sbt.execute(new Params(getLoginedUser()));
                    }
                }
            }
        });
    }
    
    /**
     * 选择年份
     */
    protected void setYearClick() {
        // A new popup and list view are built on each call, replacing the references from the
        // previous tap.
        yearPopupWindow = initPopupWindow();
        yearListView = (ListView) yearPopupWindow.getContentView().findViewById(R.id.listView);
        yearListView.setDividerHeight(0);

        if (yearPopupWindow.isShowing()) {
            yearPopupWindow.dismiss();
        } else {
            // The width spans both the text field and its arrow button, overriding the 10 dp set
            // in initPopupWindow. The popup opens directly below yearInput.
            yearPopupWindow.setWidth(yearInput.getWidth() + yearSelectBtn.getWidth());
            yearPopupWindow.showAsDropDown(yearInput, 0, 0);
            final List<Integer> yearList = new ArrayList<Integer>();
            // Only last year and this year are offered, which is why the query check treats any
            // year other than currentYear as the previous year.
            yearList.add(currentYear - 1);
            yearList.add(currentYear);
            TextPopupListAdapter tplu = new TextPopupListAdapter(ServiceQueryActivity.this, yearList);
            yearListView.setAdapter(tplu);
            yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    yearPopupWindow.dismiss();
                    // position indexes yearList directly because the adapter was built from this
                    // same list.
                    selectYear = yearList.get(position);
                    yearInput.setText("" + yearList.get(position));
                }
            });
        }
    }
    
    /**
     * 选择月份
     */
    protected void setMonthClick() {
        monthPopupWindow = initPopupWindow();
        monthListView = (ListView) monthPopupWindow.getContentView().findViewById(R.id.listView);
        monthListView.setDividerHeight(0);

        if (monthPopupWindow.isShowing()) {
            monthPopupWindow.dismiss();
        } else {
            // Same sizing and anchoring as the year popup, but under monthInput.
            monthPopupWindow.setWidth(monthInput.getWidth() + monthSelectBtn.getWidth());
            monthPopupWindow.showAsDropDown(monthInput, 0, 0);
            final List<Integer> monthList = new ArrayList<Integer>();
            // Months are numbered 1 to 12, the values the query check compares with currentMonth.
            for (int i = 1; i <= 12; i++) {
                monthList.add(i);
            }
            TextPopupListAdapter tplu = new TextPopupListAdapter(ServiceQueryActivity.this, monthList);
            monthListView.setAdapter(tplu);
            monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    monthPopupWindow.dismiss();
                    // This stores the picked month, which makes selectMonth non-zero so the query
                    // can pass its first checks.
                    selectMonth = monthList.get(position);
                    monthInput.setText("" + monthList.get(position));
                }
            });
        }
    }

    /**
     * 初始化下拉菜单
     */
    private PopupWindow initPopupWindow() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);
        // The 10 dp width only holds until the callers set the real width, which they do before
        // showing the popup.
        PopupWindow window = new PopupWindow(popupWindowView, ContextUtils.dip2px(10, this), LayoutParams.WRAP_CONTENT);
        window.setContentView(popupWindowView);
        // Focusable lets the popup take focus, so the back key dismisses it.
        window.setFocusable(true);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return window;
    }
}
