/*
 * Uploads one growth-record entry to /extend/addElecGrow.htm and reports the outcome as a Result.
 * The entry comes from the first Params, and the base URL comes from the user given at
 * construction.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddElecGrowTask extends AbstractTask {

    private LoginedUser loginedUser;

    public AddElecGrowTask(Context context, LoginedUser loginedUser) {
        // Passes false as the second constructor flag, the same slot CheckAllExamTask fills from
        // its isShowProgressDialog argument.
        super(context, false);
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Result result = null;
        // params[0] must hold an ElecGrow; the entry's own accountId, not the logged-in user's, is
        // sent in the form and with the request.
        ElecGrow elecGrow = (ElecGrow) params[0].getObject();
        // 请求参数
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", elecGrow.getId());
        paramsMap.put("accountId", elecGrow.getAccountId());
        // The creation time is formatted by DateUtils to second precision, and the type is turned
        // to text by string concatenation.
        paramsMap.put("creation_time", DateUtils.date2StringBySecond(elecGrow.getCreationTime()));
        paramsMap.put("type", elecGrow.getType() + "");
        paramsMap.put("content", elecGrow.getContent());
        paramsMap.put("teacherId", elecGrow.getTeacherId());

        // No try surrounds the POST, so an exception from HttpUtils leaves this method rather than
        // becoming a failed Result.
        String jsonObject = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/addElecGrow.htm",
                paramsMap, elecGrow.getAccountId());

        // An empty or unreadable response fails; otherwise "success" 1 succeeds and any other value
        // fails with the server's "message".
        if (StringUtils.isEmpty(jsonObject)) {
            result = new Result(false, "返回信息错误");
        } else {
            try {
                JSONObject json = new JSONObject(jsonObject);
                // getString throws when "success" is missing, which lands in the catch below,
                // while optString gives an empty message when "message" is missing.
                result = new Result("1".equals(json.getString("success")), json.optString("message"));
            } catch (JSONException e) {
                result = new Result(false, "返回信息错误");
            }
        }

        return result;
    }
}
