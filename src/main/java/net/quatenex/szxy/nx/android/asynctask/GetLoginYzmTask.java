/*
 * Requests a verification code for a username through the same endpoint as the phone-code task,
 * but returns the code from the reply as the Result data. The LoginedUser in params[0] is used
 * only for the base URL from its website config. The username comes from the constructor.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginYzmTask extends AbstractTask {

    private String username;

    public GetLoginYzmTask(Context context, String username) {
        super(context);
        this.username = username;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", username);
        // An empty string is passed as the third argument, where the phone-code task passes the
        // phone number.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/sendPhoneVerifyCode.htm",
                paramsMap, "");
        Result result = null;

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);

                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                } else {
                    // A successful reply must include verifyCode; without it the JSONException
                    // branch reports a data error instead of success.
                    String verifyCode = retObj.getString("verifyCode");
                    result = new Result(true, null, verifyCode);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }

}
