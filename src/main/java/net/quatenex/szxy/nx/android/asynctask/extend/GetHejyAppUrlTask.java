/*
 * Asks the server for the URL of one product group for the logged-in user and returns that URL
 * string as the Result payload. Two constructors differ only in setting terminalType.
 * doHttpRequest sends productId as "pgroupId" and includes "terminalType" only when it is
 * non-empty. The account id comes from the LoginedUser in params[0], which also supplies the host.
 * The reply is handled as in the other tasks: an empty body is a connection failure, "success" "1"
 * gives the url, and bad JSON gives the data-error text.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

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

/**
 * 其他栏目地址
 * 
 * 
 */
public class GetHejyAppUrlTask extends AbstractTask {

    /**
     * Set by both constructors; it is sent under the key "pgroupId", not "productId".
     */
    String productId;

    /**
     * Stays null when the three-argument constructor is used.
     */
    String terminalType;

    /**
     * @param context
     * @param showProcess
     */
    public GetHejyAppUrlTask(final Context context, final boolean showProcess, String productId) {
        super(context, showProcess);
        this.productId = productId;
    }

    /**
     * @param context
     * @param showProcess
     */
    public GetHejyAppUrlTask(final Context context, final boolean showProcess, String productId, String terminalType) {
        super(context, showProcess);
        this.productId = productId;
        this.terminalType = terminalType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // 得到已登录用户信息
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramData = new HashMap<String, String>();
        paramData.put("accountId", loginedUser.getAccountId());
        paramData.put("pgroupId", productId);
        // The field is sent only when Validators.isEmpty reports it non-empty. Otherwise the
        // request carries no terminal filter.
        if (!Validators.isEmpty(terminalType)) {
            paramData.put("terminalType", terminalType);
        }

        // 获取数据
        String message = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getHejyUrl.htm", paramData, loginedUser.getAccountId());

        if (StringUtils.isEmpty(message)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", message);

            try {
                JSONObject responseResult = new JSONObject(message);

                if ("1".equals(responseResult.getString("success"))) {

                    // On success "url" must be present, or the call fails with the data-error
                    // result.
                    String appUrl = responseResult.getString("url");

                    return new Result(true, null, appUrl);

                } else {
                    return new Result(false, responseResult.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
