/*
 * Asks the server for an activity URL for the logged-in user and returns it as the Result payload.
 * The constructor fixes type, xxtCode and redirectUrl. doHttpRequest sends them with the account
 * id from the LoginedUser in params[0], to the host in that user's WebsiteConfig. A reply without
 * "success" "1" returns the server's message; an empty reply or bad JSON returns a fixed error
 * text.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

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
 * 合界活动
 */
public class GetHejyActUrlTask extends AbstractTask {

    /**
     * Package-visible, set only by the constructor, and sent unchanged as the "type" field.
     */
    String type;

    String xxtCode;

    String redirectUrl;

    /**
     * @param context
     * @param showProcess
     */
    public GetHejyActUrlTask(final Context context, final boolean showProcess, String type, String xxtCode, String redirectUrl) {
        super(context, showProcess);
        this.type = type;
        this.xxtCode = xxtCode;
        this.redirectUrl = redirectUrl;
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // 得到已登录用户信息
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramData = new HashMap<String, String>();
        paramData.put("accountId", loginedUser.getAccountId());
        paramData.put("type", type);
        paramData.put("xxtCode", xxtCode);
        paramData.put("redirectUrl", redirectUrl);

        // 获取数据
        String message = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getHejyActUrl.htm", paramData, loginedUser.getAccountId());

        if (StringUtils.isEmpty(message)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", message);

            try {
                JSONObject responseResult = new JSONObject(message);

                // On success "url" is required; its absence throws JSONException and yields the
                // data-error result instead of a null URL.
                if ("1".equals(responseResult.getString("success"))) {

                    String appUrl = responseResult.getString("url");

                    return new Result(true, null, appUrl);

                } else {
                    // The failure path also requires "message", or it too ends in the data-error
                    // result.
                    return new Result(false, responseResult.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
