/*
 * Collects a student's school, grade, class, name, sex, relation and, in one mode, a meal, then
 * submits them to one of three server tasks chosen by the mode int passed in the launching intent.
 * School and meal come back from separate picker activities through onActivityResult, while grade,
 * class and relation are picked from drop-down popups whose lists are fetched or cached on demand.
 * Every picker writes into shared string fields such as schoolId, gradeId, classId, wareType and
 * cpId, and checkLegal reads those same fields before any submit. Each picker clears the fields
 * that depend on it, so a later choice cannot keep a stale downstream value.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.AlertDialogUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.RegionPopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.login.LoginByVerifyTask;
import net.quatenex.szxy.nx.android.asynctask.login.OpenUserApplyTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetClazzTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetGradeTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.OpenAccountTask;
import net.quatenex.szxy.nx.android.asynctask.ty.AddExpericeAccountTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.OpenLoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.entity.openAccount.School;
import net.quatenex.szxy.nx.android.enums.RelationSXEnum;
import net.quatenex.szxy.nx.android.enums.SchoolSection;
import net.quatenex.szxy.nx.android.enums.SexEnum;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

/**
 * Form screen whose behaviour is chosen once in onCreate. The confirm button gets one of three
 * click handlers and is not reassigned after that.
 */
public class OpenUserSecondActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the school picker's result from the meal picker's.
     */
    private static final int REQUEST_SCHOOL = 11;
    private static final int REQUEST_MEAL = 12;

    /**
     * Values accepted in the TYPE extra. OPENACCOUNT is the default when the extra is absent, and
     * each value selects a title, which rows are visible and which confirm handler is installed.
     */
    public static final int OPENACCOUNT = 0;
    public static final int MEALINFO = 1;
    public static final int NEWACCOUNT = 3;
    public static final int WEIXINLOGIN = 4;
    public static final String SELECTSCHOOL = "select.school";
    public static final String MOBILEPHONENUMBER = "mobile.phone.number";
    public static final String LOGINUSER = "login.user";
    public static final String TYPE = "type";

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.text)
    private TextView text;
    @InjectView(R.id.image)
    private ImageView image;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.confirmBtn)
    private Button confirmBtn;

    @InjectView(R.id.mobilePhoneInput)
    private EditText mobilePhoneInput;

    @InjectView(R.id.tipMessageText)
    private TextView tipMessageText;

    @InjectView(R.id.tipText)
    private TextView tipText;

    @InjectView(R.id.schoolBtn)
    private Button selectSchoolBtn;
    @InjectView(R.id.schoolText)
    private TextView schoolText;
    @InjectView(R.id.gradeText)
    private TextView gradeText;
    @InjectView(R.id.gradeBtn)
    private Button gradeBtn;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.classBtn)
    private Button classBtn;
    @InjectView(R.id.studentNameInput)
    private EditText studentNameInput;
    @InjectView(R.id.relationText)
    private TextView relationText;
    @InjectView(R.id.relationBtn)
    private Button relationBtn;

    @InjectView(R.id.maleRadio)
    private RadioButton maleRadio;
    @InjectView(R.id.sexRadioGroup)
    private RadioGroup sexRadioGroup;
    @InjectView(R.id.phoneLayout)
    private RelativeLayout phoneLayout;

    @InjectView(R.id.mealText)
    private TextView mealText;
    @InjectView(R.id.mealBtn)
    private Button selectMealBtn;
    @InjectView(R.id.selectMealLayout)
    private RelativeLayout selectMealLayout;

    @InjectView(R.id.selectRelationLayout)
    private RelativeLayout selectRelationLayout;

    @InjectView(R.id.closeBtn)
    private Button closeBtn;
    @InjectView(R.id.dialogMealLayout)
    private LinearLayout dialogMealLayout;

    private String regionId;
    /**
     * Mode read from the intent in onCreate. checkLegal, onBackPress and the order success
     * callback also read it.
     */
    private int type;
    private String phone = "";
    private LoginUser loginUser;
    private String wxName;
    private String wxOpenId;

    private School school;
    /**
     * Selection state shared by the pickers and checkLegal. An empty string means nothing is
     * chosen, and Validators.isEmpty tests for that.
     */
    private String schoolId = "";
    private List<Grade> gradeList;
    private String gradeId = "";
    private String section = "";
    private List<Clazz> clazzList;
    private String classId = "";
    private String className = "";
    private String studentName = "";
    /**
     * Sex code stored as the string form of a SexEnum value. It starts as the male value so that
     * it matches the radio button checked in initWidgets.
     */
    private String studentSexStr = "";
    private String relationSecStr = "";
    /**
     * String form of the chosen RelationSXEnum value. checkLegal tests this field, while
     * relationSecStr only holds the label shown to the user.
     */
    private String relationSecInt = "";
    private List<RelationSXEnum> relationList;
    private MealInfo meal;
    /**
     * Meal identifiers returned by the meal picker: wareType holds the base meal id and cpId holds
     * the product id. Either one being non-empty satisfies the meal check in checkLegal.
     */
    private String wareType = "";
    private String cpId = "";

    private ListView gradeListView;
    private PopupWindow gradePopupWindow;

    private ListView clazzListView;
    private PopupWindow clazzPopupWindow;

    private ListView relationListView;
    private PopupWindow relationPopupWindow;

    private RegionPopupListAdapter regionPopupListAdapter;

    private volatile boolean backPressed;

    /**
     * Built in onCreate from the custom edition setting. A copy is attached to every request
     * object so the tasks know which site configuration to use.
     */
    private WebsiteConfig websiteConfig;

    /**
     * Request user for the order submit. It is created in the constructor so that onCreate can set
     * its phone and website configuration before any click can use it.
     */
    private LoginedUser loginedUser;

    public OpenUserSecondActivity() {
        loginedUser = new LoginedUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_second);

        // All extras are read before initWidgets runs, because initWidgets puts phone and wxName
        // into the tip text and uses type to pick the layout.
        type = getIntent().getIntExtra(TYPE, OPENACCOUNT);
        wxName = getIntent().getStringExtra("wxName");
        wxOpenId = getIntent().getStringExtra("wxOpenId");
        phone = getIntent().getStringExtra(MOBILEPHONENUMBER);
        websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper
                .getCustomEdition());
        loginedUser.setWebsiteConfig(websiteConfig);
        loginedUser.setPhone(phone);

        initWidgets();
    }

    private void initWidgets() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }

        });

        // The phone number comes from the previous screen, so the input field is hidden and the
        // number only appears inside the greeting text.
        mobilePhoneInput.setVisibility(View.GONE);
        tipMessageText.setVisibility(View.VISIBLE);
        tipMessageText.setText("尊敬的" + phone + "用户您好！请完善以下用户信息。");

        // These checks are separate ifs rather than else-ifs, but each compares type with a
        // different constant, so at most one branch runs. An unknown type leaves the confirm
        // button without a handler.
        if (type == OPENACCOUNT) {//开通新用户
            title.setText("开通新用户");
            selectMealLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            setOrderCofirmButton();
        }
        if (type == MEALINFO) {
            title.setText("开通新用户");
            selectMealLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            setOrderCofirmButton();
        }
        // loginUser is only read from the extras in this mode, and only the experience handler
        // installed here uses it later, for the login after the account is created.
        if (type == NEWACCOUNT) {//完善用户信息
            title.setText("完善用户信息");
            selectMealLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            loginUser = (LoginUser) getIntent().getExtras().getSerializable(LOGINUSER);
            setExperienceCofirmButton();
        }
        if (type == WEIXINLOGIN) {
            title.setText("基础信息维护");
            selectMealLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            selectRelationLayout.setVisibility(View.GONE);
            // Falls back to an empty name when StringUtil.hasMessyCode flags the WeChat nickname,
            // so garbled text never appears in the greeting. The relation row is hidden here, and
            // checkLegal skips the relation check in this mode to match.
            tipMessageText.setText("尊敬的微信用户 " + ((StringUtil.hasMessyCode(wxName) ? "" : wxName)) + "您好！请完善以下用户信息。");
            setWXLoginCofirmButton();
        }

        // Each picker has both a text view and an arrow button, and both are wired to the same
        // handler so either one opens the same picker.
        gradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGradeClick();
            }

        });
        gradeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGradeClick();
            }
        });
        classText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClazzClick();
            }
        });
        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClazzClick();
            }
        });
        relationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRelationClick();
            }
        });
        relationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRelationClick();
            }
        });
        selectSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSchoolClick();
            }
        });
        schoolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSchoolClick();
            }
        });

        //关联数据初始化

        schoolText.setText("和教育学堂");
        // Preselects a school, region, grade and class so the form starts already filled. The
        // grade and class ids are fixed strings, and the text labels are set separately to match
        // them.
        schoolId = "1640500541";
        regionId = "640104";
        gradeId = "8A5F449F656511860165771C8B03442D";
        // The literal "2" passes isNumber, so section becomes the description of
        // SchoolSection.valueOf(2). The meal picker is later given this section.
        section = Validators.isNumber("2") ? SchoolSection.valueOf(Integer.parseInt("2"))
                .getDescription() : SchoolSection.OTHER.getDescription();
        gradeText.setText("小一");
        classId = "8A5F449F66675AD6016754071D4E025E";
        classText.setText("小一学堂班级");

        // Opens the meal picker with the current school, class, region and section, plus the meal
        // already chosen so the picker can show it. The result returns under REQUEST_MEAL.
        selectMealBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The meal list depends on the grade's section, so the picker is refused while no
                // grade is chosen, for example right after a new school clears gradeId.
                if (Validators.isEmpty(gradeId)) {
                    ToastUtils.displayTextShort(OpenUserSecondActivity.this, "请先选择年级");
                    return;
                }

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("phone", phone);
                intent.putExtra("section", section);
                intent.putExtra("schoolName", schoolText.getText());
                intent.putExtra("className", classText.getText());
                intent.putExtra("mealId", wareType);
                intent.putExtra("cpId", cpId);
                intent.putExtra("mealName", mealText.getText());
                intent.putExtra("regionId", regionId);
                intent.setClass(OpenUserSecondActivity.this, QueryByMealActivity.class);
                startActivityForResult(intent, REQUEST_MEAL);
            }
        });

        // Checking the radio button before the listener is attached fires no callback, so
        // studentSexStr is set by hand to the same male value.
        maleRadio.setChecked(true);
        studentSexStr = SexEnum.MALE.getValue() + "";
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.maleRadio:
                        studentSexStr = SexEnum.MALE.getValue() + "";
                        break;
                    case R.id.femaleRadio:
                        studentSexStr = SexEnum.FEMALE.getValue() + "";
                        break;
                    default:
                        break;
                }
            }
        });

        // Hides the result panel that the order callbacks show. No other state is reset here.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogMealLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Submit handler for OPENACCOUNT and MEALINFO. NoDoubleClickListener is used so that a rapid
     * second tap does not start a second order task.
     */
    private void setOrderCofirmButton() {
        confirmBtn.setText("确认开通");
        confirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The name is read at click time rather than on every keystroke, so checkLegal
                // always sees the current text.
                studentName = studentNameInput.getText().toString();

                if (checkLegal(studentName)) {
                    // Unlike the other modes, this request carries the field loginedUser, which
                    // holds the phone as well as the website configuration.
                    Params params = new Params(loginedUser);
                    // The empty string is passed where a relation argument would sit in the other
                    // task constructors, so the chosen relation is not sent with the order.
                    OpenAccountTask task = new OpenAccountTask(OpenUserSecondActivity.this, phone, wareType, classId,
                            studentName, studentSexStr, "", cpId);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // The result panel is shared by success and failure, and only the icon
                            // and message change. The MEALINFO wording differs from the other
                            // modes.
                            image.setBackgroundResource(R.drawable.icon_order_success);
                            if (type == MEALINFO) {
                                text.setText("您已成功提交订购信息，请回复二次确认短信完成开通。");
                            } else {
                                text.setText("您已成功提交开通信息，请回复二次确认短信完成开通。");
                            }
                            dialogMealLayout.setVisibility(View.VISIBLE);

                            // The meal row is made enabled again with its normal backgrounds, the
                            // same as after a meal is picked in onActivityResult.
                            mealText.setBackgroundResource(R.drawable.btn_xljtinput);
                            mealText.setEnabled(true);
                            selectMealBtn.setBackgroundResource(R.drawable.btn_pultoright);
                            selectMealBtn.setEnabled(true);

                            // Clears the class, meal, grade, name and relation label so another
                            // student can be entered. The school, sex and relationSecInt are left
                            // as they are.
                            classText.setText("");
                            classId = "";
                            mealText.setText("");
                            wareType = "";
                            cpId = "";
                            gradeId = "";
                            gradeText.setText("");
                            studentNameInput.setText("");
                            relationText.setText("");
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            // The server message is shown in the same panel as success, using the
                            // failure icon instead of a toast.
                            String message = result.getMessage();
                            image.setBackgroundResource(R.drawable.icon_order_failure);
                            text.setText(message);
                            dialogMealLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    task.execute(params);
                }
            }
        });
    }

    /**
     * NEWACCOUNT handler, which runs two steps. It first creates an experience account, then logs
     * in with the LoginUser passed by the caller. The login starts only from the first task's
     * success callback, so it never runs before the account exists.
     */
    private void setExperienceCofirmButton() {
        confirmBtn.setText("参与体验");
        confirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                studentName = studentNameInput.getText().toString();

                if (checkLegal(studentName)) {

                    // Unlike the order task, this one needs schoolId and className, which are
                    // taken from the class popup. The empty string sits in the same position as in
                    // the order task.
                    AddExpericeAccountTask task = new AddExpericeAccountTask(OpenUserSecondActivity.this, phone, schoolId,
                            classId, className, studentName, studentSexStr, "");
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {

                            LoginByVerifyTask loginTask = new LoginByVerifyTask(OpenUserSecondActivity.this);
                            loginTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Result result) {
                                    // The login result is a list because one phone can own several
                                    // accounts. An empty list shows a "user not found" alert, one
                                    // entry logs in at once, and more than one shows a chooser.
                                    final List<LoginedUser> loginedUserList = (List<LoginedUser>) result.getObject();

                                    if (Validators.isEmpty(loginedUserList)) {
                                        AlertDialogUtils.displayAlert(OpenUserSecondActivity.this, "登录失败",
                                                "用户不存在", "确定");
                                    } else {
                                        if (loginedUserList.size() == 1) {
                                            LoginHelper.instance(OpenUserSecondActivity.this).doLoginAfter(loginedUserList.get(0), false);
                                        } else {
                                            // Names are collected in list order, so the dialog's
                                            // which index maps straight back into loginedUserList.
                                            List<String> stuList = new ArrayList<String>();
                                            for (LoginedUser loginedUser : loginedUserList) {
                                                stuList.add(loginedUser.getName());
                                            }
                                            AlertDialogUtils.displayAlert4SingleChoice2(OpenUserSecondActivity.this, "请选择您要登录的帐号", true,
                                                    stuList.toArray(new String[stuList.size()]), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LoginedUser loginedUser = loginedUserList.get(which);
                                                            // Only the account picked from the chooser is
                                                            // flagged as a verify login. The single-account path
                                                            // passes its user on unchanged.
                                                            loginedUser.setVerifyLogin(true);
                                                            LoginHelper.instance(OpenUserSecondActivity.this)
                                                                    .doLoginAfter(loginedUser, false);
                                                        }

                                                    });
                                        }

                                    }
                                }
                            });
                            // The website configuration is attached to the caller's LoginUser only
                            // at this point, right before the login task is given it.
                            loginUser.setWebsiteConfig(websiteConfig);
                            loginTask.execute(new Params(loginUser));
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(OpenUserSecondActivity.this,
                                    result.getMessage());
                        }
                    });
                    // This request object carries only the website configuration. The phone and
                    // the form values go into the task constructor instead.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);

                    task.execute(new Params(loginedUser));
                }
            }
        });
    }

    //微信登录，完善用户信息
    private void setWXLoginCofirmButton() {
        // WEIXINLOGIN handler. It sends the form together with the WeChat open id and then logs in
        // with the accounts returned. Any failure is shown as a toast and the form is left filled
        // in.
        confirmBtn.setText("确认提交");
        confirmBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                studentName = studentNameInput.getText().toString();

                if (checkLegal(studentName)) {
                    OpenUserApplyTask task = new OpenUserApplyTask(OpenUserSecondActivity.this, true, classId, studentName,
                            wxOpenId, phone, studentSexStr, websiteConfig);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // The result object wraps its account list in an OpenLoginUser, unlike
                            // the plain list returned by LoginByVerifyTask in the experience flow.
                            final List<LoginedUser> loginedUserList = ((OpenLoginUser) result
                                    .getObject()).getLoginedUserList();

                            if (Validators.isEmpty(loginedUserList)) {
                                AlertDialogUtils.displayAlert(OpenUserSecondActivity.this, "登录失败",
                                        "用户不存在", "确定");
                            } else {
                                // With one account it logs in directly whatever its user type is.
                                // The student filter below only applies when there are several
                                // accounts to choose from.
                                if (loginedUserList.size() == 1) {
                                    LoginHelper.instance(OpenUserSecondActivity.this).doLoginAfter(loginedUserList.get(0), false);
                                } else {
                                    List<String> stuList = new ArrayList<String>();
                                    // users shown in the dialog, in the same order as their names
                                    final List<LoginedUser> selectableUsers = new ArrayList<LoginedUser>();
                                    for (LoginedUser user : loginedUserList) {
                                        // Accounts whose user type value equals the STUDENT value
                                        // are left out. For example, three accounts where one is a
                                        // student put two names in the dialog.
                                        if (user.getUserType().getValue() != UserType.STUDENT.getValue()) {
                                            stuList.add(user.getName());
                                            selectableUsers.add(user);
                                        }
                                    }
                                    AlertDialogUtils.displayAlert4SingleChoice2(OpenUserSecondActivity.this, "请选择您要登录的帐号", true,
                                            stuList.toArray(new String[stuList.size()]), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    LoginedUser loginedUser = selectableUsers.get(which);
                                                    LoginHelper.instance(OpenUserSecondActivity.this)
                                                            .doLoginAfter(loginedUser, false);
                                                }
                                            });
                                }
                            }
                        }
                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Result result) {
                            ToastUtils.displayTextShort(OpenUserSecondActivity.this,
                                    result.getMessage());
                        }
                    });
                    // Carries only the website configuration, since the WeChat open id and the
                    // phone go into the task constructor.
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    task.execute(new Params(loginedUser));
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first missing field is reported. A meal (wareType
     * or cpId) is required only in OPENACCOUNT, the one mode that shows the meal row, and a
     * relation in every mode except
     * WEIXINLOGIN. Returns true only when no check fails.
     */
    private boolean checkLegal(String studentName) {
        if (Validators.isEmpty(phone)) {
            ToastUtils.displayTextShort(this, "请输入手机号");
            return false;
        } else if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请选择学校");
            return false;
        } else if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请选择年级");
            return false;
        } else if (Validators.isEmpty(classId)) {
            ToastUtils.displayTextShort(this, "请选择班级");
            return false;
        } else if (Validators.isEmpty(studentName)) {
            ToastUtils.displayTextShort(this, "请输入学生姓名");
            return false;
        } else if (studentName.length() > 11) {
            ToastUtils.displayTextShort(this, "学生姓名不能超过11个字");
            return false;
        } else if (Validators.isEmpty(relationSecInt) && type != WEIXINLOGIN) {
            ToastUtils.displayTextShort(this, "请选择亲属关系");
            return false;
        } else if (!Validators.isEmpty(wareType) || !Validators.isEmpty(cpId) || type != OPENACCOUNT) {
            return true;
        } else {
            ToastUtils.displayTextShort(this, "请选择套餐");
            return false;
        }
    }

    /**
     * Shows the grade popup for the current school. The list is taken from CacheUtils when
     * present, otherwise GetGradeTask fetches it and caches it. No fail callback is set on the
     * task, so a failed fetch shows no popup.
     */
    protected void setGradeClick() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }
        // The cache key joins a fixed prefix with schoolId, so each school's grade list is fetched
        // at most once while the cached entry survives.
        Object cachedGradelistResult = CacheUtils.getObjectFromCache("open.account.grade" + schoolId);
        if (cachedGradelistResult != null) {
            gradeList = (List<Grade>) cachedGradelistResult;
            setGradePopupWindow();
        } else {
            LoginedUser loginedUser = new LoginedUser();
            loginedUser.setWebsiteConfig(websiteConfig);
            Params params = new Params(loginedUser);
            GetGradeTask task = new GetGradeTask(OpenUserSecondActivity.this, schoolId);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // The list is written to the field before setGradePopupWindow runs, because
                    // the popup builds its adapter from gradeList.
                    gradeList = (List<Grade>) result.getObject();
                    CacheUtils.setObjectToCache("open.account.grade" + schoolId,
                            gradeList);
                    setGradePopupWindow();
                }
            });
            task.execute(params);
        }
    }

    /**
     * Same cache-or-fetch pattern as the grade picker. Both school and grade must be set, because
     * GetClazzTask is given both ids.
     */
    protected void setClazzClick() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }
        if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
            return;
        }
        // The class cache key uses gradeId alone, without schoolId.
        Object cachedClazzList = CacheUtils.getObjectFromCache("open.account.clazz" + gradeId);
        if (cachedClazzList != null) {
            clazzList = (List<net.quatenex.szxy.nx.android.entity.Clazz>) cachedClazzList;
            setClazzPopupWindow();
        } else {
            LoginedUser loginedUser = new LoginedUser();
            loginedUser.setWebsiteConfig(websiteConfig);
            Params params = new Params(loginedUser);
            GetClazzTask task = new GetClazzTask(OpenUserSecondActivity.this, schoolId, gradeId);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    clazzList = (List<net.quatenex.szxy.nx.android.entity.Clazz>) result.getObject();
                    CacheUtils.setObjectToCache("open.account.clazz" + gradeId,
                            clazzList);
                    setClazzPopupWindow();
                }
            });
            task.execute(params);
        }
    }

    /**
     * Relations are a fixed enum, so no request is made. The school and grade checks come first
     * and keep the picker order school, grade, then relation.
     */
    protected void setRelationClick() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }
        if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
            return;
        }
        // Rebuilt on every click from RelationSXEnum.values(), in the enum's declaration order.
        relationList = Arrays.asList(RelationSXEnum.values());
        setRelationPopupWindow();
    }

    /**
     * The chosen School comes back in onActivityResult under REQUEST_SCHOOL and the SELECTSCHOOL
     * extra.
     */
    protected void setSchoolClick() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, QueryBySchoolActivity.class);
        startActivityForResult(intent, REQUEST_SCHOOL);
    }

    /**
     * Builds a fresh popup as wide as the grade field and drops it below that field. A picked
     * grade clears the class and meal, because both depend on the grade.
     */
    protected void setGradePopupWindow() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }

        // initPopupWindow returns a new PopupWindow on each call, and the result is stored in the
        // field so the item listener can dismiss that same window.
        gradePopupWindow = initPopupWindow();
        gradeListView = (ListView) gradePopupWindow.getContentView().findViewById(R.id.listView);
        gradeListView.setDividerHeight(0);

        if (gradePopupWindow.isShowing()) {
            gradePopupWindow.dismiss();
            return;
        } else {
            // Overrides the width set in initPopupWindow so the list lines up with the view it
            // drops from.
            gradePopupWindow.setWidth(gradeText.getWidth());
            gradePopupWindow.showAsDropDown(gradeText, 0, 0);

            if (gradeList.size() != 0) {
                regionPopupListAdapter = new RegionPopupListAdapter(this, gradeList, 4);
                gradeListView.setAdapter(regionPopupListAdapter);
                gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Clearing happens before the new grade is stored, so a failure later in
                        // this handler still leaves no class or meal tied to the old grade.
                        classText.setText("");
                        classId = "";
                        mealText.setText("");
                        wareType = "";
                        cpId = "";
                        gradePopupWindow.dismiss();
                        Grade grade = gradeList.get(position);
                        gradeId = grade.getId();
                        // A numeric section string maps through SchoolSection.valueOf to its
                        // description. For example, "3" gives the description of
                        // SchoolSection.valueOf(3), and a non-numeric value gives OTHER's
                        // description.
                        section = Validators.isNumber(grade.getSection()) ? SchoolSection.valueOf(Integer.parseInt(grade
                                .getSection())).getDescription() : SchoolSection.OTHER.getDescription();
                        gradeText.setText(grade.getName());
                    }
                });
            }
        }
    }

    /**
     * Same structure as the grade popup. It anchors to classText and stores the class id and name
     * that the submit tasks use.
     */
    protected void setClazzPopupWindow() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }
        if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
            return;
        }

        clazzPopupWindow = initPopupWindow();
        clazzListView = (ListView) clazzPopupWindow.getContentView().findViewById(R.id.listView);
        clazzListView.setDividerHeight(0);

        if (clazzPopupWindow.isShowing()) {
            clazzPopupWindow.dismiss();
            return;
        } else {
            clazzPopupWindow.setWidth(classText.getWidth());
            clazzPopupWindow.showAsDropDown(classText, 0, 0);

            if (clazzList.size() != 0) {
                regionPopupListAdapter = new RegionPopupListAdapter(this, clazzList, 5);
                clazzListView.setAdapter(regionPopupListAdapter);
                clazzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        clazzPopupWindow.dismiss();
                        net.quatenex.szxy.nx.android.entity.Clazz clazz = clazzList.get(position);
                        classId = clazz.getId();
                        // className is kept in a separate field because the experience task sends
                        // it. classText shows the same name.
                        className = clazz.getName();
                        classText.setText(clazz.getName());
                        // The meal is cleared because a meal was chosen for the earlier class
                        // context.
                        mealText.setText("");
                        wareType = "";
                        cpId = "";
                    }
                });
            }
        }
    }

    /**
     * In WEIXINLOGIN mode the user is asked to confirm before leaving, and only the dialog's
     * confirm button finishes the activity. The cancel button has a null listener.
     */
    @Override
    public void onBackPress() {
        if (type == WEIXINLOGIN) {
            new CommonTwoBtnDialog(this, R.style.dialog, "您还没有完善基础信息，您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "取消", null).show();
        } else {
            // Other modes keep the base activity's back behaviour.
            super.onBackPress();
        }
    }

    /**
     * Relation drop-down under relationText. A selection stores the enum value for validation and
     * its toString label for display.
     */
    protected void setRelationPopupWindow() {
        if (Validators.isEmpty(schoolId)) {
            ToastUtils.displayTextShort(this, "请先选择学校");
            return;
        }
        if (Validators.isEmpty(gradeId)) {
            ToastUtils.displayTextShort(this, "请先选择年级");
            return;
        }

        relationPopupWindow = initPopupWindow();
        relationListView = (ListView) relationPopupWindow.getContentView().findViewById(R.id.listView);
        relationListView.setDividerHeight(0);

        if (relationPopupWindow.isShowing()) {
            relationPopupWindow.dismiss();
            return;
        } else {
            relationPopupWindow.setWidth(relationText.getWidth());
            relationPopupWindow.showAsDropDown(relationText, 0, 0);

            if (relationList.size() != 0) {
                regionPopupListAdapter = new RegionPopupListAdapter(this, relationList, 6);
                relationListView.setAdapter(regionPopupListAdapter);
                relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The dismiss runs before the fields are updated, which matches the grade
                        // and class handlers.
                        relationPopupWindow.dismiss();
                        RelationSXEnum rsxe = relationList.get(position);
                        // The value is stored as a string because checkLegal tests it with
                        // Validators.isEmpty like every other form field.
                        relationSecInt = rsxe.getValue() + "";
                        relationSecStr = rsxe.toString();
                        relationText.setText(relationSecStr);
                    }
                });
            }
        }

    }

    /**
     * Shared popup factory. It inflates the list layout, pads it for the system navigation bar and
     * sets a focusable window with a background drawable. Each caller then sets its own width and
     * adapter.
     */
    @SuppressWarnings("deprecation")
    private PopupWindow initPopupWindow() {
        Resources rs = getResources();
        // Looks up the platform's navigation_bar_height dimension by name through getIdentifier,
        // since no constant for it is compiled into the app.
        int navigationBarHeight = rs.getDimensionPixelSize(rs.getIdentifier(
                "navigation_bar_height", "dimen", "android"));

        View view = getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);
        // The bottom padding matches the navigation bar height, so the last list rows are not
        // hidden behind the bar when the list is long.
        view.setPadding(0, 0, 0, navigationBarHeight);

        // The initial width comes from the grade field's measured width, and every caller
        // overrides it with its own anchor's width.
        PopupWindow popupWindow = new PopupWindow(view, gradeText.getMeasuredWidth(),
                LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // A focusable popup takes key input, so the back key closes it instead of reaching the
        // activity.
        popupWindow.setFocusable(true);
        @SuppressWarnings("static-access")
        Drawable drawable = getResources().getDrawable(R.drawable.apptype_select_popup_window);
        popupWindow.setBackgroundDrawable(drawable);
        return popupWindow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a result code other than RESULT_OK, and the current selection
        // is then kept unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SCHOOL:
                if (data != null) {
                    // A new school clears the meal and grade, since both depend on the school, and
                    // regionId is taken from the school so later meal queries use its region.
                    school = (School) data.getExtras().get(SELECTSCHOOL);
                    if (school != null) {
                        mealText.setText("");
                        wareType = "";
                        cpId = "";
                        gradeId = "";
                        gradeText.setText("");
                        schoolText.setText(school.getName());
                        schoolId = school.getId();
                        regionId = school.getRegionId();
                    }
                }
                break;
            case REQUEST_MEAL:
                if (data != null) {
                    // The meal picker returns a MealInfo under "select.meal". Its base meal id
                    // becomes wareType and its product id becomes cpId, and those two fields are
                    // what the order task sends.
                    meal = (MealInfo) data.getExtras().get("select.meal");
                    wareType = meal.getBaseMealId();
                    cpId = meal.getBossProduct();

                    mealText.setText(meal.getName());

                    // Restores the meal row's enabled look, the same as the reset in the order
                    // success callback.
                    mealText.setBackgroundResource(R.drawable.btn_xljtinput);
                    mealText.setEnabled(true);
                    selectMealBtn.setBackgroundResource(R.drawable.btn_pultoright);
                    selectMealBtn.setEnabled(true);
                }
                break;
            default:
                break;
        }

        // The super call runs after this class has handled its own request codes, including for
        // the cases that fall through the switch.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
