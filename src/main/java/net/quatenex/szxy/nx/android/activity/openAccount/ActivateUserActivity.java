/*
 * Collects the details needed to activate a new user for the phone number passed in the launching
 * intent. The user picks a school in another screen, then a grade, class and relation from
 * drop-down popups, and types the student name. The confirm button validates this and sends it
 * through ActivateApplyTask. Selections form a chain: schoolId gates grade, class and relation,
 * and gradeId gates class and relation. Changing an earlier choice clears the later ones. Grade
 * and class lists are fetched once and then served from CacheUtils, and a 4G meal list is loaded
 * at startup to fill wareType.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Arrays;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.RegionPopupListAdapter;
import net.quatenex.szxy.nx.android.asynctask.openAccount.ActivateApplyTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.Get4GMealInfoListTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetClazzTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetGradeTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.entity.openAccount.School;
import net.quatenex.szxy.nx.android.enums.RelationSXEnum;
import net.quatenex.szxy.nx.android.enums.SchoolSection;
import net.quatenex.szxy.nx.android.enums.SexEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 激活新用户<p>
 * 
 */
public class ActivateUserActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;

	@InjectView(R.id.mobilePhoneInput)
	private EditText mobilePhoneInput;

	@InjectView(R.id.tipMessageText)
	private TextView tipMessageText;

	@InjectView(R.id.gradeBtn)
	private Button gradeBtn;

	@InjectView(R.id.gradeText)
	private TextView gradeText;

	@InjectView(R.id.classBtn)
	private Button classBtn;

	@InjectView(R.id.classText)
	private TextView classText;

	@InjectView(R.id.relationBtn)
	private Button relationBtn;

	@InjectView(R.id.relationText)
	private TextView relationText;

	@InjectView(R.id.studentNameInput)
	private EditText studentNameInput;

	@InjectView(R.id.schoolBtn)
	private Button selectSchoolBtn;

	@InjectView(R.id.schoolText)
	private TextView schoolText;

	@InjectView(R.id.sexRadioGroup)
	private RadioGroup sexRadioGroup;

	@InjectView(R.id.maleRadio)
	private RadioButton maleRadio;

	@InjectView(R.id.selectMealLayout)
	private RelativeLayout selectMealLayout;

	@InjectView(R.id.mealText)
	private TextView mealText;

	/**
	 * Set in onCreate from the MOBILEPHONENUMBER extra and shown in the greeting text; checkLegal
	 * refuses to submit while it is empty.
	 */
	private String phone = "";

	private School school;

	/**
	 * Empty until a school comes back from the picker. The grade, class and relation popups and
	 * the final submit all refuse to proceed while it is empty.
	 */
	private String schoolId = "";

	/**
	 * Set when a grade row is tapped. It is cleared when a new school is chosen or after a
	 * successful activation, and the class and relation popups require it.
	 */
	private String gradeId = "";

	private List<Grade> gradeList;

	private String section = "";

	private List<Clazz> clazzList;

	/**
	 * The class identifier sent to ActivateApplyTask. It can only be set from the class popup,
	 * which needs a grade, so a non-empty value implies a grade was chosen. It is cleared whenever
	 * the grade or school changes.
	 */
	private String classId = "";

	private String className = "";

	private String studentName = "";

	private String studentSexStr = "";

	private String relationSecStr = "";

	/**
	 * String form of the chosen RelationSXEnum value; checkLegal treats an empty value as no
	 * relation chosen.
	 */
	private String relationSecInt = "";

	private List<RelationSXEnum> relationList;

	private RegionPopupListAdapter regionPopupListAdapter;

	private PopupWindow gradePopupWindow;

	private PopupWindow clazzPopupWindow;

	private PopupWindow relationPopupWindow;

	private ListView gradeListView;

	private ListView clazzListView;

	private ListView relationListView;

	/**
	 * Extra key read in onActivityResult to pull the chosen School out of the returned intent.
	 */
	public static final String SELECTSCHOOL = "select.school";

	/**
	 * Extra key read in onCreate for the phone number this screen activates.
	 */
	public static final String MOBILEPHONENUMBER = "mobile.phone.number";

	/**
	 * Request code used when starting the school picker and matched in onActivityResult.
	 */
	private static final int REQUEST_SCHOOL = 11;

	/**
	 * The first meal's boss product from get4GService, passed to ActivateApplyTask. It stays empty
	 * if the list is empty, the fetch fails, or confirm is tapped before the fetch returns.
	 */
	private String wareType = "";

	@InjectView(R.id.dialogMealLayout)
	private LinearLayout dialogMealLayout;

	@InjectView(R.id.image)
	private ImageView image;

	@InjectView(R.id.text)
	private TextView text;

	@InjectView(R.id.closeBtn)
	private Button closeBtn;

	private WebsiteConfig websiteConfig;

	/**
	 * Carries the website config and phone number; wrapped in Params as the argument of the
	 * activation task.
	 */
	private LoginedUser loginedUser = new LoginedUser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_apply);
		phone = this.getIntent().getStringExtra(MOBILEPHONENUMBER);
		// The config is chosen by the custom edition. The same object is reused for the meal,
		// grade and class requests, so it must be set before initWidgets starts get4GService.
		websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		loginedUser.setWebsiteConfig(websiteConfig);
		loginedUser.setPhone(phone);
		// Runs after phone is read because initWidgets builds the greeting from it.
		initWidgets();
	}

	private void initWidgets() {
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// The number is not typed here; it arrives by intent, so the input is hidden and the
		// number appears in the tip text instead.
		mobilePhoneInput.setVisibility(View.GONE);
		tipMessageText.setVisibility(View.VISIBLE);
		tipMessageText.setText("尊敬的" + phone + "用户您好！请完善以下用户信息。");
		title.setText("激活新用户");
		setOrderCofirmButton();
		// 年级
		gradeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGradeClick();
			}
		});
		gradeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGradeClick();
			}
		});
		// 班级
		classText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClazzClick();
			}
		});
		classBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setClazzClick();
			}
		});
		// 亲属关系
		relationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRelationClick();
			}
		});
		relationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRelationClick();
			}
		});
		// 选择学校
		selectSchoolBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(ActivateUserActivity.this, QueryBySchoolActivity.class);
				// The picker's result is handled in onActivityResult under REQUEST_SCHOOL.
				startActivityForResult(intent, REQUEST_SCHOOL);
			}
		});
		// 学生性别默认为男
		maleRadio.setChecked(true);
		// The radio is checked before the listener is attached, so the listener does not fire for
		// this default; the matching value is assigned by hand.
		studentSexStr = SexEnum.MALE.getValue() + "";
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// 选择
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves studentSexStr unchanged.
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
		get4GService();
	}

	/**
	 * @Description:获取4G套餐信息
	 */
	private void get4GService() {
		// The task gets the website config. On success the first meal's name is shown and its boss
		// product becomes wareType; on failure only a short toast with the result message appears.
		Get4GMealInfoListTask task = new Get4GMealInfoListTask(this);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				List<MealInfo> mealInfoList = (List<MealInfo>) result.getObject();
				// An empty list leaves the meal text and wareType as they were.
				if (mealInfoList.size() > 0) {
					mealText.setText(mealInfoList.get(0).getName());
					wareType = mealInfoList.get(0).getBossProduct();
				}
			}
		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(ActivateUserActivity.this, result.getMessage());
			}
		});
		task.execute(new Params(websiteConfig));
		// 设置[确认订购]提示框[关闭]
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogMealLayout.setVisibility(View.GONE);
			}
		});
	}

	private void setOrderCofirmButton() {
		confirmBtn.setText("确认激活");
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard for the tapped button's window before validating and
				// submitting.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				// The name is read at tap time, so edits made after the last submit are picked up.
				studentName = studentNameInput.getText().toString();
				// 检查是否符合逻辑规则
				if (checkLegal(studentName)) {
					// Phone and config travel in Params, while class, student name and wareType go
					// through the task constructor.
					Params params = new Params(loginedUser);
					ActivateApplyTask task = new ActivateApplyTask(ActivateUserActivity.this, classId, studentName,
							wareType);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						public void successCallback(Result result) {
							// On success the dialog shows the success icon and server message.
							// Grade, class, name and relation text are then cleared for another
							// entry, while the chosen school is kept.
							image.setBackgroundResource(R.drawable.icon_order_success);
							text.setText(result.getMessage());
							dialogMealLayout.setVisibility(View.VISIBLE);
							classText.setText("");
							classId = "";
							gradeId = "";
							gradeText.setText("");
							studentNameInput.setText("");
							relationText.setText("");
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						public void failCallback(Result result) {
							// On failure the same dialog shows the failure icon and message, and
							// the form is left untouched so the user can retry.
							String msg = (String) result.getMessage();
							image.setBackgroundResource(R.drawable.icon_order_failure);
							text.setText(msg);
							dialogMealLayout.setVisibility(View.VISIBLE);
						}
					});
					task.execute(params);
				}
			}
		});
	}

	/**
	 * @Description:检查是否符合逻辑规则
	 * @param studentName
	 */
	private boolean checkLegal(String studentName) {
		// Checks run in a fixed order and stop at the first failure, showing one toast. For
		// example, a 16-character name with a school and class chosen fails the length check
		// before the relation is looked at.
		if (Validators.isEmpty(phone)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请输入手机号");
			return false;
		}

		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请选择学校");
			return false;
		}

		if (Validators.isEmpty(classId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请选择班级");
			return false;
		}

		if (Validators.isEmpty(studentName)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请输入学生姓名");
			return false;
		}

		// Length counts UTF-16 chars: a 15-character name passes, while 16 is rejected.
		if (studentName.length() > 15) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "学生姓名不能超过15个字");
			return false;
		}

		if (Validators.isEmpty(relationSecInt)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请选择亲属关系");
			return false;
		}
		return true;
	}

	// -----------------------年级-----------------------------------------------------
	/**
	 * 年级按钮监听事件
	 */
	protected void setGradeClick() {
		// The cache key combines a fixed prefix with schoolId, so each school's grades are fetched
		// once. Later taps open the popup straight from the cached list.
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		Object cache = CacheUtils.getObjectFromCache("open.account.grade" + schoolId);
		if (cache != null) {
			gradeList = (List<Grade>) cache;
			setGradePopupWindow();
		} else {
			// The grade request uses a fresh user carrying only the website config, not the phone
			// number.
			LoginedUser user = new LoginedUser();
			user.setWebsiteConfig(websiteConfig);
			Params params = new Params(user);
			GetGradeTask getGradeTask = new GetGradeTask(this, schoolId);
			getGradeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					gradeList = (List<Grade>) result.getObject();
					// 存入到缓存中
					CacheUtils.setObjectToCache("open.account.grade" + schoolId, gradeList);
					setGradePopupWindow();
				}
			});
			getGradeTask.execute(params);
		}

	}

	// -----------------------班级-----------------------------------------------------
	/**
	 * 班级按钮监听事件
	 */
	protected void setClazzClick() {
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		if (Validators.isEmpty(gradeId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择年级");
			return;
		}
		// The class cache is keyed by gradeId alone. A miss triggers GetClazzTask with both school
		// and grade, and the popup opens once the result is stored.
		Object cache = CacheUtils.getObjectFromCache("open.account.clazz" + gradeId);
		if (cache != null) {
			clazzList = (List<Clazz>) cache;
			setClazzPopupWindow();
		} else {
			LoginedUser user = new LoginedUser();
			user.setWebsiteConfig(websiteConfig);
			Params params = new Params(user);
			GetClazzTask getClazzTask = new GetClazzTask(this, schoolId, gradeId);
			getClazzTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					clazzList = (List<Clazz>) result.getObject();
					// 存入到缓存中
					CacheUtils.setObjectToCache("open.account.clazz" + gradeId, clazzList);
					setClazzPopupWindow();
				}
			});
			getClazzTask.execute(params);
		}
	}

	// -----------------------关系-----------------------------------------------------
	/**
	 * 亲属关系按钮监听事件
	 */
	protected void setRelationClick() {
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		if (Validators.isEmpty(gradeId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择年级");
			return;
		}
		// The relation choices are every RelationSXEnum constant in declaration order, with no
		// request and no cache.
		relationList = Arrays.asList(RelationSXEnum.values());
		setRelationPopupWindow();
	}

	/**
	 * 年级按钮
	 */
	protected void setGradePopupWindow() {
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		// A new popup is built on each call, sized and anchored below the grade text.
		gradePopupWindow = initPopupWindow();
		gradeListView = (ListView) gradePopupWindow.getContentView().findViewById(R.id.listView);
		gradeListView.setDividerHeight(0);
		if (gradePopupWindow.isShowing()) {
			gradePopupWindow.dismiss();
		} else {
			gradePopupWindow.setWidth(gradeText.getWidth());
			gradePopupWindow.showAsDropDown(gradeText, 0, 0);
			// An empty grade list still shows the popup, but with no adapter or click handling.
			if (gradeList.size() != 0) {
				regionPopupListAdapter = new RegionPopupListAdapter(this, gradeList, 4);
				gradeListView.setAdapter(regionPopupListAdapter);
				gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 点击后选择年级清空班级
						classText.setText("");
						classId = "";
						gradePopupWindow.dismiss();
						Grade grade = gradeList.get(position);
						gradeId = grade.getId();
						// A numeric section string is mapped through SchoolSection.valueOf. For
						// example, "2" is parsed to 2 and that constant's description is used,
						// while any non-numeric value falls back to OTHER's description.
						section = Validators.isNumber(grade.getSection()) ? SchoolSection.valueOf(
								Integer.parseInt(grade.getSection())).getDescription() : SchoolSection.OTHER
								.getDescription();
						gradeText.setText(grade.getName());
					}
				});
			}
		}
	}

	/**
	 * 班级按钮
	 */
	protected void setClazzPopupWindow() {
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		if (Validators.isEmpty(gradeId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择年级");
			return;
		}
		// Built and anchored like the grade popup, but under the class text. Tapping a row stores
		// the class id and name and shows the name.
		clazzPopupWindow = initPopupWindow();
		clazzListView = (ListView) clazzPopupWindow.getContentView().findViewById(R.id.listView);
		clazzListView.setDividerHeight(0);
		if (clazzPopupWindow.isShowing()) {
			clazzPopupWindow.dismiss();
		} else {
			clazzPopupWindow.setWidth(classText.getWidth());
			clazzPopupWindow.showAsDropDown(classText, 0, 0);
			if (clazzList.size() != 0) {
				regionPopupListAdapter = new RegionPopupListAdapter(this, clazzList, 5);
				clazzListView.setAdapter(regionPopupListAdapter);
				clazzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						clazzPopupWindow.dismiss();
						Clazz clazz = clazzList.get(position);
						classId = clazz.getId();
						className = clazz.getName();
						classText.setText(clazz.getName());
					}
				});
			}
		}
	}

	/**
	 * 关系按钮
	 */
	protected void setRelationPopupWindow() {
		if (Validators.isEmpty(schoolId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择学校");
			return;
		}
		if (Validators.isEmpty(gradeId)) {
			ToastUtils.displayTextShort(ActivateUserActivity.this, "请先选择年级");
			return;
		}
		// Tapping a row stores the enum value as a string in relationSecInt, which checkLegal
		// tests. Its toString form is shown in the relation text.
		relationPopupWindow = initPopupWindow();
		relationListView = (ListView) relationPopupWindow.getContentView().findViewById(R.id.listView);
		relationListView.setDividerHeight(0);
		if (relationPopupWindow.isShowing()) {
			relationPopupWindow.dismiss();
		} else {
			relationPopupWindow.setWidth(relationText.getWidth());
			relationPopupWindow.showAsDropDown(relationText, 0, 0);
			if (relationList.size() != 0) {
				regionPopupListAdapter = new RegionPopupListAdapter(this, relationList, 6);
				relationListView.setAdapter(regionPopupListAdapter);
				relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						relationPopupWindow.dismiss();
						RelationSXEnum rsxe = relationList.get(position);
						relationSecInt = rsxe.getValue() + "";
						relationSecStr = rsxe.toString();
						relationText.setText(relationSecStr);
					}
				});
			}
		}
	}

	/**
	 * 创建下拉列表弹出框，底部留出导航栏高度
	 */
	private PopupWindow initPopupWindow() {
		Resources resource = this.getResources();
		// The bottom padding equals the platform navigation_bar_height dimen, so the last rows sit
		// above the navigation bar. getIdentifier returns 0 when no such resource exists, and
		// looking up 0 throws Resources.NotFoundException.
		int height = resource.getDimensionPixelSize(resource.getIdentifier("navigation_bar_height", "dimen", "android"));
		View menuView = null;
		menuView = this.getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);
		menuView.setPadding(0, 0, 0, height);
		// The initial width comes from the grade text's measured width. Each caller then resets
		// the width to its own anchor view.
		PopupWindow popupWindow = new PopupWindow(menuView, gradeText.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(menuView);
		// Focusable lets the popup take touch and back-key events while it is open.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
		return popupWindow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return before reaching super.onActivityResult.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == REQUEST_SCHOOL && data != null) {
			school = (School) data.getExtras().get(ActivateUserActivity.SELECTSCHOOL);
			if (school != null) {
				// A new school clears both the grade and class ids and their text, since those
				// belonged to the old school. The relation choice is kept, and a null School
				// leaves everything as it was.
				gradeId = "";
				gradeText.setText("");
				classId = "";
				classText.setText("");
				schoolText.setText(school.getName());
				schoolId = school.getId();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
