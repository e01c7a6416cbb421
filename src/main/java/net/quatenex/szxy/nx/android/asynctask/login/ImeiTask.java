/*
 * Reports a logged-in user's IMEI, with the account and user ids, to the etoh saveImeiExtract
 * endpoint. It uses the framework's generic AbstractTask<Object> and Result<Object> instead of the
 * app's Params-based types. Success is true only when the reply's success field equals "1", and no
 * server message is passed back.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报IMEI
 */
public class ImeiTask extends AbstractTask<Object> {
    public ImeiTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        Result<Object> result;
        // The cast sits outside the try, so a non-LoginedUser argument throws out of this method.
        // A null WebsiteConfig fails inside the try and yields the 请求异常 result.
        LoginedUser lUser = (LoginedUser) params[0];
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("accountId", lUser.getAccountId());
        parmas.put("userId", lUser.getUserId());
        parmas.put("imei", lUser.getImei());

        try {
            String response = HttpUtils.requestURLPost(lUser.getWebsiteConfig().getEtohUrl() + "/imei/saveImeiExtract.htm", parmas, lUser
                    .getAccountId());

            if (Validators.isEmpty(response)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                LogUtils.debug(response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.getString("success");
                    // Any success value other than "1" gives a failed result with a null message,
                    // unlike the other tasks, which forward the server message.
                    result = new Result<Object>("1".equals(status), null);
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }
}
