/*
 * Posts a change to the deletion flag of one leave record and reports the server's answer as a
 * Result. The record id and the isDel value are supplied at construction, and doHttpRequest adds
 * the account id of the LoginedUser passed as its first parameter before posting all three. A null
 * or empty reply becomes a connection failure and a success field of "1" a success. JSON errors
 * become the fixed data-error message.
 */
package net.quatenex.szxy.nx.android.asynctask.exleave;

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

public class ChangeDelTask extends AbstractTask {

    private String id;
    /**
     * Passed through as a string, so its encoding is up to the caller; nothing here checks it.
     */
    private String isDel;

    public ChangeDelTask(Context context, boolean needShowProgress, String id, String isDel) {
        super(context, needShowProgress);
        this.id = id;
        this.isDel = isDel;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("id", id);
        param.put("isDel", isDel);
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/changeExLeaveDel.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        if (StringUtils.isEmpty(returnStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", returnStr);
        try {
            JSONObject json = new JSONObject(returnStr);
            String res = json.getString("success");// 0失败，1成功

            if ("1".equals(res)) {// 成功了
                return new Result(true, json.has("message") ? json.getString("message") : "");
            } else {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
