/*
 * Static helpers for app-wide settings: edition-dependent web addresses, fixed mode flags, and the
 * last logged-in user. That user is kept as one JSON string in system preferences through
 * PreferenceModel. setLastLoginUserInfo writes the string and getLastLoginedUserInfo parses it
 * back field by field, so both must use the same key names. Every edition check calls
 * getCustomEdition, whose fixed value decides the branches. getWebsiteConfig turns that edition
 * into a WebsiteConfig through a fresh WebsiteConfigModel, and the user reader does the same
 * directly.
 */
package net.quatenex.szxy.nx.android.helper;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.IOException;
import java.util.Properties;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated and is used
 * through its static methods.
 */
public abstract class ApplicationConfigHelper {
    private final static String TAG = "ApplicationConfigHelper";
    /**
     * Filled once by the static initializer below, when the class is first initialized.
     */
    private final static Properties ds = new Properties();

    static {
        // 加载配置文件
        try {
            ds.load(ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties"));
        } catch (IOException e) {
            // A failed read is only logged at debug level, so the class still initializes with
            // whatever properties were loaded, possibly none.
            Log.d(TAG, "", e);
        }
    }

    /**
     * 首页是否使用个性版
     * 
     * @param context
     * @return
     */
    public static boolean isLoginedEdition(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Reads the flag from system preferences and falls back to false when it was never saved.
        // The cast assumes the stored value is boolean-typed.
        return (Boolean) preferenceModel.getSystemProperties("has_logined.state", false, Types.BOOLEAN);
    }
    
    /**
     * 首页url。
     * 
     * @param context
     * @return
     */
    public static String getHBWebUrl(Context context) {
        String url = "";

        // Returns only a relative path. With the flag unset (false), the query adds navigation and
        // action parameters; otherwise it carries just docTitle=1.
        if (!isLoginedEdition(context)) {
            // 非个性版
            url += "/app/myEntryList.htm?navigation=3&action=userSetup()&docTitle=1";
        } else {
            // 个性版
            url += "/app/myEntryList.htm?docTitle=1";
        }

        return url;
    }
    
    /**
     * 获取最后一次登录的用户信息
     * 
     * @param context
     * @return
     */
    public static LoginedUser getLastLoginedUserInfo(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // A missing entry yields "{}", which parses to an empty object, so every field below takes
        // its default.
        String loginStatus = (String) preferenceModel.getSystemProperties("last.login.user.info",
                "{}", Types.STRING);

        LoginedUser loginedUser = new LoginedUser();
        try {
            JSONObject jsonRes = new JSONObject(loginStatus);
            // Each field takes its value only when the key exists and otherwise uses a fixed
            // default. These key names must match those written by setLastLoginUserInfo, or the
            // value silently falls back to its default.
            loginedUser.setAccountId(jsonRes.has("accountId") ? jsonRes.getString("accountId") : "");
            loginedUser.setSchoolId(jsonRes.has("schoolId") ? jsonRes.getString("schoolId") : "");
            loginedUser.setUsername(jsonRes.has("username") ? jsonRes.getString("username") : "");
            loginedUser.setUserId(jsonRes.has("userId") ? jsonRes.getString("userId") : "");
            loginedUser.setName(jsonRes.has("name") ? jsonRes.getString("name") : "");
            loginedUser.setClassId(jsonRes.has("classId") ? jsonRes.getString("classId") : "");
            loginedUser.setGradeId(jsonRes.has("gradeId") ? jsonRes.getString("gradeId") : "");
            loginedUser.setClassName(jsonRes.has("className") ? jsonRes.getString("className") : "");
            loginedUser.setSchoolName(jsonRes.has("schoolName") ? jsonRes.getString("schoolName") : "");
            loginedUser.setSchoolSwipeCardMode(jsonRes.has("schoolSwipeCardMode") ? jsonRes.getInt("schoolSwipeCardMode")
                    : 0);
            loginedUser.setPhone(jsonRes.has("phone") ? jsonRes.getString("phone") : "");
            // An absent key gets a hard-coded default address. A stored empty string comes back as
            // "", because the writer always writes the key.
            loginedUser.setFileUrlPrefix(jsonRes.has("fileUrlPrefix") ? jsonRes.getString("fileUrlPrefix")
                    : "http://file.example/etoh/upload_images");
            loginedUser.setAboutNursery(jsonRes.has("isAboutNursery") ? jsonRes.getBoolean("isAboutNursery") : false);
            loginedUser.setHejyId(jsonRes.has("hejyId") ? jsonRes.getString("hejyId") : "");
            loginedUser.setHeadIcon(jsonRes.has("headIcon") ? jsonRes.getString("headIcon") : "");
            // With no userType key, the user is treated as PARENT (code 3). A stored code outside
            // 1 to 3 becomes UNKNOWN through UserType.valueOf.
            loginedUser.setUserType(jsonRes.has("userType") ? UserType.valueOf(jsonRes.getInt("userType"))
                    : UserType.valueOf(3));
            // The default "0" applies only when the key is absent. setLastLoginUserInfo writes an
            // empty gradeNum as "", so reading it back gives "", not "0".
            loginedUser.setGradeNum(jsonRes.has("gradeNum") ? jsonRes.getString("gradeNum") : "0");

            loginedUser.setAllowReplySms(jsonRes.has("isAllowReplySms") ? jsonRes.getBoolean("isAllowReplySms") : false);
            loginedUser.setSchoolAdmin(jsonRes.has("isSchoolAdmin") ? jsonRes.getBoolean("isSchoolAdmin") : false);
            loginedUser.setGradeChargeTeacher(jsonRes.has("isGradeChargeTeacher") ? jsonRes.getBoolean("isGradeChargeTeacher")
                    : false);
            loginedUser.setSection(jsonRes.has("section") ? jsonRes.getInt("section") : 99);
            loginedUser.setClassChargeTeacher(jsonRes.has("isClassChargeTeacher") ? jsonRes
                    .getBoolean("isClassChargeTeacher") : false);
            loginedUser.setCourseChargeTeacher(jsonRes.has("isCourseChargeTeacher") ? jsonRes
                    .getBoolean("isCourseChargeTeacher") : false);
            loginedUser.setNormalTeacher(jsonRes.has("isNormalTeacher") ? jsonRes.getBoolean("isNormalTeacher") : false);
            loginedUser.setAllowSendTeacherSms(jsonRes.has("isAllowSendTeacherSms") ? jsonRes
                    .getBoolean("isAllowSendTeacherSms") : false);
            // The website config is not read from the stored JSON, even though the writer saves a
            // websiteConfig key. It is rebuilt from the current getCustomEdition value on each
            // call.
            WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
            WebsiteConfig websiteConfig = websiteConfigModel.getWebsiteConfig(getCustomEdition());
            loginedUser.setWebsiteConfig(websiteConfig);
            loginedUser.setRegionId(jsonRes.has("regionId") ? jsonRes.getString("regionId") : "");
            loginedUser.setPassword(jsonRes.has("password") ? jsonRes.getString("password") : "");
            loginedUser.setSessionId(jsonRes.has("sessionId") ? jsonRes.getString("sessionId") : "");
            loginedUser.setServiceId(jsonRes.has("service") ? jsonRes.getString("service") : "");
            loginedUser.setNxHejy0Service(jsonRes.has("is0") ? jsonRes.getBoolean("is0") : false);
            loginedUser.setNxHejy10Service(jsonRes.has("is10") ? jsonRes.getBoolean("is10") : false);
            loginedUser.setLocked(jsonRes.has("isLocked") ? jsonRes.getBoolean("isLocked") : false);
            loginedUser.setVerifyLogin(jsonRes.has("isVerifyLogin") ? jsonRes.getBoolean("isVerifyLogin") : false);
            // applyState is the only flag here that defaults to true when absent.
            loginedUser.setApplyState(jsonRes.has("applyState") ? jsonRes.getBoolean("applyState") : true);
            loginedUser.setYyt(jsonRes.has("isyyt") ? jsonRes.getBoolean("isyyt") : false);
            loginedUser.setShowHbb(jsonRes.has("showhbb") ? jsonRes.getBoolean("showhbb") : false);
            loginedUser.setShowZx(jsonRes.has("showzx") ? jsonRes.getBoolean("showzx") : false);
            loginedUser.setHasBindWx(jsonRes.has("hasWxBind") ? jsonRes.getBoolean("hasWxBind") : false);
        } catch (JSONException e) {
            LogUtils.error(e);
        }
        return loginedUser;
    }

    /**
     * 设置最后一次登录的用户信息
     * 
     * @param user
     */
    public static void setLastLoginUserInfo(Context context, LoginedUser user) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);

        JSONObject json = new JSONObject();
        try {
            // Values that Validators.isEmpty flags are stored as "", so each string key is present
            // and the reader's has() check picks up an empty value.
            json.put("accountId", !Validators.isEmpty(user.getAccountId()) ? user.getAccountId() : "");
            json.put("schoolId", !Validators.isEmpty(user.getSchoolId()) ? user.getSchoolId() : "");
            json.put("username", !Validators.isEmpty(user.getUsername()) ? user.getUsername() : "");
            json.put("userId", !Validators.isEmpty(user.getUserId()) ? user.getUserId() : "");
            json.put("name", !Validators.isEmpty(user.getName()) ? user.getName() : "");
            json.put("classId", !Validators.isEmpty(user.getClassId()) ? user.getClassId() : "");
            json.put("gradeId", !Validators.isEmpty(user.getGradeId()) ? user.getGradeId() : "");
            json.put("className", !Validators.isEmpty(user.getClassName()) ? user.getClassName() : "");
            json.put("schoolName", !Validators.isEmpty(user.getSchoolName()) ? user.getSchoolName() : "");
            json.put("schoolSwipeCardMode", user.getSchoolSwipeCardMode());
            json.put("phone", !Validators.isEmpty(user.getPhone()) ? user.getPhone() : "");
            json.put("fileUrlPrefix", !Validators.isEmpty(user.getFileUrlPrefix()) ? user.getFileUrlPrefix() : "");
            json.put("isAboutNursery", user.isAboutNursery());
            json.put("hejyId", !Validators.isEmpty(user.getHejyId()) ? user.getHejyId() : "");
            json.put("headIcon", !Validators.isEmpty(user.getHeadIcon()) ? user.getHeadIcon() : "");
            json.put("section", user.getSection());
            // getUserType() must be non-null here. Its numeric code is stored and then read back
            // through UserType.valueOf.
            json.put("userType", user.getUserType().getValue());
            json.put("isAllowReplySms", user.isAllowReplySms());
            json.put("isSchoolAdmin", user.isSchoolAdmin());
            json.put("isGradeChargeTeacher", user.isGradeChargeTeacher());
            json.put("isClassChargeTeacher", user.isClassChargeTeacher());
            json.put("isCourseChargeTeacher", user.isCourseChargeTeacher());// 科任教师
            json.put("isNormalTeacher", user.isNormalTeacher());
            json.put("isAllowSendTeacherSms", user.isAllowSendTeacherSms());// 老师发送短信权限
            json.put("websiteConfig", user.getWebsiteConfig());
            json.put("regionId", !Validators.isEmpty(user.getRegionId()) ? user.getRegionId() : "");
            json.put("gradeNum", !Validators.isEmpty(user.getGradeNum()) ? user.getGradeNum() : "");
            json.put("sessionId", !Validators.isEmpty(user.getSessionId()) ? user.getSessionId() : "");
            json.put("password", !Validators.isEmpty(user.getPassword()) ? user.getPassword() : "");
            json.put("service", !Validators.isEmpty(user.getServiceId()) ? user.getServiceId() : "");
            json.put("is0", user.isNxHejy0Service());
            json.put("is10", user.isNxHejy10Service());
            json.put("isLocked", user.isLocked());
            json.put("isVerifyLogin", user.isVerifyLogin());
            json.put("applyState", user.isApplyState());
            json.put("isyyt", user.isYyt());
            json.put("showhbb", user.isShowHbb());
            json.put("showzx", user.isShowZx());
            json.put("hasWxBind", user.isHasBindWx());
            // Saving happens only after every put succeeds. If one put throws, nothing is written
            // and the previously stored user stays in place.
            preferenceModel.saveSystemProperties("last.login.user.info", json.toString(), Types.STRING);
        } catch (JSONException e) {
            LogUtils.error(e);
        }
    }

    /**
     * 获取升级检查url
     * 
     * @return
     */
    public static String getUpGradeCheckUrl() {
        String upGradeUrl = "";
        // getCustomEdition returns "test1", so this comparison fails and the method returns an
        // empty string. Only the "640000" edition gets an update-check address.
        if ("640000".equals(getCustomEdition())) {
            upGradeUrl = "http://res.example/m/szxy-update-nx.html";
        } else {
            upGradeUrl = "";
        }
        return upGradeUrl;
    }

    /**
     * 按定制版本返回web地址
     * 
     * @return
     */
    public static String getEtohWebUrl() {
        // "640000" gives the web host and "640001" gives the pre host. Any other edition,
        // including "test1", gives its configured etoh URL.
        return "640000".equals(getCustomEdition()) ? "http://web.example" : "640001".equals(getCustomEdition()) ? "http://pre.example"
                : getMpwebUrl();
    }

    /**
     * 返回定制信息
     * 
     * @return
     */
    public static WebsiteConfig getWebsiteConfig() {
        // Creates a new WebsiteConfigModel per call, and this class caches nothing, so getMpwebUrl
        // and getPassportUrl each repeat this lookup.
        WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();
        return websiteConfigModel.getWebsiteConfig(getCustomEdition());
    }

    /**
     * 获取E通互动的登录url
     * 
     * @return
     */
    public static String getMpwebUrl() {
        return getWebsiteConfig().getEtohUrl();
    }

    /**
     * 获取通行证的登录url
     * 
     * @return
     */
    public static String getPassportUrl() {
        return getWebsiteConfig().getPassportUrl();
    }

    /**
     * 全局定制版本
     * 
     * @return
     */
    public static String getCustomEdition() {
        // This fixed edition code is what every edition-dependent branch in this class compares
        // against. Changing it switches getEtohWebUrl, getUpGradeCheckUrl and the WebsiteConfig
        // attached to the logged-in user all at once.
        return "test1";
    }


    /**
     * 测试入口地址
     * @return
     */
    public static String getTestWebUrl() {
        String url = "http://news.example/#/index?";
        return url;
    }

    /**
     * 是否开发模式
     * 
     * @return
     */
    public static boolean isDevMode() {
        // isDevMode always reports true and isPushTest always false, whatever the context or
        // preferences.
        return true;
    }

    /**
     * 是否推送 TEST
     */
    public static boolean isPushTest() {
        return false;
    }
}
