/*
 * Deletes a message for the logged-in account. It posts accountId and the messageId given to the
 * constructor to the removeMessages endpoint, and reports the server's message as a success or
 * failure Result.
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

/**
 * 删除消息
 *
 *
 */
public class RemoveMessagesTask extends AbstractTask {

    /**
     * Set once in the constructor; doHttpRequest sends it instead of reading a second Params
     * entry.
     */
    private String messageId;

    public RemoveMessagesTask(Context context, Boolean showDialog, String messageId) {
        super(context, showDialog);
        this.messageId = messageId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        
        // Only params[0] is read, and it must wrap the LoginedUser.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("messageId", messageId);
        String result = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/android/removeMessages.htm", 
                paramsMap, user.getAccountId());
        
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // Success requires exactly "1". In both branches the server's "message" becomes the
            // Result text, and a missing "message" key falls to the catch.
            if ("1".equals(success)) {
                return new Result(true, json.getString("message"));
            }
            else {
                return new Result(false, json.getString("message"));
            }
        } catch (JSONException e) {
            // JSON errors are logged and reported with a generic server-error text.
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

}
