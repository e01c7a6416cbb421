/*
 * Asks the server to add a member, given by name, relationship and phone, to the logged-in
 * account's family group. The three values are taken in the constructor and posted with the
 * account id when doHttpRequest runs with a LoginedUser in the first Params entry. The JSON reply
 * is reduced to a Result: it fails on an empty reply, on a success value other than "1", or on
 * malformed JSON.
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
 * 开通家庭组成员
 */
public class InviteGroupMemberTask extends AbstractTask {

    /**
     * Kept as given and sent unchanged. Nothing here checks for null or empty values before
     * posting.
     */
    private String memberName;
    private String relationship;
    private String memberPhone;

    public InviteGroupMemberTask(Context context, String memberName, String relationship, String memberPhone) {
        super(context);
        this.memberName = memberName;
        this.relationship = relationship;
        this.memberPhone = memberPhone;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/openGroupMember.htm";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", loginedUser.getAccountId());
        map.put("name", memberName);
        map.put("phone", memberPhone);
        // The relationship goes out under the key "relation", so the wire key differs from the
        // field name.
        map.put("relation", relationship);
        String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());

        if (StringUtils.isEmpty(respStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", respStr);
        
        try {
            JSONObject jsonObj = new JSONObject(respStr);
            // Only the string "1" counts as success. Any other value returns the server's message
            // as the failure text.
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            // On success the payload is an empty string; callers rely on the flag alone.
            return new Result(true, null, "");
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
