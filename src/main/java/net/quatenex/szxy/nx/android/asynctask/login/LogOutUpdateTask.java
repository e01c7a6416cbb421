/*
 * Tells the etoh updateLoginLog endpoint that a session has ended by posting the account id and
 * login log id held on the LoginedUser. It uses the framework's generic task types. A success
 * field of "1" gives a plain success and any other value returns the server's message. Empty
 * replies, bad JSON and other exceptions map to fixed error texts.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出时更新登录日志
 */
public class LogOutUpdateTask extends AbstractTask<Object> {

    public LogOutUpdateTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        // As in the IMEI task, this cast is outside the try, so only failures from the request
        // onward become results.
        LoginedUser lUser = (LoginedUser) params[0];
        Result<Object> result;
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("accountId", lUser.getAccountId());
        parmas.put("logId", lUser.getLogId());
        try {
            // Exceptions from the request, including those from a null WebsiteConfig, are caught
            // at the end and give the 请求异常 result.
            String response = HttpUtils.requestURLPost(lUser.getWebsiteConfig().getEtohUrl() + "/api/updateLoginLog.htm", parmas, lUser.getAccountId());
            if (Validators.isEmpty(response)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                LogUtils.debug(response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.getString("success");
                    if ("1".equals(status)) {
                        result = new Result<Object>(true, null);
                    } else {
                        result = new Result<Object>(false, responseJson.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }
}
