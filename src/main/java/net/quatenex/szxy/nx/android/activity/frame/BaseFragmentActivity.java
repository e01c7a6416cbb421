/*
 * Base for the app's fragment activities. It registers each instance with ActivityManager in
 * onCreate and removes it in onDestroy. It keeps one static logged-in user shared by every
 * subclass, restored lazily from saved config, and turns the back key into finish with a slide
 * animation. It reports resume and pause to MobclickAgent, and it offers a one-time background
 * call that tells the server to add one to its user count, guarded by a preference flag.
 */
package net.quatenex.szxy.nx.android.activity.frame;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.mcall.CallFragmentActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.ActivityManager;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * FragmentActivity的基类，管理登录用户、返回键和统计
 */
public abstract class BaseFragmentActivity extends CallFragmentActivity {

    /**
     * Static and overwritten by each activity's onCreate, so it holds the notification service
     * from the most recently created instance.
     */
    public static NotificationManager notificationMgr;

    /** 当前登录用户所有信息 */
    protected volatile static LoginedUser loginedUser;

    /** 网站配置模型 */
    private WebsiteConfigModel websiteConfigModel;

    /***
     * 设置登录用户信息
     * 
     * @param loginedUser
     */
    public static void setLoginedUser(LoginedUser loginedUser) {
        // Because the field is static, this changes the user for every existing and future
        // instance.
        BaseFragmentActivity.loginedUser = loginedUser;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager.addActivity(this);

        notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        websiteConfigModel = new WebsiteConfigModel();
    }

    /**
     * When no user has been set, this falls back to the last login info saved by
     * ApplicationConfigHelper and keeps it for later calls.
     */
    protected LoginedUser getLoginedUser() {
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
        }
        return loginedUser;
    }

    protected WebsiteConfigModel getWebsiteConfigModel() {
        return websiteConfigModel;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; other keys return false without reaching the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPress();
            return true;
        }
        return false;
    }

    /**
     * The transition override comes right after finish so it applies to this activity's exit.
     */
    public void onBackPress() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

    protected void notifyRemoteToAddUserNum() {
        final PreferenceModel preferenceModel = PreferenceModel.instance(this);
        // The flag is saved only after the server answers "1", so a failed or different reply
        // leaves it false and a later call tries again.
        if (!(Boolean) preferenceModel.getSystemProperties("user.num.added", false, Types.BOOLEAN)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // This network request runs on its own thread, off the UI thread; the
                        // result is trimmed by nothing, so only an exact "1" counts as success.
                        String result = HttpUtils
                                .requestURL(getLoginedUser().getWebsiteConfig().getEtohUrl()
                                        + "/android/addAndroidUserNum.htm?key=YOUR_USER_NUM_KEY",
                                        new HashMap<String, String>(), 5000, 5000);
                        LogUtils.debug("[" + result + "]");
                        if ("1".equals(result)) {
                            preferenceModel.saveSystemProperties("user.num.added", true, Types.BOOLEAN);
                            LogUtils.debug("通知服务器使用本程序的用户数+1成功");
                        } else {
                            LogUtils.debug("通知服务器使用本程序的用户数+1失败");
                        }
                    } catch (IOException e) {
                        LogUtils.error("通知服务器使用本程序的用户数+1失败", e);
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers only the time this activity is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
