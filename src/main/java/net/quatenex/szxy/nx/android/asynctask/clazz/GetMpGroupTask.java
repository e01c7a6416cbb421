/*
 * Fetches one message group, whose id is the value LoginedUser.getExtend returns, and maps the
 * reply into a MsgGroup. The id on the result comes from the request, not from the reply. Name,
 * member hash, type and isMuzzled are all required reply fields. An empty reply or a server
 * failure becomes a failed Result, and so does malformed JSON.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMpGroupTask extends AbstractTask {

    public GetMpGroupTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> httpParams = new HashMap<String, String>();
        String accountId = loginedUser.getAccountId();
        // The group id is whatever getExtend holds; it is sent as-is and also becomes the MsgGroup
        // id.
        String groupId = loginedUser.getExtend();
        httpParams.put("accountId", accountId);
        httpParams.put("groupId", groupId);
        // The request runs outside any try block, so exceptions it raises propagate to the caller.
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/group/getMpGroupById.htm", httpParams, accountId);
        if (StringUtils.isNotEmpty(response) == false) {
            return new Result(false, "连接服务器失败");
        }
        // Logs the raw reply under a fixed tag through android.util.Log directly, not LogUtils.
        Log.d("sxzy", response);
        try {
            JSONObject obj = new JSONObject(response);
            String success = obj.getString("success");
            if ("1".equals(success)) {
                MsgGroup mpGroup = new MsgGroup();
                // The id is set from the request value because the reply is not read for one.
                mpGroup.setId(groupId);
                mpGroup.setName(obj.getString("name"));
                mpGroup.setMemberHash(obj.getString("memberhash"));
                // type and isMuzzled must be integers in the reply, or the call fails through the
                // JSONException catch.
                mpGroup.setType(obj.getInt("type"));
                mpGroup.setIsMuzzled(obj.getInt("isMuzzled"));
                return new Result(true, null, mpGroup);
            }
            else {
                return new Result(false, obj.getString("message"));
            }
        }
        catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception escapes the method.
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
