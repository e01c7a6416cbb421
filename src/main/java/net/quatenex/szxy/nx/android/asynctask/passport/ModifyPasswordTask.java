/*
 * Changes an account's password through the mpweb server. doHttpRequest takes the account id, old
 * password and new password from the first three params, posts them to the changePassword endpoint
 * and reports the server's answer as a Result. Unlike the passport tasks it sends the account id
 * as the third argument of requestURLPost and does not log the raw reply.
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordTask extends AbstractTask {

    public ModifyPasswordTask(final Context context, final boolean async) {
        super(context, async);
    }

    @Override
    protected Result doHttpRequest(final Params... params) {
        final String accountId = (String) params[0].getObject();
        final String oldPassword = (String) params[1].getObject();
        final String newPassword = (String) params[2].getObject();

        final Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("accountId", accountId);
        // Both passwords are Base64-encoded from their default-charset bytes, so "abc" is sent as
        // "YWJj"; a null password throws here, before the request.
        requestMap.put("oldPassword", new String(Base64.encodeBase64(oldPassword.getBytes())));
        requestMap.put("newPassword", new String(Base64.encodeBase64(newPassword.getBytes())));

        final String message = HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl() + "/api/changePassword.htm", requestMap, accountId);

        if (StringUtils.isEmpty(message)) {
            LogUtils.error("连接登录服务器失败");

            return new Result(false, "连接服务器失败");
        }

        try {
            final JSONObject jsonObject = new JSONObject(message);

            // A success flag other than "1" returns the server's own message as the failure text.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result(false, jsonObject.getString("message"));
            }

            return new Result(true, jsonObject.getString("message"));
        } catch (JSONException e) {
            Log.e("sxzy", "", e);

            return new Result(false, "服务器返回数据错误");
        }
    }

}
