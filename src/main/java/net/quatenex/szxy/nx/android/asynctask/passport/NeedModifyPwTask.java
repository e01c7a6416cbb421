/*
 * Asks the passport server whether an account must change its password. doHttpRequest posts the
 * account id to the neeModifyPw endpoint and returns a boolean answer as the Result payload. Empty
 * replies, a success flag other than "1", or malformed JSON yield a failed Result with no boolean.
 */
package net.quatenex.szxy.nx.android.asynctask.passport;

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

public class NeedModifyPwTask extends AbstractTask {

    public NeedModifyPwTask(final Context context, final boolean async) {
        super(context, async);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        final String accountId = (String) params[0].getObject();

        final Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("accountId", accountId);

        final String message = HttpUtils.requestURLPost(ApplicationConfigHelper.getPassportUrl() + "/api/neeModifyPw.htm", requestMap, null);

        if (StringUtils.isEmpty(message)) {
            LogUtils.error("连接登录服务器失败");

            return new Result(false, "连接服务器失败");
        }

        LogUtils.info("连接passport服务器返回的内容：" + message);
        
        try {
            final JSONObject jsonObject = new JSONObject(message);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result(false, jsonObject.getString("message"));
            }

            // The answer travels in the message text: any message containing an uppercase "Y"
            // means true, so "Y" gives true while "N" or "y" gives false.
            boolean isNeed = jsonObject.getString("message").contains("Y");

            // Success carries a null message; the boolean is the payload.
            return new Result(true, null, isNeed);
        } catch (JSONException e) {
            Log.e("sxzy", "", e);

            return new Result(false, "服务器返回数据错误");
        }
    }

}
