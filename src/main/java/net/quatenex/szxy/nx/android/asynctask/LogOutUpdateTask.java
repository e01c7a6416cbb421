/*
 * Tells the Etoh server to update the login log entry identified by the user's logId, with the
 * account id sent alongside. The outcome comes back as a Result without payload. Like ImeiTask, it
 * takes the LoginedUser directly as its first argument.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新登录状态
 */
public class LogOutUpdateTask extends AbstractTask<Object> {

    public LogOutUpdateTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... paramss) {

        LoginedUser loginedUser = (LoginedUser) paramss[0];

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        // logId, taken from the LoginedUser, selects which login record the server updates.
        params.put("logId", loginedUser.getLogId());

        Result<Object> result = null;
        try {
            String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/updateLoginLog.htm", params,
                    loginedUser.getAccountId());

            if (Validators.isEmpty(json)) {
                result = new Result<Object>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(json);

                try {
                    JSONObject obj = new JSONObject(json);

                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<Object>(true, null);
                    }
                    else {
                        // A non-"1" flag returns at once with the server's "message", which gives
                        // the same outcome as assigning result. A missing "message" key still
                        // reaches the JSON catch below.
                        return new Result<Object>(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            // Any other exception, including one from a missing website config, becomes the
            // generic request-error result.
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }

}
