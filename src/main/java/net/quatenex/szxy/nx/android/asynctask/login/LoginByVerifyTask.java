/*
 * Logs in with a username and a verification code by posting them to the etoh loginVerify endpoint
 * named by the LoginUser's WebsiteConfig. A success reply becomes a list of LoginedUser entries,
 * one per users element with no filtering by type. The gap between the server and device clocks is
 * cached under time.difference. Any other success value returns the server's message, and an empty
 * reply or bad JSON returns fixed error texts. The private helpers read optional keys with empty
 * or false defaults.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginByVerifyTask extends AbstractTask {

    /**
     * Uses the single-argument parent constructor, so no showProgress flag is passed.
     */
    public LoginByVerifyTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginUser loginUser = (LoginUser) params[0].getObject();
        
        Map<String, String> parmas = new HashMap<String, String>();
        // fromAndroid goes as the string true along with the code and username; no password is
        // sent on this path.
        parmas.put("fromAndroid", "true");
        parmas.put("verifyCode", loginUser.getVerifyCode());
        parmas.put("username", loginUser.getUsername());
        String url = loginUser.getWebsiteConfig().getEtohUrl();
        LogUtils.debug("connecting passport by url["+url+"/api/loginVerify.htm]");
        String response = HttpUtils.requestURLPost(url + "/api/loginVerify.htm", parmas, null);
        if (StringUtils.isEmpty(response)) {
            LogUtils.error("连接登录服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", response);
            LogUtils.info("连接passport服务器返回的内容：" + response);
            try {
                JSONObject responseJson = new JSONObject(response);
                String status = responseJson.getString("success");
                if ("1".equals(status)) {
                    List<LoginedUser> list = new ArrayList<LoginedUser>();
                    JSONArray usersArray = responseJson.getJSONArray("users");
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject jsonObject = usersArray.getJSONObject(i);

                        LoginedUser loginedUser = new LoginedUser();
                        loginedUser.setUserId(getStringObjValue(jsonObject,"id"));
                        loginedUser.setUsername(getStringObjValue(jsonObject,"username"));
                        loginedUser.setAccountId(getStringObjValue(jsonObject,"accountId"));
                        // An absent ownerType becomes -1 before UserType.valueOf. Entries of every
                        // type, students included, are kept.
                        loginedUser.setUserType(UserType.valueOf(jsonObject.has("ownerType")?jsonObject.getInt("ownerType"):-1));
                        loginedUser.setSchoolId(getStringObjValue(jsonObject,"schoolId"));
                        loginedUser.setSchoolSwipeCardMode(jsonObject.has("schoolSwipeCardMode")?jsonObject.getInt("schoolSwipeCardMode"):0);
                        loginedUser.setHeadIcon(getStringObjValue(jsonObject,"headIcon"));
                        // realRegionId falls back to a fixed default id instead of the empty
                        // string the helpers would give.
                        loginedUser.setRegionId(jsonObject.has("realRegionId")?jsonObject.getString("realRegionId"):"140100");
						// Every user shares the WebsiteConfig of the login request.
						loginedUser.setWebsiteConfig(loginUser.getWebsiteConfig());
                        loginedUser.setPhone(getStringObjValue(jsonObject,"phone"));
                        loginedUser.setScore(jsonObject.has("score")?jsonObject.getInt("score"):0);
                        loginedUser.setName(getStringObjValue(jsonObject,"name"));
                        loginedUser.setSchoolName(getStringObjValue(jsonObject,"schoolName"));
                        loginedUser.setFileUrlPrefix(jsonObject.has("fileUrlPrefix")?jsonObject.getString("fileUrlPrefix"):"http://file.school.example/etoh/upload_images");
                        loginedUser.setAllowReplySms(getBooleanObjValue(jsonObject,"isAllowReplySms"));
                        loginedUser.setSchoolAdmin(getBooleanObjValue(jsonObject,"isSchoolAdmin"));
                        loginedUser.setClassId(getStringObjValue(jsonObject,"classId"));
                        loginedUser.setGradeId(getStringObjValue(jsonObject,"gradeId"));
                        loginedUser.setClassName(getStringObjValue(jsonObject,"className"));
                        loginedUser.setClassChargeTeacher(getBooleanObjValue(jsonObject,"isClassChargeTeacher"));
                        loginedUser.setCourseChargeTeacher(getBooleanObjValue(jsonObject,"isCourseChargeTeacher"));
                        loginedUser.setNormalTeacher(getBooleanObjValue(jsonObject,"isNormalTeacher"));
                        loginedUser.setAllowSendTeacherSms(getBooleanObjValue(jsonObject,"isAllowSendTeacherSms"));
                        
                        // orderState has no presence check, so one entry without it throws
                        // JSONException and the whole login returns the data-error result.
                        loginedUser.setApplyState(jsonObject.getInt("orderState") == 1);
                        list.add(loginedUser);
                    }
                    // Without currentServerTime the device time is used, so the cached difference
                    // is zero or a few milliseconds negative.
                    long currentServerTime = responseJson.has("currentServerTime") ? responseJson.getLong("currentServerTime") : new Date().getTime();
                    // A positive value means the server clock is ahead: a server time of 1000500
                    // ms and a device time of 1000000 ms cache 500.
                    Long differenceTime= currentServerTime - new Date().getTime();
                    // The difference is cached only on success, after the list is fully built.
                    CacheUtils.setObjectToCache("time.difference",differenceTime);
                    return new Result(true, null,list);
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
     * An absent key or a read failure gives the empty string, and the exception is only printed.
     */
    private String getStringObjValue(JSONObject jsonObject,String key){
        String result = "";
        try {
            result = jsonObject.has(key)?jsonObject.getString(key):"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Gives false for an absent key or for a value getBoolean cannot read, such as a number;
     * nothing is thrown to the caller.
     */
    private boolean getBooleanObjValue(JSONObject jsonObject,String key){
        boolean result = false;
        try {
            result = jsonObject.has(key)?jsonObject.getBoolean(key):false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
}
