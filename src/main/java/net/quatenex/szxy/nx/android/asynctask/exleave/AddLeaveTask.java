/*
 * Submits a new leave request to the server: the ExLeave given to the constructor supplies the
 * form values, and doHttpRequest, which takes the logged-in user from its first parameter, posts
 * them and turns the JSON reply into a Result. A reply whose success field is "1" yields a
 * successful Result carrying the server's message. Any other value yields a failed one, and an
 * empty reply or unparseable JSON yields a fixed failure text.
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

/**
 * 添加请假
 */
public class AddLeaveTask extends AbstractTask {

    /**
     * Leave whose fields become the POST parameters; it is read only inside doHttpRequest, so it
     * must be non-null and filled in before the request runs.
     */
    ExLeave exLeave;

    public AddLeaveTask(ExLeave exLeave, Context context, boolean needShowProgress) {
        super(context, needShowProgress);
        this.exLeave = exLeave;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must carry a LoginedUser; a missing parameter or another object type throws
        // instead of returning a failed Result.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("classId", exLeave.getClassId());
        param.put("reasonText", exLeave.getReasonText());
        param.put("leaveStuUserId", exLeave.getLeaveStuId());
        param.put("leaveUserId", exLeave.getLeaveUserId());
        param.put("appUserId", exLeave.getApproveUserId());
        param.put("startTime", exLeave.getStartTimeStr());
        param.put("endTime", exLeave.getEndTimeStr());
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/addExLeave.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        // A null or empty reply is reported as a connection failure (连接服务器失败) before any parsing
        // is tried.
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
