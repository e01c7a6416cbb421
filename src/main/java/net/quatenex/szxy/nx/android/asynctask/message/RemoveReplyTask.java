/*
 * Deletes a reply by posting accountId and a message id to the removeReply endpoint, then wraps
 * the server's message in a Result.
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
 * 删除回复
 *
 */
public class RemoveReplyTask extends AbstractTask {

    public RemoveReplyTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser and params[1] the id String. Unlike
        // RemoveMessagesTask, the id comes through Params, not through the constructor.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("messageId", (String) params[1].getObject());
        String result = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/homework/removeReply.htm",
                paramsMap, user.getAccountId());
        // A null or empty response becomes a connection-failure Result.
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // Only "0" fails; any other success value, not just "1", counts as success. Both paths
            // need a "message" key, or the catch applies.
            if ("0".equals(success)) {
                return new Result(false, json.getString("message"));
            }
            return new Result(true, json.getString("message"));
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
