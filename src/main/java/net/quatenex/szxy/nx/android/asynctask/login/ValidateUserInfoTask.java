/*
 * Re-checks a stored login against the server and refreshes the locally kept user from the reply.
 * doHttpRequest takes the LoginedUser wrapped in the first Params and posts three values to the
 * validateUserInfo endpoint: its account id, a derived auth hash and the verify-login flag. It
 * then parses the JSON reply. A rejected login or a detected password change ends early with a
 * Result whose third argument is true. Otherwise every field present in userInfo is copied onto
 * that same user object, which is saved through ApplicationConfigHelper before a plain success
 * Result is returned; empty replies and malformed JSON give failure Results instead of exceptions.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserInfoTask extends AbstractTask {

    public ValidateUserInfoTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap a LoginedUser, and the method updates this same instance in place,
        // so callers holding it see the refreshed values.
        LoginedUser existLoginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", existLoginedUser.getAccountId());
        // auth is the MD5 of the login name followed by the password. The phone is used when
        // StringUtil.isPhoneNumber accepts it, otherwise the username, so username "u1" with
        // password "p1" hashes the string "u1p1".
        paramsMap.put("auth", SecurityUtils.encodeByMD5(
                (StringUtil.isPhoneNumber(existLoginedUser.getPhone()) ? existLoginedUser.getPhone() : existLoginedUser.getUsername()) + existLoginedUser.getPassword()));
        paramsMap.put("isVerifyLogin", existLoginedUser.isVerifyLogin() ? "true" : "false");
        String httpResult = HttpUtils.requestURLPost(existLoginedUser.getWebsiteConfig().getEtohUrl()
                + "/api/validateUserInfo.htm", paramsMap, existLoginedUser.getAccountId());

        // An empty or null reply is treated as a connection failure, and nothing on the user is
        // changed.
        if (StringUtils.isEmpty(httpResult)) {
            return new Result(false, "连接服务器失败");
        }

        Log.d("sxzy", httpResult);

        try {
            JSONObject jsonObject = new JSONObject(httpResult);

            // Only the exact string "1" counts as success; "0", "2" or any other value goes to the
            // rejection branch below.
            Boolean success = "1".equals(jsonObject.getString("success"));

            if (!success) {
                // A rejection is not reported as a request failure: the first argument stays true,
                // the server's message is passed on, and the third argument is true, the same
                // shape as the password-change case.
                return new Result(true, jsonObject.getString("message"), true);
            }

            // getJSONObject throws if userInfo is missing, which lands in the catch below as a
            // data error.
            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
            boolean changedPassword = userInfo.has("passwordChanged") ? userInfo
                    .getBoolean("passwordChanged") : false;

            // This result is raised only when a password is stored locally; with an empty stored
            // password the reply is applied like any other.
            if (changedPassword && !Validators.isEmpty(existLoginedUser.getPassword())) {
                return new Result(true, "您的密码已修改", true);
            }

            // Each field is copied only when its key is present, so keys the server leaves out
            // keep the values the user already had.
            if (userInfo.has("schoolId")) {
                existLoginedUser.setSchoolId(userInfo.getString("schoolId"));
            }

            if (userInfo.has("regionId")) {
                existLoginedUser.setRegionId(userInfo.getString("regionId"));
            }

            if (userInfo.has("name")) {
                existLoginedUser.setName(userInfo.getString("name"));
            }
            if (userInfo.has("phone")) {
                existLoginedUser.setPhone(userInfo.getString("phone"));
            }
            if (userInfo.has("schoolName")) {
                existLoginedUser.setSchoolName(userInfo.getString("schoolName"));
            }
            if (userInfo.has("headIcon")) {
                existLoginedUser.setHeadIcon(userInfo.getString("headIcon"));
            }
            if (userInfo.has("ownerType")) {
                existLoginedUser.setUserType(UserType.valueOf(userInfo.getInt("ownerType")));
            }
            if (userInfo.has("classId")) {
                existLoginedUser.setClassId(userInfo.getString("classId"));
            }
            if (userInfo.has("className")) {
                existLoginedUser.setClassName(userInfo.getString("className"));
            }
            if (userInfo.has("studentName")) {
                existLoginedUser.setStudentName(userInfo.getString("studentName"));
            }
            if (userInfo.has("isGradeChargeTeacher")) {
                existLoginedUser.setGradeChargeTeacher(userInfo.getBoolean("isGradeChargeTeacher"));
            }
            if (userInfo.has("isClassChargeTeacher")) {
                existLoginedUser.setClassChargeTeacher(userInfo.getBoolean("isClassChargeTeacher"));
            }
            if (userInfo.has("isCourseChargeTeacher")) {
                existLoginedUser.setCourseChargeTeacher(userInfo.getBoolean("isCourseChargeTeacher"));
            }
            if (userInfo.has("isNormalTeacher")) {
                existLoginedUser.setNormalTeacher(userInfo.getBoolean("isNormalTeacher"));
            }
            if (userInfo.has("isAllowSendTeacherSms")) {
                existLoginedUser.setAllowSendTeacherSms(userInfo.getBoolean("isAllowSendTeacherSms"));
            }
            if (userInfo.has("isAllowReplySms")) {
                existLoginedUser.setAllowReplySms(userInfo.getBoolean("isAllowReplySms"));
            }
            if (userInfo.has("chargeClassId")) {
                existLoginedUser.setChargeClassId(userInfo.getString("chargeClassId"));
            }
            if (userInfo.has("newServiceIds")) {
                existLoginedUser.setServiceId(userInfo.getString("newServiceIds"));
            }
            if (userInfo.has("is0")) {
                existLoginedUser.setNxHejy0Service(userInfo.getBoolean("is0"));
            }
            if (userInfo.has("is10")) {
                existLoginedUser.setNxHejy10Service(userInfo.getBoolean("is10"));
            }
            if (userInfo.has("state")) {
                // A state of 0 marks the user as locked; any other number, such as 1, clears the
                // lock.
                existLoginedUser.setLocked((userInfo.getInt("state") == 0));
            }
            if(userInfo.has("aboutNursery")) {
            	existLoginedUser.setAboutNursery(userInfo.getBoolean("aboutNursery"));
            }
            if(userInfo.has("isyyt")) {
            	existLoginedUser.setYyt(userInfo.getBoolean("isyyt"));
            }
            if(userInfo.has("showhbb")) {
            	existLoginedUser.setShowHbb(userInfo.getBoolean("showhbb"));
            }
            if(userInfo.has("showzx")) {
            	existLoginedUser.setShowZx(userInfo.getBoolean("showzx"));
            }

            // Saving happens only after all fields are applied. A JSONException partway through
            // skips this call, yet the in-memory user may already hold some of the new values.
            ApplicationConfigHelper.setLastLoginUserInfo(context, existLoginedUser);

            // A null message and a false third argument mark the full-success path, unlike the
            // early returns above.
            return new Result(true, null, false);
        } catch (JSONException e) {
            // Any type mismatch, such as a non-boolean passwordChanged, ends here with a generic
            // data-error message.
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
