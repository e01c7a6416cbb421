/*
 * Lets a user compose a Tibetan SMS and send it to chosen grades, chosen classes or individually
 * picked receivers. initWidgets reads the logged-in user's school-admin and class-charge-teacher
 * flags to decide which send modes are offered and which one starts. Each mode's setup (gradeSend,
 * classSend, Receiver) fills or clears the shared lists selectedGradeList, selectedClassList and
 * selectedReceiverList. The title bar's send button checks the input for the current typeName,
 * joins the selected class and receiver ids into comma-separated strings and runs
 * SendTibetanSmsTask. After a successful send, the selections, content and signature are cached
 * under the account id, and gradeSend and classSend reload them from there on the next setup
 * instead of fetching lists from the server.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.winupon.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.nx.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.message.ClassListTask2;
import net.quatenex.szxy.nx.android.asynctask.message.GradeListTask2;
import net.quatenex.szxy.nx.android.asynctask.message.SendTibetanSmsTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.TibetanMessage;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/*
 * 发送藏语短信
 */
public class SendTibetanSmsActivity extends TitleBaseActivity {
    /**
     * Request code for SelectReceiverActivity; onActivityResult only reads results that carry this
     * code.
     */
    private static final int REQUESTCODE_GET_RECEIVER = 1;
    /**
     * Modes offered to a class-charge teacher who is not a school admin.
     */
    private static final String typeArrayOne[] = { "班级发送", "个人发送" };
    /**
     * Modes offered to a user who is both school admin and class-charge teacher.
     */
    private static final String typeArrayTwo[] = { "年级发送", "班级发送", "个人发送" };
    @InjectView(R.id.typeText)
    private TextView typeText;
    @InjectView(R.id.typeInput)
    private TextView typeInput;
    @InjectView(R.id.typeSelect)
    private ImageButton typeSelect;
    /**
     * Current send mode. It is compared by exact string against the mode names when sending and
     * validating, so it must hold one of the array entries above.
     */
    private String typeName;
    private PopupWindow typeSelectWindow;
    private PopupListAdapter typeListAdapter;
    private ListView typeListView;

    @InjectView(R.id.gradeText)
    private TextView gradeText;
    @InjectView(R.id.gradeInput)
    private TextView gradeInput;
    @InjectView(R.id.gradeSelect)
    private ImageButton gradeSelect;
    private PopupWindow gradeSelectWindow;
    private PopupCheckBoxAdapter gradeListAdapter;
    private ListView gradeListView;
    @InjectView(R.id.gradeView)
    private RelativeLayout gradeView;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.classInput)
    private TextView classInput;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    private PopupWindow classSelectWindow;
    private PopupCheckBoxAdapter classListAdapter;
    private ListView classListView;
    @InjectView(R.id.classView)
    private RelativeLayout classView;
    @InjectView(R.id.receiverText)
    private TextView receiverText;
    @InjectView(R.id.receiverInput)
    private TextView receiverInput;
    @InjectView(R.id.receiverSelect)
    private ImageButton receiverSelect;
    @InjectView(R.id.receiverView)
    private RelativeLayout receiverView;

    @InjectView(R.id.contentInput)
    private EditText contentInput;
    @InjectView(R.id.signInput)
    private EditText signInput;

    @SuppressLint("UseSparseArrays")
    private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
    /**
     * Bundle last returned by the receiver picker. Each key maps to a serializable list of
     * EtohUser. It stays null until the picker has returned once, and is passed back on the next
     * launch.
     */
    private Bundle classId2SelectedParentMap;

    /**
     * Classes offered in the class popup. It is replaced by the fetched list or by the cached
     * selection, and stays empty until one of those arrives.
     */
    private List<Clazz> classList = new ArrayList<Clazz>();
    private List<Grade> gradeList = new ArrayList<Grade>();
    /**
     * Checked flags for whichever popup was opened last. The grade and class popups share this
     * list and rebuild it each time they open, so position i matches the i-th name in that popup.
     */
    private List<Boolean> isSelectedList = new ArrayList<Boolean>();
    /**
     * Classes whose ids are sent. In grade mode it holds every class of each checked grade.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();
    private List<Grade> selectedGradeList = new ArrayList<Grade>();

    /**
     * Banner that shows the outcome of a send, with an icon and a text. It is hidden again 3
     * seconds later.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.text)
    private TextView text;
    @InjectView(R.id.flag)
    private ImageView flag;
    /**
     * Failure message from the grade or class list fetch. It is shown when a select button is
     * tapped while its list is still empty.
     */
    private String errorMessage;
    
    /**
     * Created with the activity, so the delayed Runnables that hide the banner run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be in place before initWidgets touches its views and sets their text
        // and visibility.
        setContentView(R.layout.send_tibentan_message);
        initWidgets();
    }
    
    @Override
    protected TitleBarWraper initTitle() {
        String titleTxt = "发藏语短信";
        String rightBtnTxt = "发送";

        View.OnClickListener returnBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        View.OnClickListener rightBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before any validation toast or result banner appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Stays empty when typeName matches no mode. In that case validateIsNotEmpty only
                // checks the content.
                String input = "";
                if ("年级发送".equals(typeName)) {
                    input = gradeInput.getText().toString();
                }
                else if ("班级发送".equals(typeName)) {
                    input = classInput.getText().toString();
                }
                else if ("个人发送".equals(typeName)) {
                    input = receiverInput.getText().toString();
                }

                final String content = contentInput.getText().toString();
                final String smsSign = signInput.getHint().toString();

                // Nothing is sent unless the target field for the current mode and the content are
                // both non-empty; otherwise a single toast says what is missing.
                boolean isNotEmpty = validateIsNotEmpty(input, content);
                if (isNotEmpty) {
                    // Ids are joined with a trailing comma. For example, classes with ids 3 and 7
                    // give "3,7,", and no selection gives "".
                    String classIdsStr = "";
                    Iterator<?> iterator = selectedClassList.iterator();
                    while (iterator.hasNext()) {
                        Clazz selectedClass = (Clazz) iterator.next();
                        classIdsStr += selectedClass.getId() + ",";
                    }

                    // In class or grade mode this is usually "", because classSend and gradeSend
                    // clear selectedReceiverList. Receiver likewise empties the class list for
                    // personal sending.
                    String receiverIdsStr = "";
                    iterator = selectedReceiverList.iterator();
                    while (iterator.hasNext()) {
                        EtohUser teacher = (EtohUser) iterator.next();
                        receiverIdsStr += teacher.getUserId() + ",";
                    }

                    SendTibetanSmsTask sendSmsTask = new SendTibetanSmsTask(SendTibetanSmsActivity.this, true);
                    sendSmsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(Result<String> result) {
                        	
                        	// Success shows the success icon and text, and a delayed Runnable
                        	// hides the banner after 3000 ms.
                        	msgFlagLayout.setVisibility(View.VISIBLE);
                            flag.setBackgroundResource(R.drawable.icon_success);
                            text.setText("发送成功");
                            
                            handler.postDelayed(new Runnable() {

                				@Override
                				public void run() {
                					msgFlagLayout.setVisibility(View.INVISIBLE);
                				}
                			}, 3000);

                            // The cached message gets new lists, so the clear() calls that
                            // gradeSend and classSend make on the fields do not change the lists
                            // handed to the cache.
                            List<Grade> selectedGradeCacheList = new ArrayList<Grade>();
                            selectedGradeCacheList.addAll(selectedGradeList);

                            List<Clazz> selectedClassCacheList = new ArrayList<Clazz>();
                            selectedClassCacheList.addAll(selectedClassList);

                            TibetanMessage tibetanMessage = new TibetanMessage();

                            tibetanMessage.setSelectedGradeList(selectedGradeCacheList);
                            tibetanMessage.setSelectedClassList(selectedClassCacheList);
                            tibetanMessage.setContent(content);
                            tibetanMessage.setSmsSign(smsSign);
                            // The key ends with the account id, so each account has its own saved
                            // draft, which gradeSend and classSend read back.
                            CacheUtils.setObjectToCache("tibetan.message" + getLoginedUser().getAccountId(), tibetanMessage);
                        }
                    });

                    sendSmsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                        @Override
                        public void failCallback(Result<String> result) {
                        	
                        	msgFlagLayout.setVisibility(View.VISIBLE);
                            // Failure shows the failure icon with the message carried in the task
                            // result, and it is hidden after 3000 ms in the same way.
                            flag.setBackgroundResource(R.drawable.icon_failure);
                            text.setText(result.getMessage());
                            
                            handler.postDelayed(new Runnable() {

                				@Override
                				public void run() {
                					msgFlagLayout.setVisibility(View.INVISIBLE);
                				}
                			}, 3000);
                        }
                    });

                    // The arguments are the logged-in user, the class id string, the receiver id
                    // string, the content and the signature. Grade ids are not sent; grade mode
                    // reaches its grades through their class ids.
                    sendSmsTask.execute(getLoginedUser(), classIdsStr, receiverIdsStr, content, smsSign);
                }
            }
        };

        return new TitleBarWraper(titleTxt, returnBtnListener, rightBtnTxt, rightBtnListener);
    }

    private void initWidgets() {

        // School admin only: grade mode is fixed, and the type picker button is hidden so no other
        // mode can be chosen.
        if (loginedUser.isSchoolAdmin() && !loginedUser.isClassChargeTeacher()) {

            typeInput.setText("年级发送");
            typeSelect.setVisibility(View.GONE);

            classView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);

            gradeSend();

        }
        else if (!loginedUser.isSchoolAdmin() && loginedUser.isClassChargeTeacher()) {
            // Class-charge teacher only: the mode starts as class sending, and the picker offers
            // class or personal sending.
            typeInput.setText("班级发送");

            gradeView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);

            classView.setVisibility(View.VISIBLE);

            // A new popup is built on every tap. It is as wide as the field and button together
            // and drops down 15 px left of typeInput.
            typeSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeSelectWindow = initPopupWindow();
                    typeListView = (ListView) typeSelectWindow.getContentView().findViewById(R.id.listView);

                    if (typeSelectWindow.isShowing()) {
                        typeSelectWindow.dismiss();
                    }
                    else {
                        typeSelectWindow.setWidth(typeInput.getWidth() + typeSelect.getWidth());
                        typeSelectWindow.showAsDropDown(typeInput, -15, 0);

                        final List<String> typeList = new ArrayList<String>();
                        for (int i = 0; i < typeArrayOne.length; i++) {
                            typeList.add(typeArrayOne[i]);
                        }
                        typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this, typeList);

                        typeListView.setAdapter(typeListAdapter);

                        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The send handler and validateIsNotEmpty choose their mode
                                // from typeName.
                                typeName = typeList.get(position);
                                typeInput.setText(typeName);
                                typeSelectWindow.dismiss();

                                // The class field text is cleared on every pick; the class
                                // selection itself is cleared or reloaded by the mode setup that
                                // follows.
                                classInput.setText("");

                                if ("班级发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.GONE);

                                    classView.setVisibility(View.VISIBLE);

                                    classSend();
                                }
                                if ("个人发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    classView.setVisibility(View.GONE);

                                    receiverView.setVisibility(View.VISIBLE);
                                    Receiver();
                                }
                            }
                        });
                    }
                }
            });

            // The initial class mode is set up directly, because the picker callback only runs
            // after a choice is made.
            gradeView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);

            classView.setVisibility(View.VISIBLE);

            classSend();
        }
        else if (loginedUser.isSchoolAdmin() && loginedUser.isClassChargeTeacher()) {
            // Admin who is also a class-charge teacher: the mode starts as grade sending, and the
            // picker offers all three modes.
            typeInput.setText("年级发送");

            typeSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeSelectWindow = initPopupWindow();
                    typeListView = (ListView) typeSelectWindow.getContentView().findViewById(R.id.listView);

                    if (typeSelectWindow.isShowing()) {
                        typeSelectWindow.dismiss();
                    }
                    else {
                        typeSelectWindow.setWidth(typeInput.getWidth() + typeSelect.getWidth());
                        typeSelectWindow.showAsDropDown(typeInput, -15, 0);

                        final List<String> typeList = new ArrayList<String>();

                        for (int i = 0; i < typeArrayTwo.length; i++) {
                            typeList.add(typeArrayTwo[i]);
                        }

                        typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this, typeList);

                        typeListView.setAdapter(typeListAdapter);

                        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                typeName = typeList.get(position);
                                typeInput.setText(typeName);
                                typeSelectWindow.dismiss();

                                classInput.setText("");

                                if ("年级发送".equals(typeName)) {
                                    classView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.GONE);

                                    gradeView.setVisibility(View.VISIBLE);

                                    gradeSend();
                                }
                                if ("班级发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.GONE);

                                    classView.setVisibility(View.VISIBLE);

                                    classSend();
                                }
                                if ("个人发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    classView.setVisibility(View.GONE);

                                    receiverView.setVisibility(View.VISIBLE);
                                    Receiver();
                                }
                            }
                        });
                    }
                }
            });

            // The initial grade mode hides the class and receiver rows, then loads the grade data.
            classView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);

            gradeSend();

        }
        // The mode shown first is the mode checked on send until another is picked.
        typeName = typeInput.getText().toString();
        // The signature field shows the logged-in user's name as its hint.
        signInput.setHint(getLoginedUser().getName());
    }

    // 验证内容不能为空
    private boolean validateIsNotEmpty(String input, String content) {
        // The mode's target field is checked before the content, and the checks are exclusive, so
        // at most one toast is shown per tap. The method returns true only when the else branch is
        // reached.
        if ("年级发送".equals(typeName) && StringUtils.isEmpty(input)) {
            ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择年级");
        }

        else if ("班级发送".equals(typeName) && StringUtils.isEmpty(input)) {
            ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择班级");
        }

        else if ("个人发送".equals(typeName) && StringUtils.isEmpty(input)) {
            ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请选择收件人");
        }
        else if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(SendTibetanSmsActivity.this, "请输入内容");
        }

        else {
            return true;
        }

        return false;
    }

    // 初始化弹出框
    private PopupWindow initPopupWindow() {
        // The list layout is inflated with no parent. The starting width is typeInput's measured
        // width, and callers then widen it with setWidth.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(contentView, typeInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);
        // A focusable window with a background drawable receives touches and can be closed with
        // back or with a tap outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));

        return popupWindow;
    }

    // 年级发送
    private void gradeSend() {
        // Grade mode drops any receivers picked for personal sending, so receiverIdsStr is empty
        // on send.
        selectedReceiverList.clear();
        receiverInput.setText("");
        // If a draft from an earlier successful send is cached for this account, the selections,
        // content and signature are restored from it instead of fetching grades.
        Object tibetanMessageCache = CacheUtils.getObjectFromCache("tibetan.message" + getLoginedUser().getAccountId());
        if (tibetanMessageCache != null) {
            TibetanMessage tibetanMessage = (TibetanMessage) tibetanMessageCache;

            selectedClassList.clear();
            selectedGradeList.clear();

            // Rebuilds the class selection from the cached grades. For example, grades holding 2
            // and 3 classes give 5 entries in selectedClassList.
            selectedGradeList.addAll(tibetanMessage.getSelectedGradeList());
            for (Grade grade : selectedGradeList) {
                selectedClassList.addAll(grade.getClassList());
            }

            // On a cache hit no grade list is fetched; the grades offered in the popup are the
            // ones selected at the last successful send.
            gradeList = tibetanMessage.getSelectedGradeList();

            signInput.setText(tibetanMessage.getSmsSign());
            contentInput.setText(tibetanMessage.getContent());
        }
        else {
            // This runs asynchronously, so gradeList stays empty until the task succeeds.
            getGradeList();

        }

        gradeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tap comes before the fetch answers, or after it fails, gradeList is
                // still empty and errorMessage is shown instead of the popup.
                if (Validators.isEmpty(gradeList)) {
                    ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
                }
                else {
                    gradeSelectWindow = initPopupWindow();
                    gradeListView = (ListView) gradeSelectWindow.getContentView().findViewById(R.id.listView);

                    if (gradeSelectWindow.isShowing()) {
                        gradeSelectWindow.dismiss();
                    }
                    else {
                        gradeSelectWindow.setWidth(gradeInput.getWidth() + gradeSelect.getWidth());
                        gradeSelectWindow.showAsDropDown(gradeInput, -15, 0);

                        List<String> gradeNameList = new ArrayList<String>();
                        // 选中状态与名称列表按位置一一对应
                        isSelectedList.clear();
                        // A grade is pre-checked when selectedGradeList contains it under equals,
                        // so restored or earlier picks show as checked.
                        for (Grade grade : gradeList) {
                            gradeNameList.add(grade.getName());

                            if (selectedGradeList.contains(grade)) {
                                isSelectedList.add(true);
                            }
                            else {
                                isSelectedList.add(false);
                            }
                        }
                        gradeListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, gradeNameList,
                                isSelectedList);

                        gradeListView.setAdapter(gradeListAdapter);

                        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping toggles the row. Unchecking a grade removes all of its
                                // classes from selectedClassList, and checking it adds them all,
                                // so the class ids sent follow the checked grades.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedGradeList.remove(gradeList.get(position));
                                    selectedClassList.removeAll(gradeList.get(position).getClassList());
                                }
                                else {
                                    isSelectedList.set(position, true);
                                    selectedGradeList.add(gradeList.get(position));
                                    selectedClassList.addAll(gradeList.get(position).getClassList());
                                }
                                gradeListAdapter.notifyDataSetChanged();

                                // Names are listed in selection order, each followed by "; ". For
                                // example, checking X and then Y shows "X; Y; ".
                                String selectedNameStr = "";
                                for (Grade grade : selectedGradeList) {
                                    selectedNameStr += grade.getName() + "; ";
                                }
                                gradeInput.setText(selectedNameStr);

                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * Sets up class sending the same way as gradeSend. The receivers picked for personal sending
     * are dropped, so only class ids are sent.
     */
    public void classSend() {
        // Class mode drops any receivers picked for personal sending, just as gradeSend does.
        selectedReceiverList.clear();
        receiverInput.setText("");
        Object tibetanMessageCache = CacheUtils.getObjectFromCache("tibetan.message" + getLoginedUser().getAccountId());
        if (tibetanMessageCache != null) {
            TibetanMessage tibetanMessage = (TibetanMessage) tibetanMessageCache;
            selectedClassList.clear();
            selectedGradeList.clear();

            // On a cache hit every offered class starts checked, because classList and
            // selectedClassList both come from the cached selection.
            selectedClassList.addAll(tibetanMessage.getSelectedClassList());

            // No class list is fetched in this case; the popup offers only the classes selected at
            // the last successful send.
            classList = tibetanMessage.getSelectedClassList();

            signInput.setText(tibetanMessage.getSmsSign());
            contentInput.setText(tibetanMessage.getContent());
        }
        else {
            getClassList();
        }

        classSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // classList is empty until getClassList succeeds, so a tap before then, or after a
                // failure, shows errorMessage.
                if (Validators.isEmpty(classList)) {
                    ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
                }
                else {
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);

                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    }
                    else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);

                        List<String> classNameList = new ArrayList<String>();
                        // 选中状态与名称列表按位置一一对应
                        isSelectedList.clear();
                        // The checked flags are rebuilt in classList order, so the adapter and the
                        // click handler agree on positions.
                        for (Clazz clazz : classList) {
                            classNameList.add(clazz.getName());

                            if (selectedClassList.contains(clazz)) {
                                isSelectedList.add(true);
                            }
                            else {
                                isSelectedList.add(false);
                            }
                        }

                        classListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, classNameList,
                                isSelectedList);
                        classListView.setAdapter(classListAdapter);

                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A tap flips the row's flag and removes the class from, or adds
                                // it to, selectedClassList; the adapter then redraws from the same
                                // isSelectedList.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedClassList.remove(classList.get(position));
                                }
                                else {
                                    isSelectedList.set(position, true);
                                    selectedClassList.add(classList.get(position));
                                }
                                classListAdapter.notifyDataSetChanged();

                                // The field lists the selected class names in the order they were
                                // picked, each followed by "; ".
                                String selectedNameStr = "";
                                for (Clazz clazz : selectedClassList) {
                                    selectedNameStr += clazz.getName() + "; ";
                                }
                                classInput.setText(selectedNameStr);
                            }
                        });
                    }
                }
            }
        });
    }

    public void Receiver() {

        // Personal mode clears the class and grade selections, so classIdsStr is empty on send.
        // The content and signature are kept.
        selectedClassList.clear();
        selectedGradeList.clear();

        receiverSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                // Passes the bundle from the last result back to the picker; it is null before the
                // first pick.
                intent.putExtra("classId2SelectedParentMap", classId2SelectedParentMap);
                intent.setClass(SendTibetanSmsActivity.this, SelectReceiverActivity.class);

                startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is used only when resultCode is exactly 1, not Activity.RESULT_OK,
        // which is -1, and only when data is present.
        if (requestCode == REQUESTCODE_GET_RECEIVER && resultCode == 1 && data != null) {
            // The parents chosen under each class replace the current selection as a whole, rather
            // than being merged into it; a parent chosen under several classes is listed once.
            selectedReceiverList = new ArrayList<EtohUser>();
            // The returned bundle is stored so the next picker launch receives it. A result with
            // no bundle leaves the receiver list empty.
            Bundle bundle = classId2SelectedParentMap = data.getBundleExtra("classId2SelectedParentMap");
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    for (EtohUser parent : (List<EtohUser>) bundle.getSerializable(key)) {
                        if (!selectedReceiverList.contains(parent)) {
                            selectedReceiverList.add(parent);
                        }
                    }
                }
            }

            // The field shows nothing for zero receivers, the single name for one, and the first
            // name followed by 等 for two or more.
            String receiverNameStr = "";
            if (selectedReceiverList.size() == 1) {
                receiverNameStr = selectedReceiverList.get(0).getName();
            }

            else if (selectedReceiverList.size() > 0) {
                receiverNameStr = selectedReceiverList.get(0).getName() + "等";
            }
            receiverInput.setText(receiverNameStr);
        }
    }

    private void getClassList() {
        ClassListTask2 classListTask = new ClassListTask2(SendTibetanSmsActivity.this, false);
        classListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>() {

            @Override
            public void successCallback(Result<List<Clazz>> result) {
                List<Clazz> resultList = result.getValue();
                // The fetched classes are cached under a "teacher.classnotice.class" key for the
                // account, which is separate from the draft key this screen reads back.
                CacheUtils.setObjectToCache("teacher.classnotice.class" + getLoginedUser().getAccountId(), resultList);
                classList = resultList;
            }
        });

        classListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Clazz>>() {
            @Override
            public void failCallback(Result<List<Clazz>> result) {
                // Only the message is kept. classList stays as it was, so a later tap on the class
                // button shows this text.
                errorMessage = result.getMessage();
            }
        });
        classListTask.execute(getLoginedUser());
    }

    private void getGradeList() {
        GradeListTask2 gradeListTask = new GradeListTask2(SendTibetanSmsActivity.this, true);
        gradeListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Grade>>() {

            @Override
            public void successCallback(Result<List<Grade>> result) {
                List<Grade> resultList = result.getValue();
                CacheUtils.setObjectToCache("teacher.classnotice.grade" + getLoginedUser().getAccountId(), resultList);
                // The fetched grades become the popup source; like the class list, they are also
                // cached under their own "teacher.classnotice" key.
                gradeList = resultList;
            }
        });

        gradeListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Grade>>() {
            @Override
            public void failCallback(Result<List<Grade>> result) {
                // Kept for the toast shown when gradeSelect is tapped while gradeList is empty.
                errorMessage = result.getMessage();
            }
        });
        gradeListTask.execute(getLoginedUser());
    }
}
