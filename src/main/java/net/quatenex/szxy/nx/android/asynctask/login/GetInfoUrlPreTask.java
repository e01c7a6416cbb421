/*
 * Fetches from the mpweb server the URL prefix for information pages. doHttpRequest posts an empty
 * form and checks that success equals "1". If it does, the prefix field becomes the Result's data;
 * any other success value returns the server's message as a failure. Empty replies and malformed
 * JSON become failed Results with fixed local messages.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoUrlPreTask extends AbstractTask {

    public GetInfoUrlPreTask(Context context, boolean isNeedDialog) {
        super(context, isNeedDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        String url;
        // The request needs no form fields; an empty map is still passed to the POST helper.
        Map<String, String> param = new HashMap<>();
        url = ApplicationConfigHelper.getMpwebUrl() + "/api/getInformationUrlPre.htm";
        // The third argument is empty here, while GetLoginUserInfoTask passes the account id in
        // that position.
        String result = HttpUtils.requestURLPost(url, param, "");
        if (StringUtils.isEmpty(result)) {
            LogUtils.error("连接服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", result);
            LogUtils.info("连接passport服务器返回的内容：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String isSuccess = jsonObject.getString("success");
                if (!"1".equals(isSuccess)) {
                    return new Result(false, jsonObject.getString("message"));
                }
                // prefix is required: if it is missing, getString throws and the catch below
                // reports a data error instead of success.
                String microNoticeListUrl = jsonObject.getString("prefix");
                return new Result(true, "", microNoticeListUrl);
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
