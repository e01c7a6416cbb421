/*
 * Checks a phone number and verification code, together with a WeChat open id, against the mpweb
 * server and turns the reply into an OpenLoginUser. When the server sets needApply to 1, only that
 * flag is returned. Otherwise each entry of the users array becomes a LoginedUser that shares the
 * response's sessionId. Non-student accounts go into the returned list, and every entry's head
 * icon is downloaded to a local file whose path is cached. Empty replies, JSON errors and any
 * other exception each map to a failed Result with its own message.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.OpenLoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckWxLoginVerifyTask extends AbstractTask {

    /**
     * Attached unchanged to every parsed user.
     */
    public WebsiteConfig websiteConfig;
    public String verifyCode;
    public String phone;
    public String wxOpenId;

    public CheckWxLoginVerifyTask(Context context, boolean isNeedDialog, String verifyCode,
                                  String phone, WebsiteConfig websiteConfig, String wxOpenId) {
        super(context, isNeedDialog);
        this.verifyCode = verifyCode;
        this.phone = phone;
        this.websiteConfig = websiteConfig;
        this.wxOpenId = wxOpenId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("verifyCode", verifyCode);
        param.put("wxOpenId", wxOpenId);
        // This outer catch turns any non-JSON exception thrown in the block, including during icon
        // download or saving, into a generic request-failure Result.
        try {
            String result = HttpUtils.requestURLPost(ApplicationConfigHelper
                    .getMpwebUrl() + "/api/checkVerifyPhone.htm", param, "");
            if (!Validators.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String isSuccess = jsonObject.getString("success");
                    if (!"1".equals(isSuccess)) {
                        return new Result(false, jsonObject.getString("message"));
                    } else {

                        // needApply is required: if it is missing, getInt throws and the whole
                        // reply is reported as a data error.
                        int needApply = jsonObject.getInt("needApply");
                        OpenLoginUser openLoginUser = new OpenLoginUser();
                        // In this branch no user list is set, so the only value the returned
                        // OpenLoginUser carries is needApply.
                        if (needApply == 1) {
                            openLoginUser.setNeedApply(needApply);
                        } else {
                            List<LoginedUser> loginedUserList = new ArrayList<>();
                            JSONArray jsonArrayLoginUsers = jsonObject.getJSONArray("users");
                            // One sessionId for the whole response is copied into every user built
                            // below.
                            String sessionId = jsonObject.getString("sessionId");
                            for (int i = 0; i < jsonArrayLoginUsers.length(); i++) {
                                JSONObject jsonUser = jsonArrayLoginUsers.getJSONObject(i);
                                LoginedUser loginUser = new LoginedUser();
                                loginUser.setAccountId(getStringObjValue(jsonUser, "accountId"));
                                loginUser.setSchoolId(getStringObjValue(jsonUser, "schoolId"));
                                loginUser.setUsername(getStringObjValue(jsonUser, "username"));
                                loginUser.setUserId(getStringObjValue(jsonUser, "id"));
                                loginUser.setName(getStringObjValue(jsonUser, "name"));
                                loginUser.setClassId(getStringObjValue(jsonUser, "classId"));
                                loginUser.setGradeId(getStringObjValue(jsonUser, "gradeId"));
                                loginUser.setClassName(getStringObjValue(jsonUser, "className"));
                                loginUser.setSchoolName(getStringObjValue(jsonUser, "schoolName"));
                                // Keys read with has plus a direct getter fall back to a default
                                // when absent. Unlike the helper methods, they throw on a value of
                                // the wrong type, which fails the whole response.
                                loginUser.setSchoolSwipeCardMode(jsonUser.has("schoolSwipeCardMode") ? jsonUser.getInt("schoolSwipeCardMode")
                                        : 0);
                                loginUser.setPhone(getStringObjValue(jsonUser, "phone"));
                                // A fixed default prefix is used when the entry has no
                                // fileUrlPrefix.
                                loginUser.setFileUrlPrefix(jsonUser.has("fileUrlPrefix") ? jsonUser.getString("fileUrlPrefix")
                                        : "http://files.school.example/etoh/upload_images");
                                loginUser.setAboutNursery(getBooleanObjValue(jsonUser, "isAboutNursery"));
                                loginUser.setHejyId(jsonUser.has("hejyId") ? jsonUser.getString("hejyId") : "");
                                loginUser.setHeadIcon(getStringObjValue(jsonUser, "headIcon"));
                                // A missing ownerType becomes -1 before UserType.valueOf. The raw
                                // int is kept for the student check below.
                                int ownerType = jsonUser.has("ownerType") ? jsonUser.getInt("ownerType") : -1;
                                loginUser.setUserType(UserType.valueOf(ownerType));
                                loginUser.setAllowReplySms(getBooleanObjValue(jsonUser, "isAllowReplySms"));
                                loginUser.setSchoolAdmin(getBooleanObjValue(jsonUser, "isSchoolAdmin"));
                                loginUser.setGradeChargeTeacher(getBooleanObjValue(jsonUser, "isGradeChargeTeacher"));
                                loginUser.setClassChargeTeacher(getBooleanObjValue(jsonUser, "isClassChargeTeacher"));
                                loginUser.setCourseChargeTeacher(getBooleanObjValue(jsonUser, "isCourseChargeTeacher"));
                                loginUser.setNormalTeacher(getBooleanObjValue(jsonUser, "isNormalTeacher"));
                                loginUser.setAllowSendTeacherSms(getBooleanObjValue(jsonUser, "isAllowSendTeacherSms"));
                                loginUser.setChargeClassId(getStringObjValue(jsonUser, "chargeClassId"));
                                // A missing gradeNum defaults to "1" here, while
                                // GetLoginUserInfoTask uses "0".
                                loginUser.setGradeNum(jsonUser.has("gradeNum") ? jsonUser.getString("gradeNum") : "1");
                                loginUser.setWebsiteConfig(this.websiteConfig);
                                loginUser.setRegionId(getStringObjValue(jsonUser, "realRegionId"));
                                loginUser.setSessionId(sessionId);
                                loginUser.setServiceId(jsonUser.has("newServiceIds") ? jsonUser.getString("newServiceIds") : "");
                                loginUser.setNxHejy0Service(getBooleanObjValue(jsonUser, "is0"));
                                loginUser.setNxHejy10Service(getBooleanObjValue(jsonUser, "is10"));
                                loginUser.setHasBindWx(getBooleanObjValue(jsonUser, "hasWxBind"));
                                // Locked only when state is present and equals 0; a missing state
                                // leaves the user unlocked.
                                loginUser.setLocked(jsonUser.has("state") ? jsonUser.getInt("state") == 0 : false);
                                // Student accounts are parsed but left out of the returned list.
                                // The icon steps below still run for them.
                                if (ownerType != UserType.STUDENT.getValue()) {
                                    loginedUserList.add(loginUser);
                                }

                                // This overwrites the flag set from isAboutNursery, so the
                                // aboutNursery key decides the final value. Because the list holds
                                // the same object reference, users already added see this change
                                // too.
                                loginUser.setAboutNursery(getBooleanObjValue(jsonUser, "aboutNursery"));
                                // orderState is read without a has check, so any user entry
                                // lacking it throws and fails the whole response. Only the value 1
                                // counts as applied.
                                loginUser.setApplyState(jsonUser.getInt("orderState") == 1);

                                // Fetches the icon inside the loop, so there is one download per
                                // user entry, students included.
                                Bitmap bitmap = BitmapUtils.getHttpBitmap(loginUser.getHeadIcon());
                                String headIcon = Constants.IMAGE_PATH_PROFILE
                                        + loginUser.getAccountId() + ".jpg";
                                if (bitmap != null) {

                                    BitmapUtils.saveBitmap2FileName(bitmap, headIcon);

                                }
                                // Checked after the save attempt, so a file saved earlier for the
                                // same account is still cached even when this download returns
                                // null.
                                if (new File(headIcon).exists()) {
                                    // The cache key is the account id followed by "*headIcon"; for
                                    // example, account 42 gives "42*headIcon".
                                    CacheUtils.setObjectToCache(loginUser.getAccountId()
                                            + "*headIcon", headIcon);
                                }
                            }
                            openLoginUser.setLoginedUserList(loginedUserList);
                        }
                        // The message is empty on success, and the OpenLoginUser is carried as the
                        // Result's data.
                        return new Result(true, "", openLoginUser);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result(false, "服务器返回数据错误");
                }
            } else {
                return new Result(false, "连接服务器失败");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result(false, "请求异常");
        }
    }

    /**
     * Returns the string at key, or an empty string when the key is absent; a JSONException from
     * the read is printed and also yields an empty string.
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
     * Returns false for an absent key, or when getBoolean rejects the value and the exception is
     * printed.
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
