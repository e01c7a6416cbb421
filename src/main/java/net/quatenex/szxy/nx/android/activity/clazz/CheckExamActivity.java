/*
 * Shows a parent's view of a student's exam results for one year, starting with the current year.
 * On creation it loads the student's display name, from cache or a background task, and requests
 * all exams for the year. The title bar's right button opens a popup of five years, and picking
 * one reloads the results for that year. getAllExamList's success callback switches between the
 * empty-state layout and the list, then groups each subject's numeric scores across exams into a
 * map, rescaled to a 100-point base and capped at six per subject. ExamListAdapter draws one row
 * per exam with a nested subject list sized to its full height, and adds a line chart for
 * single-subject exams.
 */
package net.quatenex.szxy.nx.android.activity.clazz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectParamThis;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.adapter.HistoryResultAdapter;
import net.quatenex.szxy.nx.android.asynctask.exam.CheckAllExamByYearTask;
import net.quatenex.szxy.nx.android.asynctask.user.ParStuInfoTask;
import net.quatenex.szxy.nx.android.entity.Exam;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.ExamScoreEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.LineGraphicView;

public class CheckExamActivity extends TitleBaseActivity {

    @InjectView(R.id.studentName)
    private TextView studentName;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectParamThis(Button.class)
    private Button moreBtn;
    /**
     * Rebuilt on every click of the right button, so it only ever holds the most recently created
     * popup.
     */
    private PopupWindow morePopupWindow;
    private HistoryResultAdapter historyResultAdapter;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout;

    @InjectView(R.id.checkLayout)
    private RelativeLayout checkLayout;

    @InjectView(R.id.contentArea2)
    private ListView contentArea2;

    private ExamListAdapter examListAdapter;
    /**
     * Created during activity construction, so it is bound to the main thread's looper and
     * runnables posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Starts at 0 and receives the first callback argument from HistoryResultAdapter. It is handed
     * back to a new adapter each time the popup opens, so the previous choice is passed along.
     */
    private int lastSelected = 0;
    private ListView moreListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etoh_exam_check);
        initWidgits();
        // The year is passed as a string, e.g. the int from Calendar concatenated onto an empty
        // string.
        getAllExamList("" + Calendar.getInstance().get(Calendar.YEAR));
    }

    private void initWidgits() {
        // The name task gets a fresh LoginedUser that carries only the account id and website
        // config copied from the logged-in user, not the whole user object.
        String accountId = getLoginedUser().getAccountId();
        WebsiteConfig websiteConfig = getLoginedUser().getWebsiteConfig();
        LoginedUser loginedUser = new LoginedUser();
        loginedUser.setWebsiteConfig(websiteConfig);
        loginedUser.setAccountId(accountId);
        Params params = new Params(loginedUser);
        // The cache key is shared with the success callback below, so after one successful lookup
        // later visits skip the network request.
        Object parstuNameObject = CacheUtils.getObjectFromCache("parstu.stuname");
        if (parstuNameObject != null) {
            studentName.setText(((String) parstuNameObject) + "同学");
        } else {
            // With no cached name and no network, the label keeps whatever text the layout gives
            // it and only a toast is shown.
            if (!ContextUtils.hasNetwork(this)) {
                ToastUtils.displayTextShort(this, "请确认网络");
            } else {
                ParStuInfoTask parStuInfoTask = new ParStuInfoTask(this, false);
                parStuInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Result result) {
                        // The result object is assumed to be a string map, and the name is read
                        // from its "childName" key.
                        HashMap<String, String> myStuInfoMap = (HashMap<String, String>) result
                                .getObject();
                        String stuName = myStuInfoMap.get("childName");
                        // Empty names are neither cached nor shown, so the next visit will try the
                        // request again.
                        if (!Validators.isEmpty(stuName)) {
                            CacheUtils.setObjectToCache("parstu.stuname", stuName);
                            studentName.setText(stuName + "同学");
                        }

                    }
                });
                parStuInfoTask.execute(params);
            }
        }

        rightBtn.setBackgroundResource(R.drawable.btn_history);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is created for every click. The list view is looked up inside its
                // content view each time.
                morePopupWindow = initPopupWindow();
                moreListView = (ListView) morePopupWindow.getContentView().findViewById(
                        R.id.listView);
                moreListView.setDividerHeight(1);
                if (morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                } else {
                    // showAtLocation takes pixel offsets, so the popup sits 3 px in from the right
                    // and 118 px down from the top of checkLayout.
                    morePopupWindow.showAtLocation(checkLayout, Gravity.TOP | Gravity.RIGHT, 3, 118);

                    List<Integer> yearList = new ArrayList<Integer>();
                    // The year is taken from the first four characters of the formatted current
                    // date.
                    String yearStr = DateUtils.currentDate2StringByDay().substring(0, 4);
                    int year = Integer.parseInt(yearStr);
                    // Builds five years in descending order: for a current year Y the list is Y,
                    // Y-1, Y-2, Y-3, Y-4.
                    for (int i = 0; i < 5; i++) {
                        yearList.add(year - i);
                    }
                    historyResultAdapter = new HistoryResultAdapter(CheckExamActivity.this,
                            yearList, lastSelected, new Callback2() {

                                @Override
                                public void callback(Object... params) {
                                    // The callback sends back two values: an Integer kept for the
                                    // next popup and the year string used to reload exams.
                                    lastSelected = (Integer) params[0];
                                    String yearStr = (String) params[1];
                                    getAllExamList(yearStr);
                                }
                            });

                    moreListView.setAdapter(historyResultAdapter);

                }

            }
        });

        title.setText("成绩查询");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                CheckExamActivity.this.overridePendingTransition(R.anim.pull_in_left,
                        R.anim.push_out_right);

            }
        });
    }

    private PopupWindow initPopupWindow() {
        // Inflated with a null root because the popup itself supplies the size below.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // Width is 160 dp converted to pixels for the device density, and height wraps the list
        // content.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ContextUtils.dip2px(160, CheckExamActivity.this), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // Focusable lets the popup take key and touch focus. The background drawable is what older
        // platform versions need before a popup closes on outside touches.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.more_select_popup_window));
        return popupWindow;
    }

    /**
     * The string is a year, either the current one from onCreate or one chosen in the popup.
     */
    private void getAllExamList(String string) {
        Params params = new Params(getLoginedUser());
        CheckAllExamByYearTask checkAllExamTask = new CheckAllExamByYearTask(
                CheckExamActivity.this, true, string);
        checkAllExamTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                // Each map is one exam with at least "examName", "startTime" and "subjectList",
                // and each subject map carries "subjectName", "score", "examScoreType" and
                // "avgScore".
                final List<HashMap<String, Object>> examMapList = (List<HashMap<String, Object>>) result
                        .getObject();
                // Exactly one of these two branches runs, so either the empty-state layout or the
                // name and list are visible, never both.
                if (examMapList.size() == 0) {
                    studentName.setVisibility(View.GONE);
                    contentArea2.setVisibility(View.GONE);
                    noMsgLayout.setVisibility(View.VISIBLE);
                }
                if (examMapList.size() > 0) {
                    studentName.setVisibility(View.VISIBLE);
                    noMsgLayout.setVisibility(View.GONE);
                    contentArea2.setVisibility(View.VISIBLE);
                }
                // The grouping and adapter setup are posted to the main-thread handler instead of
                // running inline.
                handler.post(new Runnable() {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // On an empty result the old adapter, if any, stays attached to the hidden
                        // list.
                        if (examMapList.isEmpty()) {
                            ToastUtils.displayTextShort(CheckExamActivity.this, "没有更多信息了");
                        } else {
                            // A set gives each subject name once, however many exams include it.
                            HashSet<String> subSet = new HashSet<String>();
                            for (HashMap map : examMapList) {
                                List<HashMap<String, Object>> subjectMapList = (List<HashMap<String, Object>>) map
                                        .get("subjectList");
                                for (HashMap<String, Object> map1 : subjectMapList) {
                                    String subName = (String) map1.get("subjectName");
                                    subSet.add(subName);
                                }
                            }
                            HashMap<String, List<Exam>> showList = new HashMap<String, List<Exam>>();

                            // For each subject, at most one score is taken from each exam, in the
                            // order the exams arrived.
                            for (String subject : subSet) {
                                List<Exam> examList = new ArrayList<Exam>();
                                for (HashMap<String, Object> exam : examMapList) {
                                    List<HashMap<String, Object>> subjectMapList = (List<HashMap<String, Object>>) exam
                                            .get("subjectList");
                                    for (HashMap<String, Object> sub : subjectMapList) {
                                        // Only the first entry with this subject name in an exam
                                        // is considered. The break below ends the scan even when
                                        // that score is not numeric.
                                        if (subject.equals(sub.get("subjectName"))) {
                                            Exam ex = new Exam();
                                            String score = (String) sub.get("score");
                                            // Non-numeric scores are dropped from the chart data
                                            // here, although the subject rows still display them
                                            // as text.
                                            if (Validators.isNumeric(score)) {// 为数字
                                                Float scoreInt = Float.parseFloat(score);
                                                String scoreType = (String) sub.get("examScoreType");
                                                // Rescales to a 100-point base. For example, FULL120
                                                // with 96 gives 96 / 1.2 = 80.0, and FULL150 with
                                                // 135 gives 90.0. Other score types, FULL100
                                                // included, keep the raw value.
                                                if (scoreType.equals(ExamScoreEnum.FULL120
                                                        .toString())) {
                                                    scoreInt = (float) (scoreInt / (1.2));
                                                }
                                                if (scoreType.equals(ExamScoreEnum.FULL150
                                                        .toString())) {
                                                    scoreInt = (float) (scoreInt / (1.5));
                                                }
                                                if (scoreType.equals(ExamScoreEnum.FULL60
                                                        .toString())) {
                                                    scoreInt = (float) (scoreInt / (0.6));
                                                }
                                                if (scoreType.equals(ExamScoreEnum.FULL160
                                                        .toString())) {
                                                    scoreInt = (float) (scoreInt / (1.6));
                                                }
                                                if (scoreType.equals(ExamScoreEnum.FUL300
                                                        .toString())) {
                                                    // Float division, so a 300-point score of 240
                                                    // becomes 80.0.
                                                    scoreInt = scoreInt / 3.0F;
                                                }
                                                // Concatenating the Float gives its decimal form,
                                                // e.g. "80.0", which the chart code later parses
                                                // back into a float.
                                                score = scoreInt + "";
                                                ex.setScore(score);
                                                String startTime = (String) exam.get("startTime");
                                                ex.setStartTime(startTime);
                                                // Keeps only the first six qualifying exams per
                                                // subject. Later exams are skipped, but the loop
                                                // still continues through them.
                                                if (examList.size() < 6) {
                                                    examList.add(ex);
                                                }
                                            }
                                            break;
                                        }

                                    }
                                }
                                // A subject with no numeric scores still gets an entry, mapped to
                                // an empty list.
                                showList.put(subject, examList);
                            }
                            // A new adapter is built for every load, replacing the previous one
                            // along with its exam list and score map.
                            examListAdapter = new ExamListAdapter(CheckExamActivity.this,
                                    examMapList, showList);
                            contentArea2.setAdapter(examListAdapter);
                            examListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        });

        checkAllExamTask.execute(params);

    }

    /**
     * Lays out one row per exam map. Subjects come from the exam's own "subjectList", and chart
     * data comes from the per-subject map built in getAllExamList.
     */
    public class ExamListAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, Object>> myExamMapList = new ArrayList<HashMap<String, Object>>();
        private HashMap<String, List<Exam>> showList = new HashMap<String, List<Exam>>();
        private SubjectListAdapter subjectListAdapter;

        public ExamListAdapter(Context context, List<HashMap<String, Object>> myExamMapList,
                HashMap<String, List<Exam>> showList) {
            this.context = context;
            this.myExamMapList = myExamMapList;
            this.showList = showList;

        }

        // 获取数据数量
        @Override
        public int getCount() {
            // Treats a null exam list as zero rows.
            return myExamMapList != null ? myExamMapList.size() : 0;
        }

        // 获取某一位置的数据

        @Override
        public Object getItem(int position) {
            return myExamMapList.get(position);
        }

        // 获取唯一标识
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 获取每一个Item的显示内容
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row builds
            // its own nested list and chart from scratch.
            View view = LayoutInflater.from(context).inflate(R.layout.exam_listview_item, null);
            TextView examNameTextView = (TextView) view.findViewById(R.id.examName);
            ListView subjectListView = (ListView) view.findViewById(R.id.SubjectArea);
            LineGraphicView line = (LineGraphicView) view.findViewById(R.id.lineGraphic);

            TextView lineName = (TextView) view.findViewById(R.id.lineName);
            subjectListView.setDividerHeight(0);
            // The field is overwritten for every row, so it only ever refers to the adapter of the
            // most recently built row.
            subjectListAdapter = new SubjectListAdapter(context);
            HashMap<String, Object> examMap = myExamMapList.get(position);
            examNameTextView.setText((String) examMap.get("examName"));
            @SuppressWarnings("unchecked")
            List<HashMap<String, Object>> subjectMapList = (List<HashMap<String, Object>>) examMap
                    .get("subjectList");
            // Each subject map is copied entry by entry into a new map before being added. The
            // values themselves are shared, not copied.
            for (int i = 0; i < subjectMapList.size(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                HashMap<String, Object> subjectMap1 = subjectMapList.get(i);
                Set<Map.Entry<String, Object>> entrys = subjectMap1.entrySet();
                for (Map.Entry<String, Object> entry : entrys) {
                    item.put(entry.getKey(), entry.getValue());
                }
                subjectListAdapter.addItem(item);
            }
            subjectListView.setAdapter(subjectListAdapter);
            // Called after setAdapter so the helper can measure the rows. It gives the nested list
            // an explicit height covering every subject, so none are hidden inside the row.
            setListViewHeightBasedOnChildren(subjectListView);
            // The chart appears only for exams that have exactly one subject.
            if (subjectMapList.size() == 1) {
                ArrayList<Float> yList = new ArrayList<Float>();
                ArrayList<String> xRawDatas = new ArrayList<String>();
                String subjectName = (String) subjectMapList.get(0).get("subjectName");
                if (showList.containsKey(subjectName)) {
                    List<Exam> em = showList.get(subjectName);
                    // Inserting at index 0 reverses the stored order, so stored entries A, B, C
                    // are plotted as C, B, A.
                    for (Exam e : em) {
                        if (Validators.isNumeric(e.getScore())) {
                            String time = e.getStartTime();
                            // Drops the first five characters of the start time for the x-axis
                            // label. The first four of those are used as the year at 368.
                            String newTime = time.substring(5);
                            xRawDatas.add(0, newTime);
                            yList.add(0, Float.parseFloat(e.getScore()));
                        }
                    }
                    // Shows the chart only on the row whose start time matches the first stored
                    // entry for its subject. Other single-subject rows for the same subject show
                    // no chart.
                    if (em.size() > 0 && em.get(0).getStartTime().equals(examMap.get("startTime"))) {
                        lineName.setVisibility(View.VISIBLE);
                        String time = em.get(0).getStartTime().substring(0, 4);
                        lineName.setText(time + "年" + subjectName + "成绩统计图");
                        line.setVisibility(View.VISIBLE);
                        line.setData(yList, xRawDatas, 100, 10);
                    }

                }
            }
            return view;
        }

        /**
         * Replaces only the exam list. The per-subject score map given to the constructor is kept.
         */
        public void notifyDataSetChanged(List<HashMap<String, Object>> list) {
            this.myExamMapList = list;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds the subject maps of one exam row. Items are added through addItem before the adapter
     * is attached, and no change notification is sent.
     */
    private class SubjectListAdapter extends BaseAdapter {

        private final Context context;
        private final List<HashMap<String, Object>> scoreMapList;

        public SubjectListAdapter(Context context) {
            this.context = context;
            this.scoreMapList = new ArrayList<HashMap<String, Object>>();
        }

        public void addItem(HashMap<String, Object> item) {
            scoreMapList.add(item);
        }

        @Override
        public int getCount() {
            return scoreMapList != null ? scoreMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return scoreMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectViewHolder subjectViewHolder;
            // Standard view-holder reuse: the three text views are looked up once and stored in
            // the view's tag, then read back when the view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.subject_listview_item,
                        null);
                subjectViewHolder = new SubjectViewHolder();
                subjectViewHolder.subjectName = (TextView) convertView
                        .findViewById(R.id.subjectName);
                subjectViewHolder.subjectScore = (TextView) convertView
                        .findViewById(R.id.subjectScore);
                subjectViewHolder.subjectAvgScore = (TextView) convertView
                        .findViewById(R.id.subjectAvgScore);
                convertView.setTag(subjectViewHolder);

            } else {
                subjectViewHolder = (SubjectViewHolder) convertView.getTag();
            }



            HashMap<String, Object> scoreMap = scoreMapList.get(position);

            subjectViewHolder.subjectName.setText((String) scoreMap.get("subjectName"));
            String score = (String) scoreMap.get("score");
            subjectViewHolder.subjectScore.setText(score);
            String scoreType = (String) scoreMap.get("examScoreType");
            // Colours the raw score against its own full mark, not the rescaled value used in the
            // chart.
            changeTextColor(score, scoreType, subjectViewHolder.subjectScore, context);
            subjectViewHolder.subjectAvgScore.setText((String) scoreMap.get("avgScore"));

            return convertView;
        }

    }

    /**
     * Only numeric scores of the six listed types are coloured. Any other type leaves the text
     * colour unchanged.
     */
    private void changeTextColor(String score, String scoreType, TextView textView, Context context) {
        // 非数字成绩不着色
        if (!Validators.isNumeric(score)) {
            return;
        }
        // Each threshold is 60 percent of the full mark: 60 of 100, 72 of 120, 90 of 150, 36 of
        // 60, 96 of 160 and 180 of 300. A score equal to the threshold counts as a pass.
        if (scoreType.equals(ExamScoreEnum.FULL100.toString())) {
            if (Float.parseFloat(score) >= 60) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
        if (scoreType.equals(ExamScoreEnum.FULL120.toString())) {
            if (Float.parseFloat(score) >= 72) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
        if (scoreType.equals(ExamScoreEnum.FULL150.toString())) {
            if (Float.parseFloat(score) >= 90) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
        if (scoreType.equals(ExamScoreEnum.FULL60.toString())) {
            if (Float.parseFloat(score) >= 36) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
        if (scoreType.equals(ExamScoreEnum.FULL160.toString())) {
            if (Float.parseFloat(score) >= 96) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
        // A 300-point score of 179.5 is below 180 and gets the fail colour.
        if (scoreType.equals(ExamScoreEnum.FUL300.toString())) {
            if (Float.parseFloat(score) >= 180) {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_pass_score));
            } else {
                textView.setTextColor(context.getResources().getColor(
                        R.color.color_show_unpass_score));
            }

        }
    }

    // 用来记录每一个子控件，方面从缓存里面提取
    class SubjectViewHolder {
        /**
         * These fields are filled once when a subject row view is created and reused whenever that
         * view is recycled.
         */
        TextView subjectName;
        TextView subjectScore;
        TextView subjectAvgScore;
    }

    /**
     * Measures every row the adapter produces and sets the list's height to their total, so the
     * list shows all its rows without scrolling inside its parent.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的适配器
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // If the adapter has no rows the loop does not run, and the height is set from a total of
        // zero plus the divider term below.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both arguments is an UNSPECIFIED measure spec, so each row reports its
            // natural size.
            listItem.measure(0, 0); // 计算子项view 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 40 px with the
        // divider height of 0 set in ExamListAdapter give 120 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // 最后再加上子项间分隔线的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
