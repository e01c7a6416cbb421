/*
 * Requests an SMS verification code for the logged-in user's phone, picking the endpoint by the
 * type given to the constructor. Type 0 posts only the phone to the sx endpoint. Type 1 posts to
 * the api endpoint with an extra type field set to "1". Only the success flag of the reply is
 * read. A missing message on failure gives an empty text rather than the data error.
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

public class GetYzmTask extends AbstractTask {
    /**
     * Chooses the endpoint and form fields in doHttpRequest.
     */
    int type;

    public GetYzmTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("phone", loginedUser.getPhone());
        // The path is chosen before the request, so for type 1 the same form map can gain the
        // extra field first.
        String path = "";
        if (type == 0) {
            path = "/sx/sendVerifyCodeByPhone.htm";
        } else if (type == 1) {
            path = "/api/sendVerifyCode.htm";
            // Type 1 uses the same endpoint as GetWxLoginYzmTask but adds type=1 to the form.
            param.put("type", "1");
        }
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + path,
                param,
                loginedUser.getPhone());
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
            // Success carries an empty string payload; nothing else from the reply is returned.
            return new Result(true, null, "");
        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
