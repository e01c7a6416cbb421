/*
 * Posts a class id to the server's class-accounts endpoint and turns the JSON reply into a Set of
 * account id strings. The class id is fixed at construction. The logged-in user comes in as the
 * first Params, and its website config supplies the base URL. Every failure path returns a Result
 * with success false and a message rather than throwing.
 */
package net.quatenex.szxy.nx.android.asynctask.account;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过班级id, 获取班级成员列表
 */
public class GetAccountIdsByClassIdTask extends AbstractTask {

    private String classId;

    public GetAccountIdsByClassIdTask(Context context, boolean showProgressDialog, String classId) {
        super(context, showProgressDialog);
        this.classId = classId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must hold a LoginedUser; an empty params array throws
        // ArrayIndexOutOfBoundsException.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> args = new HashMap<String, String>();
        args.put("classsId", classId);

        String requestResultJson = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/clazz/getClassAccountsByClassId.htm", args, "");

        // A null or empty reply is treated as a failed connection.
        if(StringUtils.isEmpty(requestResultJson)){
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(requestResultJson);

        try {
            JSONObject object = new JSONObject(requestResultJson);

            // Only the string "1" counts as success; a missing success key throws JSONException
            // and lands in the catch.
            if(!"1".equals(object.getString("success"))){
                return new Result(false, object.getString("message"));
            }

            JSONArray jsonArray = object.getJSONArray("accountIds");
            // The HashSet drops repeated ids, so ["a","b","a"] yields two entries, while an empty
            // array yields an empty set with success true.
            Set<String> accountIds = new HashSet<String>();
            for(int i = 0; i < jsonArray.length(); i++){
                String account = jsonArray.getString(i);
                accountIds.add(account);
            }

            return new Result(true, "", accountIds);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
