/*
 * Lets a teacher choose a grade and then a class of the school named in the launching intent, and
 * submit a class change. initWidgets wires the controls and loads the grade list from the cache or
 * a GetGradeClassListTask. Picking a grade in the grade popup fills classList and preselects its
 * first class, which the class popup then chooses among. Submit asks for confirmation and runs
 * ChangeClassTask; on success it updates the cached user.dto and the logged-in user, removes that
 * account's message lists and opens FrameMainActivity. The fields selectedGrade, selectedClazz,
 * gradeList and classList carry the state between these steps, and the class popup needs a grade
 * chosen first.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.clazz.GetGradeClassListTask;
import net.quatenex.szxy.nx.android.asynctask.user.ChangeClassTask;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.UserDtoUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 用于没选择班级登陆老师选择班级
 */
public class SelectClassActivity extends BaseActivity {
    public static final String SELECTCLASS = "select.class";
    private String schoolName;
    private String schoolId;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.schoolName)
    private TextView schoolNameText;
    @InjectView(R.id.submitBtn)
    private Button submitBtn;
    @InjectView(R.id.gradeInput)
    private TextView gradeInput;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.gradeChecked)
    private ImageButton gradeChecked;
    @InjectView(R.id.classChecked)
    private ImageButton classChecked;
    @InjectView(R.id.gradeTitle)
    private TextView gradeTitle;
    @InjectView(R.id.classTitle)
    private TextView classTitle;

    private ListView gradeListView;
    private ListView classListView;
    private PopupListAdapter gradeListAdapter;
    private PopupListAdapter classListAdapter;
    private PopupWindow gradeSelectWindow;
    private PopupWindow classSelectWindow;
    /**
     * Horizontal offset passed to both showAsDropDown calls; onCreate sets it from the screen
     * width.
     */
    private int popupWindowX = 0;
    /**
     * Holds whatever the cache key gradeList or the load task supplied, or an empty list after a
     * failed load; the grade popup iterates it.
     */
    private List<Grade> gradeList;
    /**
     * The class list of the chosen grade, replaced on every grade pick and read by the class
     * popup.
     */
    private List<Clazz> classList;
    private Grade selectedGrade;
    /**
     * Submit proceeds only when this is non-null; it is set either by preselecting a grade's first
     * class or by a class popup pick.
     */
    private Clazz selectedClazz;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    /**
     * Used after a successful class change to delete the current account's message lists.
     */
    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_class);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The offset is the screen width in pixels minus 12, so a 1080-pixel-wide display gives
        // 1068.
        popupWindowX = metric.widthPixels - 12;
        // Both values come from intent extras; schoolId is what the grade and class list request
        // is made for.
        schoolName = getIntent().getStringExtra("schoolName");
        schoolId = getIntent().getStringExtra("schoolId");
        initWidgets();
    }

    private void initWidgets() {
        title.setText("选择班级");
        schoolNameText.setText(schoolName);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPress();
            }
        });
        gradeInput.setOnClickListener(gradeOnClick);
        gradeChecked.setOnClickListener(gradeOnClick);
        classInput.setOnClickListener(classOnClick);
        classChecked.setOnClickListener(classOnClick);
        // Starts loading grades during setup so gradeList is filled before the grade popup reads
        // it.
        getGradeClassList(schoolId);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When selectedClazz is set, selectedGrade has been set too, because a class can
                // only be chosen after a grade pick, so the dialog can read both names.
                if (selectedClazz != null) {
                    // The confirmation message puts the grade and class names on separate lines
                    // using CRLF breaks; the task only runs from the confirm button.
                    new CommonTwoBtnDialog(SelectClassActivity.this, R.style.dialog,
                            "转入年级：" + selectedGrade.getName() + "\r\n转入班级：" + selectedClazz.getName()
                            + "\r\n您确认上述信息正确，提交换班吗？", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The change request carries the id of the chosen class.
                                    ChangeClassTask changeClassTask = new ChangeClassTask(SelectClassActivity.this, true,
                                            selectedClazz.getId());
                                    changeClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                        @Override
                                        public void successCallback(Result result) {
                                            // Reuses the cached user.dto when present, otherwise
                                            // starts a new UserDto, so state and class are
                                            // recorded either way.
                                            UserDto userDto = (UserDto) CacheUtils
                                                    .getObjectFromCache("user.dto");
                                            if (userDto != null) {
                                                // Both branches set state to 2 before the class
                                                // fields are filled in.
                                                userDto.setState(2);
                                            } else {
                                                userDto = new UserDto();
                                                userDto.setState(2);
                                            }

                                            userDto.setClassName(selectedClazz.getName());
                                            userDto.setClassId(selectedClazz.getId());
                                            // Copies the new class onto the logged-in user, then
                                            // writes the DTO back under user.dto so later cache
                                            // reads see the new class.
                                            UserDtoUtils.updateLoginedUserByUserDto(getLoginedUser(), userDto);
                                            CacheUtils.setObjectToCache("user.dto", userDto);
                                            // Message lists belonging to the current account are
                                            // removed once the class has changed.
                                            msgListDaoAdapter.removeAllMsgListByAcccountId(getLoginedUser()
                                                    .getAccountId());

                                            ToastUtils.displayTextShort(SelectClassActivity.this, result.getMessage());
                                            Intent intent = new Intent();
                                            // The main screen is started with the fromWhere extra
                                            // set to from_change_class and a slide-in-from-right
                                            // transition.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            intent.putExtra("fromWhere", "from_change_class");
                                            intent.setClass(SelectClassActivity.this, FrameMainActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }

                                    });
                                    changeClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                        @Override
                                        public void failCallback(Result result) {
                                            // On failure only the server message is shown; the
                                            // grade and class choices stay in place so the user
                                            // can submit again.
                                            ToastUtils.displayTextShort(SelectClassActivity.this, result.getMessage());
                                        }

                                    });
                                    // Both tasks in this class are executed with Params built from
                                    // the logged-in user.
                                    changeClassTask.execute(new Params(getLoginedUser()));
                                }
                            }, "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog; no request is sent.
                                    dialog.cancel();
                                }
                            }).show();

                } else {
                    ToastUtils.displayTextShort(SelectClassActivity.this, "请选择要转入的班级");

                }
            }

        });
    }

    private void getGradeClassList(String schoolId) {
        // The network request is made only when the cached list is missing or empty.
        gradeList = (List<Grade>) CacheUtils.getObjectFromCache("gradeList");
        if (gradeList == null || gradeList.size() == 0) {

            GetGradeClassListTask getGradeClassListTask = new GetGradeClassListTask(this, true, schoolId);
            getGradeClassListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    // Caching the result lets later openings of this screen skip the request.
                    gradeList = (List<Grade>) result.getObject();
                    CacheUtils.setObjectToCache("gradeList", gradeList);
                }

            });
            getGradeClassListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(SelectClassActivity.this, "获取年级班级失败，请重试");
                    // An empty list lets the grade popup open with no entries instead of iterating
                    // null; nothing is cached, so the next load tries the request again.
                    gradeList = new ArrayList<Grade>();

                }

            });
            getGradeClassListTask.execute(new Params(getLoginedUser()));
        }
    }

    private View.OnClickListener gradeOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setGradeInput();
        }
    };

    private View.OnClickListener classOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            setClassInput();
        }
    };

    /**
     * 弹出年级选择列表
     */
    private void setGradeInput() {
        // Every call builds a fresh window from initPopupWindow and looks up its list view.
        gradeSelectWindow = initPopupWindow();
        gradeListView = (ListView) gradeSelectWindow.getContentView().findViewById(R.id.listView);
        if (gradeSelectWindow.isShowing()) {
            gradeSelectWindow.dismiss();
            return;
        }

        // The popup is anchored below gradeTitle and shifted right by popupWindowX.
        gradeSelectWindow.showAsDropDown(gradeTitle, popupWindowX, 0);

        // Names are added in gradeList order, so a list position maps straight to a name.
        final List<String> gradeNameList = new ArrayList<String>();
        for (Grade grade : gradeList) {
            gradeNameList.add(grade.getName());
        }

        gradeListAdapter = new PopupListAdapter(this, gradeNameList);
        gradeListView.setAdapter(gradeListAdapter);
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grade is found again by name; the loop does not stop at a match, so if two
                // grades share a name the last one wins.
                String gradeName = gradeNameList.get(position);
                gradeInput.setText(gradeName);
                gradeSelectWindow.dismiss();
                // Clears the class text before preselecting; for a grade with classes A and B, A
                // is selected and shown, and for a grade with none, selectedClazz becomes null and
                // submit asks for a class.
                classInput.setText("");
                for (Grade grade : gradeList) {
                    if (gradeName.equals(grade.getName())) {
                        selectedGrade = grade;
                        classList = grade.getClassList();
                        selectedClazz = classList.isEmpty() ? null : classList.get(0);
                        if (selectedClazz != null) {
                            classInput.setText(selectedClazz.getName());
                        }
                    }

                }
            }
        });

        gradeSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 弹出班级选择列表
     */
    private void setClassInput() {
        // The grade text is only filled by a grade pick, which also sets classList, so this check
        // keeps classList from being read before a grade is chosen.
        if (StringUtils.isEmpty(gradeInput.getText().toString())) {
            net.quatenex.szxy.nx.android.util.ToastUtils.displayTextShort(this, "请选择年级");
            return;
        }
        classSelectWindow = initPopupWindow();
        classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
        if (classSelectWindow.isShowing()) {
            classSelectWindow.dismiss();
            return;
        }

        // The popup is anchored below classTitle with the same horizontal offset as the grade
        // popup.
        classSelectWindow.showAsDropDown(classTitle, popupWindowX, 0);

        final List<String> classNameList = new ArrayList<String>();
        // Lists the classes of the grade chosen most recently.
        for (Clazz clazz : classList) {
            classNameList.add(clazz.getName());
        }

        classListAdapter = new PopupListAdapter(this, classNameList);
        classListView.setAdapter(classListAdapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String className = classNameList.get(position);
                classInput.setText(className);
                classSelectWindow.dismiss();
                // As with grades, a class is matched by name and the last match wins.
                for (Clazz clazz : classList) {
                    if (className.equals(clazz.getName())) {
                        selectedClazz = clazz;
                    }
                }

            }
        });

        classSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Both popups use this builder, so they share layout, wrap-content sizing, focus and
     * background.
     */
    private PopupWindow initPopupWindow() {
        // Callers look up R.id.listView inside this inflated layout.
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list_nx, null);

        // 设置PopupWindow的View
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setContentView(view);

        window.setFocusable(true);

        // 设置PopupWindow的背景
        window.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_class_pop));
        return window;
    }

}
