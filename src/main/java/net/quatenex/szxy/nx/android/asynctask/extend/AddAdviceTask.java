/*
 * Sends a piece of advice text for the logged-in user to the server's addAdvice endpoint and
 * reports the outcome. doHttpRequest takes the LoginedUser from params[0] and posts its account id
 * with the constructor's content. It returns the server's "message" text in either case, with
 * success decided by the "success" field. Unlike the other tasks here, the constructor passes only
 * the context to the superclass.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceTask extends AbstractTask {
    
    /**建议的内容*/
    private String content;
    
    public AddAdviceTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Every branch below assigns result, so the method never returns this initial null.
        Result result = null;

        // 得到已登录用户信息
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramData = new HashMap<String, String>();
        paramData.put("accountId", loginedUser.getAccountId());
        paramData.put("content", content);
        
        // The outer catch turns any exception thrown by the request or the logging into "请求异常".
        // The params[0] cast above sits outside the try, so it is not covered.
        try {
            // 获取数据
            String message = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/system/addAdvice.htm", paramData,
                    loginedUser.getAccountId());

            if (Validators.isEmpty(message)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(message);

                try {
                    JSONObject responseResult = new JSONObject(message);

                    // Both branches read "message". If it is absent, even a successful post ends
                    // in the data-error result.
                    if ("1".equals(responseResult.getString("success"))) {
                        result = new Result(true, responseResult.getString("message"));
                    } else {
                        result = new Result(false, responseResult.getString("message"));
                    }

                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result(false, "请求异常");
        }

        return result;
    }
}
