/*
 * Marks one received message as read on the server for the logged-in user passed as the first task
 * parameter. The account id and message id are posted to message/updateReceivingReadFlag.htm. A
 * success value of "1" gives a successful Result carrying the server's message text, and any other
 * value gives a failure with that text. An empty reply or malformed JSON gives a failure with a
 * fixed message.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新消息已读标记
 * */
public class UpdateReadFlagTask extends AbstractTask {

    public UpdateReadFlagTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        String result = "";
        Map<String, String> paramMap = new HashMap<String, String>();
        String accountId = loginedUser.getAccountId();
        // The message id is read from the user's extend field, so the caller must store the id of
        // the message to mark there before running the task.
        String messageId = loginedUser.getExtend();
        paramMap.put("accountId", accountId);
        paramMap.put("messageId", messageId);
        result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/updateReceivingReadFlag.htm", paramMap,accountId);
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        else {
            Log.d("sxzy", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String successStr = jsonObject.getString("success");
                if ("1".equals(successStr)) {
                    // On success the server's message string is returned as the result data, not
                    // as error text.
                    return new Result(true, null, jsonObject.getString("message"));
                }
                else {
                    return new Result(false, jsonObject.getString("message"));
                }
            }
            catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
