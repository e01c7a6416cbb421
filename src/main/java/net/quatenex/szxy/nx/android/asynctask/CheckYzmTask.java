/*
 * Asks the server whether a verification code matches a phone number and turns the JSON reply into
 * a Result. The LoginedUser wrapped in params[0] supplies the phone, the code and the base URL.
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

public class CheckYzmTask extends AbstractTask {

    public CheckYzmTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap a LoginedUser; any other object fails this cast with a
        // ClassCastException.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", loginedUser.getPhone());
        // The code to check is taken from the user's extend field.
        paramsMap.put("verifyCode", loginedUser.getExtend());
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/checkVerifyCodeByPhone.htm", paramsMap, loginedUser.getPhone());
        Result result = null;
        // StringUtils.isEmpty is true for both null and empty text, so either gives a failed
        // Result with a connection message.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // Any success value other than "1" is a rejection, and the server's own message is
                // passed on. A missing key throws JSONException and ends in the catch below.
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                } else {
                    result = new Result(true, null, "");
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }

}
