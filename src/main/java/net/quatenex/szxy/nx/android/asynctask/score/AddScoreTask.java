/*
 * Posts an integral award of a given type for the logged-in user. Unlike the all-teacher task, it
 * identifies the user by user id, both as the userId request parameter and as the third argument
 * to requestURLPost, and sends no account id. The reply counts as a success only when its success
 * field is the string "1".
 */
package net.quatenex.szxy.nx.android.asynctask.score;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台加除分.
 */
public class AddScoreTask extends AbstractTask {

    public AddScoreTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        // The second parameter must hold an Integer; a null or other type throws before the try
        // block, so no failed Result is returned.
        int integralType = (Integer) params[1].getObject();

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("integralType", ""+integralType);
        requestParams.put("userId", loginedUser.getUserId());

        try{
            String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/addUserIntegral4Android.htm", requestParams, loginedUser.getUserId());
            // A null or empty reply is treated as a failed connection before parsing.
            if(Validators.isEmpty(jsonStr)) {
                return new Result(false, "连接服务器失败");
            }

            LogUtils.debug(jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if("1".equals(jsonObject.getString("success"))) {
                    return new Result(true, "添加成功");
                }else{
                    // Any success value other than "1" gives the fixed data-error text; the
                    // server's message is ignored.
                    return new Result(false, "服务器返回数据错误");
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        }catch (Exception e) {
            LogUtils.error(e);
            return new Result(false, "请求异常");
        }
    }
}
