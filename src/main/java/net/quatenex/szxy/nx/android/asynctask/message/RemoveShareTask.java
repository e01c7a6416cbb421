/*
 * Cancels a share by posting accountId plus whichever of id and homeworkId are non-empty to the
 * removeShare endpoint. It then wraps the server's message in a Result.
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
 * 取消分享
 *
 *
 */
public class RemoveShareTask extends AbstractTask {

    /**
     * Both identifiers come from the constructor. Either may be null or empty, and is then left
     * out of the request.
     */
    private String id;
    private String homeworkId;

    public RemoveShareTask(Context context, boolean showDialog, String id, String homeworkId) {
        super(context, showDialog);
        this.id = id;
        this.homeworkId = homeworkId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        // isEmpty covers both null and "". With id null and homeworkId "h1", the request carries
        // only accountId and homeworkId; with both empty, only accountId is sent.
        if (!StringUtils.isEmpty(id)) {
            paramsMap.put("id", id);
        }
        if (!StringUtils.isEmpty(homeworkId)) {
            paramsMap.put("homeworkId", homeworkId);
        }
        String result = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/homework/removeShare.htm",
                paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // Only "0" fails, and any other value counts as success. A missing "success" or
            // "message" key yields the data-error Result.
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
