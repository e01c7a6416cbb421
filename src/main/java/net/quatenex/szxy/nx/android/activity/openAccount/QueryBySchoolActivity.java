/*
 * Lets the user find a school and returns the chosen one to the calling activity as a result. On
 * creation the site configuration is loaded, then the province tree is read from a cache or
 * fetched by a background task and cached; either way the province at index 29 is preselected,
 * which sets regionId, the province label and the city list. Picking a city narrows regionId to
 * that city, and the query button searches by regionId and the typed name. Tapping a result puts
 * the School in the launching intent under SELECTSCHOOL, sets RESULT_OK and finishes.
 */
package net.quatenex.szxy.nx.android.activity.openAccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.adapter.openAccount.RegionPopupListAdapter;
import net.quatenex.szxy.nx.android.adapter.openAccount.SchoolListViewAdapter;
import net.quatenex.szxy.nx.android.asynctask.openAccount.GetRegionTask;
import net.quatenex.szxy.nx.android.asynctask.openAccount.QuerySchoolTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.City;
import net.quatenex.szxy.nx.android.entity.openAccount.Province;
import net.quatenex.szxy.nx.android.entity.openAccount.School;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;

public class QueryBySchoolActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.schoolNameInput)
	private EditText schoolNameInput;

	@InjectView(R.id.provinceInput)
	private TextView provinceInput;

	@InjectView(R.id.cityInput)
	private TextView cityInput;

	@InjectView(R.id.queryBtn)
	private Button queryBtn;

	@InjectView(R.id.schoolListView)
	private ListView schoolListView;

	@InjectView(R.id.cityChecked)
	private ImageButton cityChecked;

	@InjectView(R.id.clearBtn)
	private Button clearBtn;

	/**
	 * Province tree, each province carrying its own cities; filled from the cache or by the region
	 * task.
	 */
	private List<Province> provinceList = new ArrayList<Province>();

	/**
	 * Cities of the preselected province, shown in the city popup; it stays empty until the
	 * province list arrives, so a popup opened before then has no rows.
	 */
	private List<City> cityList = new ArrayList<City>();

	private PopupWindow cityPopupWindow;

	private ListView cityListView;

	private RegionPopupListAdapter regionPopupListAdapter;

	/**
	 * Region sent with each query: the preselected province's id, replaced by a city id once a
	 * city is picked. It is empty only before the province list loads.
	 */
	private String regionId = "";

	private String schoolName = "";

	private WebsiteConfig websiteConfig;

	private String selectCity;

	private String selectProvince;

	private School selectSchool;

	/**
	 * Extra key under which the chosen School is returned in the result intent.
	 */
	public static final String SELECTSCHOOL = "select.school";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_school_class);
		// Loaded before initWidgets because both the region task and the school task receive it
		// through a LoginedUser.
		websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		initWidgets();
	}

	@SuppressWarnings("unchecked")
	private void initWidgets() {
		title.setText("选择学校");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// Both branches use the key "province.city.country", so after the first fetch later
		// openings skip the network and preselect the same province at once.
		Object objCache = CacheUtils.getObjectFromCache("province.city.country");
		if (objCache != null) {
			provinceList = (List<Province>) objCache;
			// Index 29 is fixed, so the list needs at least 30 provinces or get throws
			// IndexOutOfBoundsException.
			regionId = provinceList.get(29).getId();
			selectProvince = provinceList.get(29).getName();
			provinceInput.setText(selectProvince);
			cityList = provinceList.get(29).getCityList();
		} else {
			// getRegionList
			LoginedUser loginedUser = new LoginedUser();
			loginedUser.setWebsiteConfig(websiteConfig);
			Params param = new Params(loginedUser);
			GetRegionTask grt = new GetRegionTask(this);
			grt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result rs) {
					// Runs only after the task completes; until then regionId stays empty and
					// selectProvince null, so the city picker only shows a toast.
					provinceList = (List<Province>) rs.getObject();
					CacheUtils.setObjectToCache("province.city.country", provinceList);
					regionId = provinceList.get(29).getId();
					selectProvince = provinceList.get(29).getName();
					provinceInput.setText(selectProvince);
					cityList = provinceList.get(29).getCityList();
				}
			});
			grt.execute(param);
		}

		// 选择区域下拉
		cityChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCityClick();
			}
		});

		cityInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCityClick();
			}
		});

		// 清空按钮
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				schoolNameInput.setText("");
				schoolName = "";
			}
		});

		// 查询按钮
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so it does not cover the result list.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				schoolName = schoolNameInput.getText().toString();
				// The query runs when either field is non-empty: an empty name with regionId set
				// still searches the whole region, and only both empty gives the toast.
				if (!(Validators.isEmpty(schoolName) && Validators.isEmpty(regionId))) {
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setWebsiteConfig(websiteConfig);
					Params param = new Params(loginedUser);
					QuerySchoolTask qst = new QuerySchoolTask(QueryBySchoolActivity.this, regionId, schoolName);
					qst.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result rs) {
							// Final because the item listener below reads it; each query installs
							// a new adapter and listener, so a click indexes the results of the
							// latest query.
							final List<School> schoolList = (ArrayList<School>) rs.getObject();

							SchoolListViewAdapter adapter = new SchoolListViewAdapter(QueryBySchoolActivity.this, schoolList);
							schoolListView.setAdapter(adapter);

							schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									selectSchool = schoolList.get(position);
									// The School goes back in the intent that started this
									// activity, which the caller receives in onActivityResult.
									getIntent().putExtra(SELECTSCHOOL, selectSchool);
									setResult(Activity.RESULT_OK, getIntent());
									finish();
								}
							});
						}
					});
					qst.execute(param);
				} else {
					ToastUtils.displayTextShort(QueryBySchoolActivity.this, "请选择地区或输入学校名称");
				}
			}
		});
	}

	/**
	 * Opens the city dropdown under cityInput, or shows a toast when no province is set yet.
	 */
	protected void setCityClick() {
		if (Validators.isEmpty(selectProvince)) {
			ToastUtils.displayTextShort(QueryBySchoolActivity.this, "请先选择省份");
		} else {
			// A new popup is built on each call, so its adapter and item listener are set afresh
			// below.
			cityPopupWindow = initPopupWindow();
			cityListView = (ListView) cityPopupWindow.getContentView().findViewById(R.id.listView);
			cityListView.setDividerHeight(0);
			if (cityPopupWindow.isShowing()) {
				cityPopupWindow.dismiss();
				return;
			} else {
				// Widened to span the city label and its arrow button, replacing the width given
				// in initPopupWindow.
				cityPopupWindow.setWidth(cityInput.getWidth() + cityChecked.getWidth());
				cityPopupWindow.showAsDropDown(cityInput, 0, 0);
				if (cityList.size() != 0) {
					regionPopupListAdapter = new RegionPopupListAdapter(QueryBySchoolActivity.this, cityList, 2);
					cityListView.setAdapter(regionPopupListAdapter);

					cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							cityPopupWindow.dismiss();
							// Overwrites the province id, so later queries are scoped to this city
							// instead of the whole province.
							regionId = cityList.get(position).getId();
							selectCity = cityList.get(position).getName();
							cityInput.setText(selectCity);
						}
					});
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	private PopupWindow initPopupWindow() {
		LayoutInflater inflater = getLayoutInflater();
		View sliderContentView = inflater.inflate(R.layout.popupwindow_list_sx, null);
		PopupWindow popupWindow = new PopupWindow(sliderContentView, provinceInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);

		popupWindow.setContentView(sliderContentView);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));

		return popupWindow;
	}

}
