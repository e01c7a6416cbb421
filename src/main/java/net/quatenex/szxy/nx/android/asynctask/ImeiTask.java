/*
 * Sends the logged-in user's IMEI, with the account and user ids, to the site's Etoh address and
 * reduces the JSON reply to a plain success or failure Result. Unlike the tasks built on the
 * package's own AbstractTask, it extends the generic framework AbstractTask. Its first argument is
 * therefore the LoginedUser itself rather than a Params wrapper.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeiTask extends AbstractTask<Object> {

    public ImeiTask(Context context, boolean isShowProgressDialog){
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... paramss) {
        LoginedUser loginedUser = (LoginedUser) paramss[0];

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        params.put("userId", loginedUser.getUserId());
        params.put("imei", loginedUser.getImei());

        Result<Object> result = null;
        try {
            // The base URL comes from the user's website config. Any exception raised while
            // building the URL or posting, such as one from a missing config, falls to the outer
            // catch and yields the generic request-error result.
            String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/imei/saveImeiExtract.htm", params,
                    loginedUser.getAccountId());

            if (Validators.isEmpty(json)) {
                result = new Result<Object>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(json);

                try {
                    JSONObject obj = new JSONObject(json);

                    // Only the string "1" under "success" counts as success. Any other value gives
                    // a failure whose message is null, so callers get no server text to show.
                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<Object>(true, null);
                    }
                    else {
                        result = new Result<Object>(false, null);
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }

}
