/*
 * Asks the mpweb server to bind a WeChat authorization code to the account held in a LoginedUser.
 * doHttpRequest posts the code, phone and account id, then turns the JSON reply into a Result. It
 * counts as success only when the success field reads "1", and the server's message is passed
 * through either way. An empty reply or JSON that can't be parsed becomes a failed Result with a
 * fixed local message.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWxTask extends AbstractTask {

    /**
     * Sent as the wxCode form field; set only by the constructor.
     */
    String wxCode = "";
    /**
     * Supplies the phone and accountId form fields, so it must be non-null before doHttpRequest
     * runs; that exception is not caught here.
     */
    LoginedUser loginedUser;

    public BindWxTask(Context context, boolean isNeedDialog, String wxCode, LoginedUser loginedUser) {
        super(context, isNeedDialog);
        this.wxCode = wxCode;
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        String url;
        Map<String, String> param = new HashMap<>();
        param.put("wxCode", this.wxCode);
        param.put("phone", loginedUser.getPhone());
        param.put("accountId", loginedUser.getAccountId());

        url = ApplicationConfigHelper.getMpwebUrl() + "/api/bindWx.htm";
        String result = HttpUtils.requestURLPost(url, param, "");
        // An empty body is reported as a connection failure without any attempt to parse it.
        if (StringUtils.isEmpty(result)) {
            LogUtils.error("连接登录服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", result);
            LogUtils.info("连接passport服务器返回的内容：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String isSuccess = jsonObject.getString("success");
                // Any success value other than "1" is a failure, and the server's message becomes
                // the error text.
                if (!"1".equals(isSuccess)) {
                    return new Result(false, jsonObject.getString("message"));
                }
                return new Result(true, jsonObject.getString("message"));
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

    /**
     * Returns the string at key, or an empty string when the key is absent or the read throws.
     */
    private String getStringObjValue(JSONObject jsonObject, String key) {
        String retValue = "";
        try {
            retValue = jsonObject.has(key) ? jsonObject.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Returns false when the key is absent or getBoolean rejects its value.
     */
    private boolean getBooleanObjValue(JSONObject jsonObject, String key) {
        boolean retValue = false;
        try {
            retValue = jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
