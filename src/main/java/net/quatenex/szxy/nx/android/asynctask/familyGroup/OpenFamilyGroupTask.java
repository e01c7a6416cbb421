/*
 * Asks the server to open a family group for the logged-in account, sending the allParentPay value
 * given to the constructor. doHttpRequest takes the user from the first Params entry and posts
 * accountId and allParentPay. It then maps the reply to a Result, which fails on an empty reply,
 * on a success value other than "1", or on unparsable JSON.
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
 * 开通家庭组任务
 */
public class OpenFamilyGroupTask extends AbstractTask {

    /**
     * Passed through as text exactly as the caller supplies it; this class neither interprets nor
     * validates it.
     */
    private String allParentPay;

    public OpenFamilyGroupTask(Context context, String allParentPay) {
        super(context);
        this.allParentPay = allParentPay;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/openGroup.htm";
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", loginedUser.getAccountId());
        map.put("allParentPay", allParentPay);
        String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());

        // A null or empty body means the request got no usable reply, so parsing is skipped.
        if (StringUtils.isEmpty(respStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", respStr);
        
        try {
            JSONObject jsonObj = new JSONObject(respStr);
            // A missing "message" on a failure reply throws, so it is reported as a data error.
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            return new Result(true, null, "");
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
