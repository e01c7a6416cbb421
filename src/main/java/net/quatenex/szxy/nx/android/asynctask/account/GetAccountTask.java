/*
 * Fetches the logged-in user's profile and maps it into an Account. The user arrives as the first
 * Params. Its accountId is both the posted argument and the third argument to
 * HttpUtils.requestURLPost, and its website config gives the base URL. Empty replies, server
 * errors and malformed JSON all come back as a Result with success false.
 */
package net.quatenex.szxy.nx.android.asynctask.account;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountTask extends AbstractTask{
    public GetAccountTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> args = new HashMap<String, String>();
        args.put("accountId", loginedUser.getAccountId());

        String requestResultJson = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/android/profileV2.htm", args, loginedUser.getAccountId());

        if(StringUtils.isEmpty(requestResultJson)){
            return new Result(false, "连接服务器失败");
        }

        // 返回数据含有密码, 不写入日志

        try {
            JSONObject jsonObject = new JSONObject(requestResultJson);
            // Failure here is signalled by error equal to "1", not by a success flag as in the
            // sibling tasks; a reply without an error key throws JSONException.
            if(StringUtils.equals(jsonObject.getString("error"), "1")){
                return new Result(false, jsonObject.getString("message"));
            }

            Account account = new Account();
            JSONObject accountJson = jsonObject.getJSONObject("account");
            // Every field read below is required: any missing key or a non-integer sex aborts the
            // whole mapping through JSONException.
            account.setUsername(accountJson.getString("username"));
            account.setPhone(accountJson.getString("phone"));
            account.setQq(accountJson.getString("qq"));
            account.setSex(accountJson.getInt("sex"));
            // An empty email string is replaced by the text 未知 (unknown).
            account.setEmail(Validators.isEmpty(accountJson.getString("email")) ? "未知" : accountJson.getString("email"));
            // The password is stored only after it passes through SecurityUtils.decodeBySelf, not
            // as received.
            account.setPassword(SecurityUtils.decodeBySelf(accountJson.getString("password")));

            return new Result(true, null, account);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
