/*
 * Asks the server to check a family-group verification code for the logged-in account and turns
 * the JSON reply into a Result. The code is given to the constructor and held in a field.
 * doHttpRequest later reads the user from the first Params entry and posts the account id with the
 * code. An empty reply, a success flag other than "1" and unparsable JSON each become a failed
 * Result with a message.
 */
package net.quatenex.szxy.nx.android.asynctask.familyGroup;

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

/****
 * 验证家庭组验证码
 */
public class CheckVerifyCodeTask extends AbstractTask {

    private String verifyCode;

    public CheckVerifyCodeTask(Context context, String verifyCode) {
        super(context);
        this.verifyCode = verifyCode;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The first Params entry must wrap a LoginedUser, which supplies both the base URL and the
        // account id.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/verifyCodeByVerifyCode.htm";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", loginedUser.getAccountId());
        map.put("verifyCode", verifyCode);
        String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());

        // StringUtils.isEmpty is true for both null and "", so either counts as "failed to connect
        // to server".
        if (StringUtils.isEmpty(respStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", respStr);
        
        try {
            JSONObject jsonObj = new JSONObject(respStr);
            // Any success value other than "1" fails with the server's own message. If "message"
            // is missing, getString throws and the catch below reports a data error instead.
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            // Success carries an empty-string payload, since only the outcome matters here.
            return new Result(true, null, "");
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
