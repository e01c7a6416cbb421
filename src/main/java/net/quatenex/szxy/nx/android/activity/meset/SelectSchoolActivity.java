/*
 * Lets the user move their account to another school. The province list comes from the cache or
 * from a region task, and the province at index 29 becomes the default. The user picks a city from
 * a popup, then schools are queried by region id, name or both. Tapping a school asks for
 * confirmation, and confirming runs a change-school request whose success updates the cached user
 * record and opens class selection. The listeners share state through fields: regionId and
 * schoolName feed the query, selectSchool feeds the dialog and the change request, and cityList
 * feeds the city popup.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import net.quatenex.szxy.nx.android.asynctask.user.ChangeSchoolTask;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.City;
import net.quatenex.szxy.nx.android.entity.openAccount.Province;
import net.quatenex.szxy.nx.android.entity.openAccount.School;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.UserDtoUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

/**
 * Covers the unchecked casts of the cached and task-result objects to typed lists.
 */
@SuppressWarnings("unchecked")
public class SelectSchoolActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.provinceInput)
    private TextView provinceInput;
    @InjectView(R.id.cityInput)
    private TextView cityInput;
    @InjectView(R.id.cityChecked)
    private ImageButton cityChecked;
    @InjectView(R.id.schoolNameInput)
    private EditText schoolNameInput;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.queryBtn)
    private Button queryBtn;
    @InjectView(R.id.schoolListView)
    private ListView schoolListView;
    @InjectView(R.id.provinceLayout)
    private RelativeLayout provinceLayout;

    //popuWindow
    private ListView cityListView;
    /**
     * A new window replaces this field on each city tap; it is kept as a field so the item
     * listener can dismiss the window it belongs to.
     */
    private PopupWindow cityPopupWindow;

    // 省份、市州列表
    private List<Province> provinceList = new ArrayList<Province>();
    /**
     * Starts empty and is filled only once the region list is available; while it is empty the
     * popup opens with no adapter and shows no rows.
     */
    private List<City> cityList = new ArrayList<City>();

    // 地区选择Adapter
    private RegionPopupListAdapter regionPopupListAdapter;

    /**
     * Stays null until region data arrives, and setCityClick refuses to open the city popup while
     * it is empty.
     */
    private String selectProvince;//选中的省份值
    private String selectCity;//选中的市州值

    /**
     * Holds the default province id first, and a picked city id then replaces it; the query runs
     * only if this or schoolName is non-empty.
     */
    private String regionId = "";
    /**
     * Re-read from the input on every query tap, so the clear button only keeps the field in step
     * with the emptied box.
     */
    private String schoolName = "";

    /**
     * Read again inside the dialog and the change-school callback, so those use whatever school
     * was tapped last, not a copy taken when the dialog opened.
     */
    private School selectSchool;//选中的学校

    /**
     * Used after a successful school change to remove the stored message list of the current
     * account.
     */
    protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    public static final String SELECTSCHOOL = "select.school";

    /**
     * Resolved once for the custom edition and attached to the temporary users that carry the
     * region and school queries.
     */
    private WebsiteConfig websiteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.query_school_class);
        WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
        // Must be set before initWidgets, because the region task and query built there read this
        // field.
        websiteConfig = websiteConfigModel.getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
        initWidgets();
    }

    private void initWidgets() {
        title.setText("选择学校");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPress();
            }
        });
        // The province row is hidden: the province stays fixed at the default and only the city
        // can be chosen.
        provinceLayout.setVisibility(View.GONE);

        // 默认选中省份列表中下标为29的省份
        Object provinceListObj = CacheUtils.getObjectFromCache("province.city.country");
        if (provinceListObj != null) {
            provinceList = (List<Province>) provinceListObj;
            regionId = provinceList.get(29).getId();
            selectProvince = provinceList.get(29).getName();
            provinceInput.setText(selectProvince);
            cityList = provinceList.get(29).getCityList();
        } else {
            // This user object exists only to carry websiteConfig into Params; it holds no account
            // data.
            LoginedUser loginedUser = new LoginedUser();
            loginedUser.setWebsiteConfig(websiteConfig);
            Params param = new Params(loginedUser);
            GetRegionTask getRegionTask = new GetRegionTask(this);
            getRegionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // Until this callback runs, selectProvince is null and cityList is empty, so
                    // city taps show the province toast instead of a popup.
                    provinceList = (List<Province>) result.getObject();
                    CacheUtils.setObjectToCache("province.city.country", provinceList);
                    regionId = provinceList.get(29).getId();
                    selectProvince = provinceList.get(29).getName();
                    provinceInput.setText(selectProvince);
                    cityList = provinceList.get(29).getCityList();
                }
            });
            getRegionTask.execute(param);
        }

        //市州选择
        cityChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCityClick();
            }
        });
        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCityClick();
            }
        });

        //学校名称清空
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                schoolNameInput.setText("");
                schoolName = "";
            }
        });


        //查询
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed through the tapped button's window token before the query
                // runs.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                schoolName = schoolNameInput.getText().toString();
                // A query needs a region or a name. Once regions load, regionId is non-empty, so
                // an empty name still queries by region alone; for example, the default province
                // id with "" returns all its schools.
                if (Validators.isEmpty(schoolName) && Validators.isEmpty(regionId)) {
                    ToastUtils.displayTextShort(SelectSchoolActivity.this, "请选择地区或输入学校名称");
                } else {
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setWebsiteConfig(websiteConfig);
                    Params param = new Params(loginedUser);
                    // The region id and name are passed as they stand at tap time; later city
                    // picks do not affect a running query.
                    QuerySchoolTask querySchoolTask = new QuerySchoolTask(SelectSchoolActivity.this, regionId, schoolName);
                    querySchoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // Final so the item listener can index it; row position i maps
                            // directly to the list entry shown at that row.
                            final ArrayList<School> schoolList = (ArrayList<School>) result.getObject();
                            SchoolListViewAdapter schoolListViewAdapter = new SchoolListViewAdapter(SelectSchoolActivity.this, schoolList);
                            schoolListView.setAdapter(schoolListViewAdapter);
                            // Each query result replaces both the adapter and this listener, so a
                            // tap always refers to the latest list.
                            schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    selectSchool = schoolList.get(i);
                                    // A null entry in the result list leads to the "select a
                                    // school" toast instead of the dialog.
                                    if (selectSchool != null) {
                                        CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
                                                SelectSchoolActivity.this,
                                                R.style.dialog,
                                                "转入学校：" + selectSchool.getName() + "\r\n换校后不可更改，您确认要换到该学校吗？",
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Runs only after the user confirms, using the id of
                                                        // the school held in selectSchool at that moment.
                                                        ChangeSchoolTask changeSchoolTask = new ChangeSchoolTask(SelectSchoolActivity.this,true,selectSchool.getId());
                                                        changeSchoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                                            @Override
                                                            public void successCallback(Result result) {
                                                                // The returned user supplies the class id and name;
                                                                // the school fields come from the local selection
                                                                // instead.
                                                                UserDto userDtoReturn = (UserDto)result.getObject();

                                                                // Reuses the cached user if present, or a new one
                                                                // otherwise. Either way, state becomes 1 and the
                                                                // school and class fields are overwritten below.
                                                                UserDto userDtoSave = (UserDto) CacheUtils.getObjectFromCache("user.dto");
                                                                if(userDtoSave != null){
                                                                    userDtoSave.setState(1);
                                                                }else{
                                                                    userDtoSave = new UserDto();
                                                                    userDtoSave.setState(1);
                                                                }
                                                                userDtoSave.setSchoolName(selectSchool.getName());
                                                                userDtoSave.setSchoolId(selectSchool.getId());
                                                                userDtoSave.setClassId(userDtoReturn.getClassId());
                                                                userDtoSave.setClassName(userDtoReturn.getClassName());

                                                                // Old messages of the account are removed and the
                                                                // logged-in user is updated before the new record is
                                                                // cached and the next screen opens.
                                                                msgListDaoAdapter.removeAllMsgListByAcccountId(getLoginedUser().getAccountId());
                                                                UserDtoUtils.updateLoginedUserByUserDto(
                                                                        getLoginedUser(), userDtoSave);



                                                                CacheUtils.setObjectToCache("user.dto", userDtoSave);

                                                                Intent intent = new Intent();
                                                                // Suppresses the onUserLeaveHint callback of this
                                                                // activity while the class screen starts.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                                                intent.setClass(SelectSchoolActivity.this, SelectClassActivity.class);
                                                                // The class screen receives the chosen school's name
                                                                // and id as extras.
                                                                intent.putExtra("schoolName", selectSchool.getName());
                                                                intent.putExtra("schoolId", selectSchool.getId());
                                                                startActivity(intent);
                                                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                            }
                                                        });
                                                        changeSchoolTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                                            @Override
                                                            public void failCallback(Result result) {
                                                                // On failure the task's message is shown, and no
                                                                // cache or user data has been changed.
                                                                ToastUtils.displayTextShort(SelectSchoolActivity.this,result.getMessage());
                                                            }
                                                        });
                                                        // Unlike the queries, the change request carries the
                                                        // real logged-in user.
                                                        Params params = new Params(SelectSchoolActivity.this.getLoginedUser());
                                                        changeSchoolTask.execute(new Params[]{params});
                                                    }
                                                },
                                                "取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Cancelling closes the dialog without sending any
                                                        // request.
                                                        dialog.cancel();
                                                    }
                                                }
                                        );
                                        commonTwoBtnDialog.show();
                                    } else {
                                        ToastUtils.displayTextShort(SelectSchoolActivity.this, "请选择学校");
                                    }

                                }
                            });
                        }
                    });
                    querySchoolTask.execute(new Params[]{param});
                }
            }
        });
    }

    /**
     * 市州选择
     */
    protected void setCityClick() {
        // Empty until the region list has been loaded from the cache or the network.
        if (Validators.isEmpty(selectProvince)) {
            ToastUtils.displayTextShort(SelectSchoolActivity.this, "请先选择省份");
        } else {
            cityPopupWindow = initPopupWindow();
            cityListView = (ListView) cityPopupWindow.getContentView().findViewById(R.id.listView);
            cityListView.setDividerHeight(0);
            if (cityPopupWindow.isShowing()) {
                cityPopupWindow.dismiss();
                return;
            }
            // The width spans the city text plus the arrow button, replacing the width
            // initPopupWindow set from provinceInput.
            cityPopupWindow.setWidth(cityInput.getWidth() + cityChecked.getWidth());
            cityPopupWindow.showAsDropDown(cityInput, 0, 0);
            //市州的数据根据provinceList的cityList
            if (cityList.size() != 0) {
                regionPopupListAdapter = new RegionPopupListAdapter(this, cityList, 2);
                cityListView.setAdapter(regionPopupListAdapter);
                cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        cityPopupWindow.dismiss();
                            // A city id replaces the province id in regionId, so the next query is
                            // limited to that city.
                            regionId = cityList.get(pos).getId(); //区域ID
                            selectCity = cityList.get(pos).getName(); //区域名称
                            cityInput.setText(selectCity);
                    }
                });
            }
        }
    }

    /**
     * 地区选择PopupWindow
     *
     * @return
     */
    private PopupWindow initPopupWindow() {
        View layoutContent = getLayoutInflater().inflate(R.layout.popupwindow_list_sx, null);
        PopupWindow popupWindow = new PopupWindow(layoutContent, provinceInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layoutContent);
        // Being focusable with a background drawable lets the popup take key events and close on
        // touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return popupWindow;
    }

}
