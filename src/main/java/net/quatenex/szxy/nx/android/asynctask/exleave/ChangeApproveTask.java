/*
 * Sends an approval decision for one leave record, identified by id, to the server and maps the
 * JSON reply to a Result. Both values are fixed at construction and posted unchanged with the
 * account id of the LoginedUser that doHttpRequest reads from its first parameter. Success is
 * signalled only by a success field equal to "1", and the server's message (or an empty string
 * when absent) is passed through either way. A missing success field or malformed JSON becomes the
 * fixed failure text 服务器返回数据错误.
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

public class ChangeApproveTask extends AbstractTask {

    private String id;
    /**
     * Sent verbatim as the approveResult form field; no range or format check is done here.
     */
    private String approveResult;

    public ChangeApproveTask(Context context, boolean needShowProgress, String id,
            String approveResult) {
        super(context, needShowProgress);
        this.id = id;
        this.approveResult = approveResult;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("id", id);
        param.put("approveResult", approveResult);
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/changeApproveResult.htm";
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
