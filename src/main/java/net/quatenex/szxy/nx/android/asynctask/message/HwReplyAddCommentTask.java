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
 * 教师点评作业反馈
 *
 */
public class HwReplyAddCommentTask extends AbstractTask {

    public HwReplyAddCommentTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    /**
     * Four Params in fixed order: user, reply id, comment text, degree (1 excellent, 2 good, 3 bad,
     * 4 none). On success the server's "message" is the Result message.
     */
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("messageId", (String) params[1].getObject());
        paramsMap.put("content", (String) params[2].getObject());
        paramsMap.put("degree", String.valueOf(params[3].getObject()));
        String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/homework/addComment.htm",
                paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            if ("0".equals(json.getString("success"))) {
                return new Result(false, json.getString("message"));
            }
            return new Result(true, json.getString("message"));
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
