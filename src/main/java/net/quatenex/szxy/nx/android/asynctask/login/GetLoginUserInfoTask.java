/*
 * Refreshes the logged-in user's profile from the mpweb server and makes it the app-wide current
 * user. doHttpRequest takes the user from params[0], posts its account id, and builds a new
 * LoginedUser from the top-level JSON fields. The password and locked flag are kept from the old
 * object rather than read from the reply. The new user is saved through ApplicationConfigHelper
 * and handed to the static setters of three UI base classes, and the server-minus-client clock
 * offset is cached. Failures return a failed Result and store nothing.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.nx.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginUserInfoTask extends AbstractTask {

    public GetLoginUserInfoTask(Context context) {
        super(context);
    }

    public GetLoginUserInfoTask(Context context, boolean isNeedDialog) {
        super(context, isNeedDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params must hold at least one Params whose object is a LoginedUser. Otherwise this
        // throws before any request is made, and only JSONException is caught below.
        LoginedUser lu = (LoginedUser) params[0].getObject();
        String url;
        Map<String, String> param = new HashMap<>();
        String accountId = lu.getAccountId();
        param.put("accountId", accountId);
        url = ApplicationConfigHelper.getMpwebUrl() + "/api/getLoginUserInfo.htm";
        // Unlike the other login tasks, this passes the account id as the POST helper's third
        // argument.
        String result = HttpUtils.requestURLPost(url, param, accountId);
        if (StringUtils.isEmpty(result)) {
            LogUtils.error("连接登录服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", result);
            LogUtils.info("连接passport服务器返回的内容：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String isSuccess = jsonObject.getString("success");
                if (!"1".equals(isSuccess)) {
                    return new Result(false, jsonObject.getString("message"));
                }
                LoginedUser loginUser = new LoginedUser();
                // The password is not read from the response; it is copied from the user passed
                // in.
                loginUser.setPassword(lu.getPassword());
                loginUser.setAccountId(getStringObjValue(jsonObject, "accountId"));
                loginUser.setSchoolId(getStringObjValue(jsonObject, "schoolId"));
                loginUser.setUsername(getStringObjValue(jsonObject, "username"));
                loginUser.setUserId(getStringObjValue(jsonObject, "id"));
                loginUser.setName(getStringObjValue(jsonObject, "name"));
                loginUser.setClassId(getStringObjValue(jsonObject, "classId"));
                loginUser.setGradeId(getStringObjValue(jsonObject, "gradeId"));
                loginUser.setClassName(getStringObjValue(jsonObject, "className"));
                loginUser.setSchoolName(getStringObjValue(jsonObject, "schoolName"));
                loginUser.setSchoolSwipeCardMode(jsonObject.has("schoolSwipeCardMode") ? jsonObject.getInt("schoolSwipeCardMode") : 0);
                loginUser.setPhone(getStringObjValue(jsonObject, "phone"));
                // A fixed default prefix is used when fileUrlPrefix is absent. This value also
                // builds relative head-icon URLs below.
                loginUser.setFileUrlPrefix(jsonObject.has("fileUrlPrefix") ? jsonObject.getString("fileUrlPrefix")
                        : "http://files.school.example/etoh/upload_images");
                loginUser.setAboutNursery(getBooleanObjValue(jsonObject, "isAboutNursery"));
                loginUser.setHejyId(getStringObjValue(jsonObject, "hejyId"));
                String headIcon = getStringObjValue(jsonObject, "headIcon");
                if (!Validators.isEmpty(headIcon)) {
                    // A URL starting with "http" is kept as-is. A relative path goes under prefix
                    // + "/headIcon", with every ".jpg" replaced by "_60.jpg"; for example, prefix
                    // P and "/a/b.jpg" give "P/headIcon/a/b_60.jpg". An empty icon leaves headIcon
                    // unset.
                    if (headIcon.startsWith("http")) {
                        loginUser.setHeadIcon(headIcon);
                    } else {
                        loginUser.setHeadIcon(Validators.isEmpty(headIcon) ? "" : loginUser
                                .getFileUrlPrefix() + "/headIcon" + headIcon.replace(".jpg", "_60.jpg"));
                    }
                }
                // A missing ownerType passes -1 to UserType.valueOf.
                loginUser.setUserType(UserType.valueOf(jsonObject.has("ownerType") ? jsonObject.getInt("ownerType") : -1));
                loginUser.setAllowReplySms(getBooleanObjValue(jsonObject, "isAllowReplySms"));
                loginUser.setSchoolAdmin(getBooleanObjValue(jsonObject, "isSchoolAdmin"));
                loginUser.setGradeChargeTeacher(getBooleanObjValue(jsonObject, "isGradeChargeTeacher"));
                loginUser.setClassChargeTeacher(getBooleanObjValue(jsonObject, "isClassChargeTeacher"));
                loginUser.setCourseChargeTeacher(getBooleanObjValue(jsonObject, "isCourseChargeTeacher"));
                loginUser.setNormalTeacher(getBooleanObjValue(jsonObject, "isNormalTeacher"));
                loginUser.setAllowSendTeacherSms(getBooleanObjValue(jsonObject, "isAllowSendTeacherSms"));
                loginUser.setChargeClassId(getStringObjValue(jsonObject, "chargeClassId"));
                // A missing gradeNum defaults to "0", whereas CheckWxLoginVerifyTask uses "1".
                loginUser.setGradeNum(jsonObject.has("gradeNum") ? jsonObject.getString("gradeNum") : "0");
                loginUser.setRegionId(getStringObjValue(jsonObject, "realRegionId"));
                loginUser.setServiceId(jsonObject.has("newServiceIds") ? jsonObject.getString("newServiceIds") : "");
                loginUser.setNxHejy0Service(getBooleanObjValue(jsonObject, "is0"));
                loginUser.setNxHejy10Service(getBooleanObjValue(jsonObject, "is10"));
                // The locked flag is carried over from the passed-in user, not taken from the
                // response.
                loginUser.setLocked(lu.isLocked());
                // This replaces the value set from isAboutNursery above, so the aboutNursery key
                // decides the final flag.
                loginUser.setAboutNursery(getBooleanObjValue(jsonObject, "aboutNursery"));
                loginUser.setYyt(getBooleanObjValue(jsonObject, "isyyt"));
                // A missing orderState counts as applied; when the key is present, only the value
                // 1 does.
                loginUser.setApplyState(jsonObject.has("orderState") ? jsonObject.getInt("orderState") == 1 : true);
                loginUser.setShowHbb(jsonObject.has("showhbb") ? jsonObject.getBoolean("showhbb") : false);
                loginUser.setShowZx(jsonObject.has("showzx") ? jsonObject.getBoolean("showzx") : false);
                // The website config comes from the app configuration, not from the response.
                loginUser.setWebsiteConfig(ApplicationConfigHelper.getWebsiteConfig());
                loginUser.setHasBindWx(getBooleanObjValue(jsonObject, "hasWxBind"));

                // The user is persisted first, and the same object is then handed to the static
                // setters of all three base classes.
                ApplicationConfigHelper.setLastLoginUserInfo(this.context, loginUser);
                BaseActivity.setLoginedUser(loginUser);
                BaseFragmentActivity.setLoginedUser(loginUser);
                BaseFragment.setLoginedUser(loginUser);
                // Difference between server time and client time
                long currentServerTime = jsonObject.has("currentServerTime") ? jsonObject.getLong("currentServerTime") : new Date().getTime();
                long currentClientTime = new Date().getTime();
                // A positive result means the server clock is ahead; for example, server 10,500
                // and client 10,000 give 500 ms. Without currentServerTime, the client clock read
                // just before stands in as the server time, so the offset is zero or a few
                // milliseconds negative.
                long differenceTime = currentServerTime - currentClientTime;
                // Boxed as a Long under the "time.difference" key.
                CacheUtils.setObjectToCache("time.difference", Long.valueOf(differenceTime));
                // The message is null on success, and the refreshed user is the Result's data.
                return new Result(true, null, loginUser);
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

    /**
     * Returns the string at key, or an empty string when the key is absent or the read throws.
     */
    private String getStringObjValue(JSONObject jsonObject, String key) {
        String retValue = "";
        try {
            retValue = jsonObject.has(key) ? jsonObject.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Returns false when the key is absent or getBoolean rejects its value.
     */
    private boolean getBooleanObjValue(JSONObject jsonObject, String key) {
        boolean retValue = false;
        try {
            retValue = jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
