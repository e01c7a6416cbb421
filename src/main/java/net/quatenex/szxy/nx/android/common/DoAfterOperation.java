/*
 * Runs after a login or an account switch and records the login on the server. It builds a minimal
 * LoginedUser from the given account id, user id, site config and the device IMEI, then executes
 * an ImeiTask with no progress dialog.
 */
package net.quatenex.szxy.nx.android.common;

import android.content.Context;

import net.quatenex.szxy.nx.android.asynctask.ImeiTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.util.DeviceUtils;

/**
 * 
 * @description: 登陆完成或者切换登陆，需要进行的后续操作
 */
public class DoAfterOperation {

     /**
     * 登陆完成或者切换登陆，需要进行的后续操作
     */
    public void doAfter(String accountId, String userId, WebsiteConfig websiteConfig,
            Context context) {
        //后台记录登陆日志
        saveImeiRecord(accountId, userId, websiteConfig, context);
    }
    
    /**
     * 后台记录登陆日志
     */
    private void saveImeiRecord(String accountId, String userId, WebsiteConfig websiteConfig,
            Context context) {
        String imei = DeviceUtils.getInstance(context).getImei();

        // Only these four fields are set on the new user; ImeiTask gets no other user data from
        // this class.
        LoginedUser loginedUser = new LoginedUser();
        loginedUser.setWebsiteConfig(websiteConfig);
        loginedUser.setAccountId(accountId);
        loginedUser.setUserId(userId);
        loginedUser.setImei(imei);

        //后台记录登陆日志
        ImeiTask imeiTask = new ImeiTask(context, false);
        imeiTask.execute(loginedUser);
    }
}
