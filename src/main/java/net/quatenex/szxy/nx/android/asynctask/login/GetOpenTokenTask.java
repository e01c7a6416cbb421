/*
 * Exchanges a wx code and a login type for login data by posting both to the mpweb getWxLogin
 * endpoint, and wraps the outcome in an OpenLoginUser. The reply chooses one of three paths: the
 * account needs a phone check, it needs an application, or its users array is turned into
 * LoginedUser entries that share one session id. On the third path the task also downloads each
 * head icon, saves it under the profile image path named by account id, and caches that file path.
 * Inputs come from the constructor fields rather than the params argument. The two private helpers
 * supply empty or false defaults for absent keys.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录用户列表
 */
public class GetOpenTokenTask extends AbstractTask {

    /**
     * The constructor sets these once and they are sent as they are; the empty-string defaults
     * hold only until then.
     */
    String wxCode = "", loginType = "";
    /**
     * This config is attached unchanged to each LoginedUser built from the reply.
     */
    WebsiteConfig websiteConfig;

    public GetOpenTokenTask(Context context, boolean showProgress, String wxCode, String loginType, WebsiteConfig websiteConfig) {
        super(context, showProgress);
        this.wxCode = wxCode;
        this.loginType = loginType;
        this.websiteConfig = websiteConfig;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("wxCode", wxCode);
        parmas.put("loginType", loginType);

        String response = HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl() + "/api/getWxLogin.htm", parmas, "");
        if (StringUtils.isEmpty(response)) {
            LogUtils.error("连接登录服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject responseJson = new JSONObject(response);
                String status = responseJson.getString("success");
                if ("1".equals(status)) {

                    // Both flags default to 0 when absent. needVerifyPhone is tested first, so a
                    // reply with both flags at 1 takes the phone-check path and its phone field is
                    // ignored.
                    int needVerifyPhone = responseJson.has("needVerifyPhone") ? responseJson.getInt("needVerifyPhone") : 0;
                    int needApply = responseJson.has("needApply") ? responseJson.getInt("needApply") : 0;
                    OpenLoginUser openLoginUser = new OpenLoginUser();
                    // The phone-check and apply paths never call setLoginedUserList, so callers
                    // tell the paths apart by the need flags.
                    if (needVerifyPhone == 1) {
                        openLoginUser.setWxName(responseJson.has("nickname") ? responseJson.getString("nickname") : "");
                        openLoginUser.setWxOpenId(responseJson.has("openId") ? responseJson.getString("openId") : "");
                        openLoginUser.setNeedVerifyPhone(needVerifyPhone);
                    } else if (needApply == 1) {
                        openLoginUser.setWxName(responseJson.has("nickname") ? responseJson.getString("nickname") : "");
                        openLoginUser.setWxOpenId(responseJson.has("openId") ? responseJson.getString("openId") : "");
                        openLoginUser.setPhone(responseJson.has("phone") ? responseJson.getString("phone") : "");
                        openLoginUser.setNeedApply(needApply);
                    } else {

                        List<LoginedUser> list = new ArrayList<LoginedUser>();
                        JSONArray usersArray = responseJson.getJSONArray("users");
                        // sessionId is required here and is copied into every user built below. A
                        // missing users array or sessionId throws JSONException and gives the
                        // data-error result.
                        String sessionId = responseJson.getString("sessionId");

                        for (int i = 0; i < usersArray.length(); i++) {
                            JSONObject jsonObject = usersArray.getJSONObject(i);

                            LoginedUser loginedUser = new LoginedUser();
                            loginedUser.setAccountId(getStringObjValue(jsonObject, "accountId"));
                            loginedUser.setSchoolId(getStringObjValue(jsonObject, "schoolId"));
                            loginedUser.setUsername(getStringObjValue(jsonObject, "username"));
                            loginedUser.setUserId(getStringObjValue(jsonObject, "id"));
                            loginedUser.setName(getStringObjValue(jsonObject, "name"));
                            loginedUser.setClassId(getStringObjValue(jsonObject, "classId"));
                            loginedUser.setGradeId(getStringObjValue(jsonObject, "gradeId"));
                            loginedUser.setClassName(getStringObjValue(jsonObject, "className"));
                            loginedUser.setSchoolName(getStringObjValue(jsonObject, "schoolName"));
                            loginedUser.setSchoolSwipeCardMode(jsonObject.has("schoolSwipeCardMode") ? jsonObject.getInt("schoolSwipeCardMode") : 0);
                            loginedUser.setPhone(getStringObjValue(jsonObject, "phone"));
                            loginedUser.setFileUrlPrefix(jsonObject.has("fileUrlPrefix") ? jsonObject.getString("fileUrlPrefix") : "http://file.school.example/etoh/upload_images");
                            loginedUser.setAboutNursery(getBooleanObjValue(jsonObject, "isAboutNursery"));
                            loginedUser.setHejyId(jsonObject.has("hejyId") ? jsonObject.getString("hejyId") : "");

                            loginedUser.setHeadIcon(getStringObjValue(jsonObject, "headIcon"));

                            // ownerType is kept in a local because it also decides below whether
                            // the user joins the list. When absent it is -1.
                            int userType = jsonObject.has("ownerType") ? jsonObject.getInt("ownerType") : -1;
                            loginedUser.setUserType(UserType.valueOf(userType));

                            loginedUser.setAllowReplySms(getBooleanObjValue(jsonObject, "isAllowReplySms"));
                            loginedUser.setSchoolAdmin(getBooleanObjValue(jsonObject, "isSchoolAdmin"));
                            loginedUser.setGradeChargeTeacher(getBooleanObjValue(jsonObject, "isGradeChargeTeacher"));
                            loginedUser.setClassChargeTeacher(getBooleanObjValue(jsonObject, "isClassChargeTeacher"));
                            loginedUser.setCourseChargeTeacher(getBooleanObjValue(jsonObject, "isCourseChargeTeacher"));
                            loginedUser.setNormalTeacher(getBooleanObjValue(jsonObject, "isNormalTeacher"));
                            loginedUser.setAllowSendTeacherSms(getBooleanObjValue(jsonObject, "isAllowSendTeacherSms"));
                            loginedUser.setChargeClassId(getStringObjValue(jsonObject, "chargeClassId"));
                            loginedUser.setGradeNum(jsonObject.has("gradeNum") ? jsonObject.getString("gradeNum") : "1");
                            loginedUser.setWebsiteConfig(websiteConfig);
                            loginedUser.setRegionId(getStringObjValue(jsonObject, "realRegionId"));
                            loginedUser.setSessionId(sessionId);
                            loginedUser.setServiceId(jsonObject.has("newServiceIds") ? jsonObject.getString("newServiceIds") : "");

                            loginedUser.setNxHejy0Service(getBooleanObjValue(jsonObject, "is0"));
                            loginedUser.setNxHejy10Service(getBooleanObjValue(jsonObject, "is10"));
                            loginedUser.setYyt(getBooleanObjValue(jsonObject, "isyyt"));
                            loginedUser.setShowHbb(getBooleanObjValue(jsonObject, "showhbb"));
                            loginedUser.setShowZx(getBooleanObjValue(jsonObject, "showzx"));

                            //  0 is locked,
                            int accountState = jsonObject.has("state") ? jsonObject.getInt("state")
                                    : -1;
                            // A missing state becomes -1, so the account stays unlocked.
                            loginedUser.setLocked(accountState == 0);

                            // 学生账号不加入列表
                            if (userType != UserType.STUDENT.getValue()) {
                                // The setters after this add still change the same object that
                                // sits in the list, so the listed entry also receives the wx
                                // binding, nursery and apply state.
                                list.add(loginedUser);
                            }

                            loginedUser.setHasBindWx(getBooleanObjValue(jsonObject, "hasWxBind"));
                            // This replaces the value read from isAboutNursery earlier, so the
                            // aboutNursery key decides the final flag, which is false when the key
                            // is absent.
                            loginedUser.setAboutNursery(getBooleanObjValue(jsonObject, "aboutNursery"));
                            // orderState is read without a presence check. If any entry lacks it,
                            // JSONException ends the loop and the whole call returns the
                            // data-error result, even for student entries that are not listed.
                            loginedUser.setApplyState(jsonObject.getInt("orderState") == 1);
                            // The icon download and save run for every entry, students included,
                            // one after another before the result is returned. headIcon is the
                            // empty string when the key is absent.
                            Bitmap bmTemp = BitmapUtils.getHttpBitmap(loginedUser.getHeadIcon());
                            String imageFileName = Constants.IMAGE_PATH_PROFILE + loginedUser.getAccountId() + ".jpg";
                            if (bmTemp != null) {
                                BitmapUtils.saveBitmap2FileName(bmTemp, imageFileName);
                            }
                            // The file's existence decides caching, not the download, so a file
                            // saved by an earlier run is still cached under accountId*headIcon
                            // when this download returns null.
                            if (new File(imageFileName).exists()) {
                                CacheUtils.setObjectToCache(loginedUser.getAccountId() + "*headIcon", imageFileName);
                            }
                        }
                        openLoginUser.setLoginedUserList(list);
                    }

                    // All three success paths return an OpenLoginUser with an empty message.
                    return new Result(true, "", openLoginUser);
                } else {
                    return new Result(false, responseJson.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }

        }
    }

    /**
     * Returns the value as a string, or the empty string when the key is absent. A JSONException
     * is only printed and also gives the empty string, so callers never see the exception.
     */
    private String getStringObjValue(JSONObject jsonObject, String key) {
        String result = "";
        try {
            result = jsonObject.has(key) ? jsonObject.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when the key is absent or when getBoolean cannot read the value as a boolean,
     * for example a numeric 1. The exception is only printed.
     */
    private boolean getBooleanObjValue(JSONObject jsonObject, String key) {
        boolean result = false;
        try {
            result = jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
