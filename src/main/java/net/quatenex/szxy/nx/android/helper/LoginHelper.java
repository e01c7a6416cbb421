/*
 * Drives the sign-in and sign-out flows through one shared helper, which is bound to whichever
 * Activity last called instance(). After a sign-in, doLoginAfter or doLoginAfterByWeixin can first
 * refresh the user from the server with GetLoginUserInfoTask. They then store the user as the
 * last-login record and either open the page for completing user info or continue into
 * recordeLoginInfo. recordeLoginInfo hands the user to the base screen classes, starts background
 * tasks and opens FrameMainActivity. logout and logoutForLogin both report the logout through
 * logOutUpdate and upload mining data; only logoutForLogin resets "has_logined.state" and reopens
 * LoginActivity. instance() must run before any other method, because it sets both the activity
 * and the preference model.
 */
package net.quatenex.szxy.nx.android.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.andedu.EDUPExpressService;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.login.GetLoginUserInfoTask;
import net.quatenex.szxy.nx.android.asynctask.login.ImeiTask;
import net.quatenex.szxy.nx.android.asynctask.login.LogOutUpdateTask;
import net.quatenex.szxy.nx.android.asynctask.module.GetMpModuleTask;
import net.quatenex.szxy.nx.android.asynctask.passport.ClientExitTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetChangeSchoolStateTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ActivityManager;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.datamining.BannerMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DeviceUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 登录助手
 */
public class LoginHelper {

    /**
     * The Activity used by every later call for tasks, toasts and navigation. It is replaced on
     * each instance() call, so a helper obtained earlier acts on the most recent caller's
     * Activity.
     */
    private Activity activity;

    /**
     * A single shared helper; no per-Activity instance exists.
     */
    private static final LoginHelper instance = new LoginHelper();

    /**
     * Static and reassigned in instance(). It stays null until instance() has run, so every method
     * here depends on that call coming first.
     */
    private static PreferenceModel preferenceModel = null;

    /**
     * Rebinds the shared helper to the given Activity and refreshes preferenceModel for it, then
     * returns the same singleton.
     */
    public static LoginHelper instance(Activity activity) {
        if (instance.activity != activity) {
            instance.activity = activity;
        }

        preferenceModel = PreferenceModel.instance(activity);

        return instance;
    }


    /**
     * 登录后的跳转
     *
     * @param user user
     */
    public void doLoginAfter(LoginedUser user, boolean useToken) {
        // With useToken, the server copy of the user is fetched first and the callback continues
        // with that result; without it, the passed user is stored as it is.
        if (useToken) {
            GetLoginUserInfoTask task = new GetLoginUserInfoTask(activity);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    LoginedUser object = (LoginedUser) result.getObject();
                    // The fetched user must be stored before recordeLoginInfo runs, because
                    // recordeLoginInfo reads the last-login record back and builds on it.
                    ApplicationConfigHelper.setLastLoginUserInfo(activity, object);
                    if (object.isYyt()) {
                        String etohWebUrl = ApplicationConfigHelper.getEtohWebUrl();
                        // Users flagged isYyt stop here. They are sent to the completeUserInfo
                        // page instead of the main frame, and recordeLoginInfo is not called on
                        // this branch.
                        WebViewActivity.actionStart(activity, "完善用户信息", etohWebUrl + "/app/completeUserInfo.htm", true,
                                object);
                    } else {
                        // The original argument is passed, not the fetched object;
                        // recordeLoginInfo only takes verifyLogin and serviceId from it and reads
                        // everything else from the stored record.
                        recordeLoginInfo(user);
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Result result) {
                    // On failure only a toast is shown; the login flow stops and nothing is saved.
                    ToastUtils.displayTextShort(activity, result.getMessage());
                }
            });
            task.execute(new Params(user));
        } else {
            // Without a token, the passed user itself becomes the stored record that
            // recordeLoginInfo reads back.
            ApplicationConfigHelper.setLastLoginUserInfo(activity, user);
            if (user.isYyt()) {
                String etohWebUrl = ApplicationConfigHelper.getEtohWebUrl();
                WebViewActivity.actionStart(activity, "完善用户信息", etohWebUrl + "/app/completeUserInfo.htm", true, user);
            } else {
                recordeLoginInfo(user);
            }
        }
    }

    /**
     * Same two paths as doLoginAfter but without the isYyt branch, so every user continues to
     * recordeLoginInfo.
     */
    public void doLoginAfterByWeixin(LoginedUser user, boolean useToken) {
        if (useToken) {
            GetLoginUserInfoTask task = new GetLoginUserInfoTask(activity);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Result result) {
                    LoginedUser object = (LoginedUser) result.getObject();
                    ApplicationConfigHelper.setLastLoginUserInfo(activity, object);
                    // This path skips the isYyt check.
                    // recordeLoginInfo builds on the last-login record stored just above.
                    recordeLoginInfo(object);
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(activity, result.getMessage());
                }
            });
            task.execute(new Params(user));
        } else {
            ApplicationConfigHelper.setLastLoginUserInfo(activity, user);
            recordeLoginInfo(user);
        }
    }

    /**
     * Completes a login. It merges the given user into the stored last-login record, saves the
     * record, shares it with the base screen classes, starts reporting tasks and replaces the
     * activity stack with FrameMainActivity. The user argument may be null, in which case the
     * stored record supplies verifyLogin and serviceId itself.
     */
    public void recordeLoginInfo(LoginedUser user) {
        String accountId;
        LoginedUser result = null;
        // 更新登录状态
        preferenceModel.saveSystemProperties("has_logined.state", true, Types.BOOLEAN);

        LoginedUser lastLoginedUserInfo = ApplicationConfigHelper.getLastLoginedUserInfo(activity);
        // result only supplies verifyLogin and serviceId; every other field comes from the stored
        // record.
        result = (user != null) ? user : lastLoginedUserInfo;

        lastLoginedUserInfo.setVerifyLogin(result.isVerifyLogin());
        accountId = lastLoginedUserInfo.getAccountId();
        // The IMEI is recorded only when the phone-state permission check returns true; request
        // code 2 is passed with the request.
        if (PermissionUtils.requestPermission(activity, "android.permission.READ_PHONE_STATE", 2)) {
            lastLoginedUserInfo.setImei(DeviceUtils.getInstance(activity).getImei());
            // 记录IMEI信息
            boolean newUserToRecordInfo = (boolean) preferenceModel.getSystemProperties("new.user.to.record.info" + accountId,
                    true, Types.BOOLEAN);
            if (newUserToRecordInfo) {
                preferenceModel.saveSystemProperties("new.user.to.record.info" + accountId, false, Types.BOOLEAN);
                new ImeiTask(activity, false).execute(lastLoginedUserInfo);
            }
        }

        lastLoginedUserInfo.setServiceId(result.getServiceId());

        // Saved again so that the merged verifyLogin, IMEI and serviceId are persisted before the
        // record is published below.
        ApplicationConfigHelper.setLastLoginUserInfo(activity, lastLoginedUserInfo);

        // 最后设置最后登入用户信息
        BaseActivity.setLoginedUser(lastLoginedUserInfo);
        BaseFragmentActivity.setLoginedUser(lastLoginedUserInfo);
        BaseFragment.setLoginedUser(lastLoginedUserInfo);

        // 通知EDUP服务重新加载用户数据
        Map<String, Object> paramsObj = new HashMap<String, Object>();
        paramsObj.put("province", "640000");
        paramsObj.put("city", lastLoginedUserInfo.getRegionId());
        paramsObj.put("userId", lastLoginedUserInfo.getUserId());
        // The code defaults to "1" and the checks run in order, so a user who is both parent and
        // student gets "3", because isParent is tested first.
        String userType = "1";
        if (lastLoginedUserInfo.isParent()) {
            userType = "3";
        } else if (lastLoginedUserInfo.isStudent()) {
            userType = "2";
        } else if (lastLoginedUserInfo.isSchoolAdmin()) {
            userType = "6";
        }
        paramsObj.put("userType", userType);
        paramsObj.put("actionId", "108004");
        paramsObj.put("appId", "108");
        // The map carries the user's region id as "city", the user id and the role code chosen
        // above, together with fixed values.
        EDUPExpressService.reloadData(activity, paramsObj);

        // 登陆记录
        SzxyHttpUtils.logLogin(activity, lastLoginedUserInfo, lastLoginedUserInfo.getAccountId());

        // Module data is cached under "mp.module" only on success; no fail callback is set, so a
        // failure leaves the cache as it was.
        GetMpModuleTask task = new GetMpModuleTask(activity, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result r) {
                CacheUtils.setObjectToCache("mp.module", (Map) r.getObject());
            }
        });
        task.execute(new Params(lastLoginedUserInfo));

        // The result is cached under "user.dto"; the empty fail callback drops errors silently.
        GetChangeSchoolStateTask task2 = new GetChangeSchoolStateTask(activity, false);
        task2.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Result result) {
                CacheUtils.setObjectToCache("user.dto", (UserDto) result.getObject());
            }
        });
        task2.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Result result) {
            }
        });
        task2.execute(new Params(lastLoginedUserInfo));

        // All current activities are finished before FrameMainActivity starts, so the main frame
        // becomes the only screen; the tasks above were already started with this activity.
        ActivityManager.finishAllActivities();

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on the outgoing
        // activity during this switch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, FrameMainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }


    /**
     * 退出系统
     */
    public void logout(LoginedUser loginedUser) {
        // With a null user nothing is reported, and the app is only torn down through
        // exitApplication.
        if (loginedUser != null) {
            logOutUpdate(loginedUser);
            // 登出时上传挖掘信息
            ModuleMiningModel.instance(activity).uploadMiningsForLogout(loginedUser);

            // 登出时上传banner的挖掘信息
            BannerMiningModel.instance(activity).uploadMpBannerMiningsForLogout(loginedUser);
        }

        // exitApplication clears caches and notifications and finishes every activity; the
        // "has_logined.state" flag is not reset on this path.
        exitApplication();
    }

    /**
     * 另外一个账号登录
     */
    public void logoutForLogin(LoginedUser loginedUser) {
        if (loginedUser != null) {
            logOutUpdate(loginedUser);
            // 登出时上传挖掘信息
            ModuleMiningModel.instance(activity).uploadMiningsForLogout(loginedUser);

            // 登出时上传banner的挖掘信息
            BannerMiningModel.instance(activity).uploadMpBannerMiningsForLogout(loginedUser);
        }

        // Unlike logout, this path keeps the calling activity alive so that it can launch
        // LoginActivity, and finishes it only at the end.
        CacheUtils.clearAll();

        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // Every other activity is closed while the caller's class survives; finishing the caller
        // waits until after startActivity so the launch has a live context.
        ActivityManager.finishAllActivitiesExceptOneActivity(activity.getClass());

        // Clearing the flag marks the session as ended until recordeLoginInfo sets it to true
        // again.
        preferenceModel.saveSystemProperties("has_logined.state", false, Types.BOOLEAN);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        activity.finish();
    }

    /**
     * 退出操作更新
     */
    public void logOutUpdate(LoginedUser loginedUser) {
        // 更新登出操作
        String logId = (String) preferenceModel.getSystemProperties("login_logId", "", Types.STRING);

        // Nothing is reported when no login log id is stored. A repeat call after a successful one
        // also returns here, because the id is blanked at the end.
        if (Validators.isEmpty(logId) || loginedUser == null) {
            return;
        }

        loginedUser.setAccountId(loginedUser.getAccountId());
        loginedUser.setLogId(logId);
        new LogOutUpdateTask(activity, false).execute(loginedUser);
        new ClientExitTask(activity, false).execute(new Params(loginedUser.getAccountId()));
        // Blanking the stored id right after both tasks start means each stored id triggers the
        // logout report at most once.
        preferenceModel.saveSystemProperties("login_logId", "", Types.STRING);
    }

    /**
     * Teardown shared by logout; it neither touches the login flag nor launches any screen.
     */
    public void exitApplication() {
        LogUtils.debug(activity.getPackageName());

        CacheUtils.clearAll();
        NotificationManager notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        ActivityManager.finishAllActivities();
    }

}
