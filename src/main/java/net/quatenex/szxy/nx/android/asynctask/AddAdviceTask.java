/*
 * Sends a feedback text for the logged-in user to the server's /system/addAdvice.htm endpoint and
 * turns the JSON reply into a Result. The text is fixed at construction, and the user comes from
 * the first Params at request time.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceTask extends AbstractTask {

    private String content;

    public AddAdviceTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Result result = null;

        // params[0] must hold a LoginedUser; this cast and getAccountId below run before the try,
        // so a wrong or missing object throws out of the method instead of becoming a failed
        // Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // 请求参数
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("content", content);

        // An empty reply fails as a connection failure. A "success" of "1" succeeds with the
        // server's message, and any other value fails with that message. Missing keys or
        // unreadable JSON fail as a data error, and any other exception, including one from the
        // POST, fails as a request error.
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/system/addAdvice.htm",
                    paramsMap, loginedUser.getAccountId());

            if (Validators.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);

                try {
                    JSONObject jsonObject = new JSONObject(ret);

                    String success = jsonObject.getString("success");
                    if (!"1".equals(success)) {
                        result = new Result(false, jsonObject.getString("message"));
                    } else {
                        result = new Result(true, jsonObject.getString("message"));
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
