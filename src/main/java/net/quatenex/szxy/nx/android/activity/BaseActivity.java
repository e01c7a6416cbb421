/*
 * Base for the app's activities: onCreate registers each instance with ActivityManager, loads
 * preferences, applies an Android 8.0 orientation workaround and listens for a server kick-out
 * broadcast, and onDestroy undoes the registration and the receiver. The logged-in user and the
 * notice database are static, so every subclass shares them. getLoginedUser reloads the user from
 * local storage when the static copy is null, and getEtohBaseUrl, notifyRemoteToAddUserNum and
 * getNoticeDB all read the user through it. Resume and pause are reported to MobclickAgent, and
 * the back key goes through onBackPress so that subclasses get the same exit animation.
 */
package net.quatenex.szxy.nx.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.winupon.andframe.bigapple.ioc.app.AnActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.db.NoticeDB;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.model.ActivityManager;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.AlertDialogUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ReceiverUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

/**
 * 活动基类
 */
public class BaseActivity extends AnActivity {

    /**
     * Shared by every activity and written by other classes through setLoginedUser; volatile, so a
     * value set on one thread is seen by the background thread in notifyRemoteToAddUserNum.
     */
    protected static volatile LoginedUser loginedUser = null;
    /**
     * Created lazily in getNoticeDB with the user id that is current at its first call, then
     * reused by all activities.
     */
    private static NoticeDB noticeDB;
    public MediaPlayer mediaPlayer = new MediaPlayer(); // 播放铃声
    /**
     * Static, and reassigned from the system service in every activity's onCreate.
     */
    public static NotificationManager notificationMgr;
    public PreferenceModel preferenceModel;
    private WebsiteConfigModel websiteConfigModel;
    private BroadcastReceiver kickedOutByServerReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BaseActivity", this.getClass().getSimpleName());

        // Android 8.0 rejects a fixed orientation on translucent or floating activities, so for
        // those activities the orientation stored in the activity info is cleared right after
        // super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                boolean result = fixOrientation();
                LogUtils.debug("sxzy", "onCreate fixOrientation when Oreo, result = " + result);
            }
        }

        // Paired with ActivityManager.removeActivity in onDestroy.
        ActivityManager.addActivity(this);

        notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        preferenceModel = PreferenceModel.instance(this);
        websiteConfigModel = new WebsiteConfigModel();

        // On the kick-out broadcast an alert is shown, and confirming it logs the current user out
        // through LoginHelper; the receiver is unregistered in onDestroy.
        kickedOutByServerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlertDialogUtils.showAlert(BaseActivity.this, "您的帐号已在其他设备上登录，您已被迫下线。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginHelper.instance(BaseActivity.this).logoutForLogin(BaseActivity.this.getLoginedUser());
                            }
                        });
            }
        };
        ReceiverUtils.registerReceiver(this, kickedOutByServerReceiver, "notice.to.kickedoutbyserver");
    }

    public static void setLoginedUser(LoginedUser loginedUser) {
        BaseActivity.loginedUser = loginedUser;
    }

    protected LoginedUser getLoginedUser() {
        if (loginedUser == null) { // 如果用户的数据被清空了，或者手机重启了，那么就需要去本地拿
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
        }
        return loginedUser;
    }

    protected WebsiteConfigModel getWebsiteConfigModel() {
        return websiteConfigModel;
    }

    protected String getEtohBaseUrl() {
        // The entry key is the MD5 digest of the password followed by its SHA-1 digest, both
        // computed by SecurityUtils.
        String appEntryKey = SecurityUtils.encodeByMD5(getLoginedUser().getPassword()) + SecurityUtils.encodeBySHA1(getLoginedUser().getPassword());

        // The {to} placeholder stays in the returned string for callers to fill in.
        return getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/login.htm?to={to}&accountId=" + getLoginedUser().getAccountId() + "&password=" + appEntryKey;
    }

    /**
     * Reads the platform's internal Window styleable array by reflection, resolves it against this
     * activity's theme and asks ActivityInfo.isTranslucentOrFloating; any reflection failure is
     * logged and treated as not translucent.
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation(){
        try {
            // Reaches the private mActivityInfo of Activity. Setting screenOrientation to -1
            // (SCREEN_ORIENTATION_UNSPECIFIED) removes the fixed orientation, and the method
            // returns false if the field cannot be read.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo)field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On 8.0, for translucent or floating activities, the request is dropped instead of being
        // passed to the platform, matching the workaround in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // 8.0
            if (isTranslucentOrFloating()) {
                LogUtils.debug("sxzy", "avoid calling setRequestedOrientation when Oreo");
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听back键
        // Back is consumed and sent to onBackPress; every other key returns false without reaching
        // the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPress();
                return true;
            default:
                break;
        }
        return false;
    }

    public void onBackPress() {
        finish();
        // Called after finish so that the exit uses these slide animations instead of the default
        // one.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    protected void notifyRemoteToAddUserNum() {
        final PreferenceModel preferenceModel = PreferenceModel.instance(this);
        // The flag persists, so once the server answers "1" it is never notified again; an
        // IOException or any other reply leaves the flag false, and the next call tries again.
        boolean isAdded = (Boolean) preferenceModel.getSystemProperties("user.num.added", false, Types.BOOLEAN);
        if (!isAdded) {
            // The request runs off the main thread with 5000 ms timeouts, and the flag is saved
            // from that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, String> paraMap = new HashMap<String, String>();

                        String result = HttpUtils.requestURL(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/addAndroidUserNum.htm?key=YOUR_API_KEY", paraMap, 5000, 5000);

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

    public NoticeDB getNoticeDB() {
        if (noticeDB == null) {
            noticeDB = new NoticeDB(this.getBaseContext(), getLoginedUser().getUserId());
        }
        return noticeDB;
    }

    @Override // 统计 OnResume
    protected void onResume() {
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void ClosePlayer() {
        // Only a player that is playing is stopped and reset; a paused or idle player is left as
        // it is.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override // 统计 OnPause
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from ActivityManager and unregisters the kick-out receiver
        // registered in onCreate.
        super.onDestroy();
        ActivityManager.removeActivity(this);
        ReceiverUtils.unregisterReceiver(this, kickedOutByServerReceiver);
    }
}
