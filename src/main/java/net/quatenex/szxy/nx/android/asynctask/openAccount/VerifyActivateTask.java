/*
 * Confirms an account activation by sending the SMS code the user entered together with the
 * account and key ids. doHttpRequest posts the three values to the base URL from the LoginedUser
 * in the first Params. It also passes the account id as the third argument of requestURLPost. Both
 * outcomes carry the server's message, or an empty string when the reply has none.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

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
 * 开户短信验证
 */
public class VerifyActivateTask extends AbstractTask {

    private String accountId;
    private String keyId;
    private String verify;

    /**
     * Parameter order is accountId, verify, keyId, which differs from the order the fields are
     * declared in.
     */
    public VerifyActivateTask(Context context, String accountId, String verify, String keyId) {
        super(context);
        this.accountId = accountId;
        this.verify = verify;
        this.keyId = keyId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", accountId);
        map.put("verify", verify);
        map.put("keyId", keyId);

        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/feeService/verifyActivateApply.htm", map, accountId);
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                // A missing message gives an empty text instead of the data error.
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
            // Success is reported with the message text only; no payload is attached.
            return new Result(true, json.has("message") ? json.getString("message") : "");
        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
