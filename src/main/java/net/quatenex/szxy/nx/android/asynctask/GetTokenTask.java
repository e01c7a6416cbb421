/*
 * Requests a ticket for the logged-in user from a fixed host and turns the JSON reply into a
 * Result. The dev-mode flag picks the development or production base address. On success the
 * Result's third argument carries the ticket string. An empty reply, a result code other than "1"
 * and a malformed reply each become a failed Result with a message.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOKEN
 */
public class GetTokenTask extends AbstractTask {

    public GetTokenTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... paramss) {

        // Callers must pass at least one Params whose object is a LoginedUser, or the indexing or
        // the cast throws.
        LoginedUser loginedUser = (LoginedUser) paramss[0].getObject();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", loginedUser.getUserId());

        String url = null;
        if (ApplicationConfigHelper.isDevMode()) {
            url = "https://dev.school.example/";
        }
        else {
            url = "https://api.school.example/";
        }
        // The user id goes in the form body, and the account id is handed to the request helper as
        // its third argument. Only JSONException is caught below, so any other exception from this
        // call leaves the method.
        String json = HttpUtils.requestURLPost(url + "/api/createTicket.htm", params, loginedUser.getAccountId());

        Result result = null;
        if (StringUtils.isEmpty(json)) {
            result = new Result(false, "连接服务器失败");
        }
        else {
            try {
                JSONObject obj = new JSONObject(json);

                // Success is signalled by "1" under "result", not under "success" as in the other
                // tasks, and failure text is read from "errorMessage". For example,
                // {"result":"1","ticket":"abc"} yields a successful Result carrying "abc".
                if (!"1".equals(obj.getString("result"))) {
                    result = new Result(false, obj.getString("errorMessage"));
                }
                else {
                    String token = obj.getString("ticket");
                    result = new Result(true, null, token);
                }
            }
            catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }
}
