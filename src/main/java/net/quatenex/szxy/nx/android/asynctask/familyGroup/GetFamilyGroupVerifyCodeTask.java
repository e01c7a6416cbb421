/*
 * Asks the server to send a family-group verification code for the logged-in account and returns
 * that code as the Result payload. The user comes from the first Params entry, and accountId is
 * the only posted field. The reply is checked for emptiness first, then for a success value of
 * "1", and only then is the code read.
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
 * 获取家庭组验证码
 */
public class GetFamilyGroupVerifyCodeTask extends AbstractTask {

    public GetFamilyGroupVerifyCodeTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/sendFamilyGroupCode.htm";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", loginedUser.getAccountId());
        String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());

        // A null or empty reply is treated as a connection failure before any JSON parsing is
        // tried.
        if (StringUtils.isEmpty(respStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", respStr);
        
        try {
            JSONObject jsonObj = new JSONObject(respStr);
            // If the "success" key is absent, getString throws, so the reply is reported as bad
            // data rather than as a server refusal.
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            // A success reply without "verifyCode" throws JSONException and becomes a data-error
            // failure, never a success with no code.
            String verifyCode = jsonObj.getString("verifyCode");
            return new Result(true, null, verifyCode);
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
