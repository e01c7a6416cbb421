/*
 * Asks the server to add a share for one message on behalf of the logged-in account. doHttpRequest
 * expects a LoginedUser in the first Params and the message id string in the second. It posts both
 * to the homework addShare endpoint and turns the JSON reply into a Result that carries the
 * server's message either way.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShareTask extends AbstractTask {
    public AddShareTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser existLoginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", existLoginedUser.getAccountId());
        // params[1] must hold a String; any other type fails here with a ClassCastException.
        paramsMap.put("messageId", (String) params[1].getObject());
        
        String httpResult = HttpUtils.requestURLPost(existLoginedUser.getWebsiteConfig().getEtohUrl() + "/homework/addShare.htm", paramsMap,
                existLoginedUser.getAccountId());

        if (StringUtils.isEmpty(httpResult)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(httpResult);

        try {
            JSONObject jsonObject = new JSONObject(httpResult);

            // Success is tested the other way round from the login check: anything but "0" counts,
            // so "1" and "2" both succeed.
            Boolean success = !"0".equals(jsonObject.getString("success"));

            if (!success) {
                return new Result(false, jsonObject.getString("message"));
            }

            return new Result(true, jsonObject.getString("message"));
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
