/*
 * Asks the server for the values needed to start a leave request for the logged-in user and
 * returns them in a partly filled ExLeave. Only the account id is posted. The reply supplies a
 * student id, an approver id and name, and a charged flag, which land in leaveStuId,
 * approveUserId, approveName and charged. The first two are the same ExLeave fields that
 * AddLeaveTask posts as leaveStuUserId and appUserId.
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
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeaveParamsTask extends AbstractTask {

    public GetLeaveParamsTask(Context context, boolean needShowProgress) {
        super(context, needShowProgress);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/getChargeIdName.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        if (StringUtils.isEmpty(returnStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", returnStr);
        try {
            JSONObject json = new JSONObject(returnStr);
            String res = json.getString("success");// 0失败，1成功

            if ("1".equals(res)) {// 成功了
                // Every field is optional: a missing one becomes an empty string, or false for
                // isCharged. A success reply with nothing but the success field still yields an
                // ExLeave, with empty ids.
                String stId = json.has("studentId") ? json.getString("studentId") : "";
                String ptId = json.has("appUserId") ? json.getString("appUserId") : "";
                String ptName = json.has("appUserName") ? json.getString("appUserName") : "";
                // When present, isCharged must be readable as a boolean; other values throw
                // JSONException and give the data-error Result.
                boolean isCharged = json.has("isCharged") ? json.getBoolean("isCharged") : false;
                ExLeave exLeave = new ExLeave();
                exLeave.setLeaveStuId(stId);
                exLeave.setApproveUserId(ptId);
                exLeave.setApproveName(ptName);
                exLeave.setCharged(isCharged);
                return new Result(true, null, exLeave);
            } else {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
