/*
 * Fetches a single integer count for one module of the user's account and returns it boxed in the
 * Result. The module id arrives in params[0], and the account comes from the user given at
 * construction. Every failure becomes a Result with a message rather than an exception.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetModuleNumTask extends AbstractTask {
    private LoginedUser loginedUser;

    public GetModuleNumTask(Context context, LoginedUser loginedUser) {
        // Always passes false for the base flag that the other tasks call isShowProgressDialog.
        super(context, false);
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        String moduleId = (String) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("moduleId", moduleId);
        Result result;
        // The outer catch maps anything thrown by the request, or outside JSON parsing, to a
        // generic failure. JSON errors are caught first by the inner handler and reported with
        // their own message.
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getModuleMiningNum.htm",
                    paramsMap, loginedUser.getAccountId());
            if (StringUtils.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        // moduleMiningNum is read with getInt, so a missing or non-numeric value
                        // throws and takes the data-error path.
                        result = new Result(true, null, obj.getInt("moduleMiningNum"));
                    } else {
                        result = new Result(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
