/*
 * Asks the server to send an SMS verification code to the logged-in user's phone. doHttpRequest
 * reads a LoginedUser from the first Params and posts its phone to the send-code endpoint. It also
 * passes the phone as the third argument of requestURLPost. On success the payload is an empty
 * string; on failure the text is the server's message, or an empty string when the reply has none.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录短信验证码
 */
public class GetWxLoginYzmTask extends AbstractTask {

    public GetWxLoginYzmTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phone", loginedUser.getPhone());
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/sendVerifyCode.htm",
                param,
                loginedUser.getPhone());
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                // A missing message here does not fall into the catch, so the caller sees a failed
                // Result with an empty text rather than the data error text.
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
            // The reply body is not used beyond the flag.
            return new Result(true, null, "");
        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
