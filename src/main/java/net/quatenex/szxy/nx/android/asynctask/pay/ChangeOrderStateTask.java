/*
 * Reports a payment's outcome to the server. The payment record id and result string given at
 * construction are posted to the pay/applyResult.htm endpoint, under the base URL picked by the
 * current custom edition, and the JSON reply becomes a Result. A success field of "1" yields a
 * successful Result carrying the server's message; any other value yields a failure with that
 * message.
 */
package net.quatenex.szxy.nx.android.asynctask.pay;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOrderStateTask extends AbstractTask {
	
	String essResult;
	String payInfoId;

	public ChangeOrderStateTask(Context context, boolean showProgressDialog, String payInfoId, String essResult) {
		super(context, showProgressDialog);
		this.essResult = essResult;
		this.payInfoId = payInfoId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("essResult", essResult);
		paras.put("payInfoId", payInfoId);
		// The payment record id, not the account id, is passed as the last argument of the post.
		String json = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/pay/applyResult.htm", paras, payInfoId);
		// An empty reply is treated as a connection failure before any parsing is tried.
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		
		Log.d("sxzy", json);
		try {
			JSONObject result = new JSONObject(json);
			if ("1".equals(result.getString("success"))) {
				return new Result(true, result.getString("message"));
			} else {
				return new Result(false, result.getString("message"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
        }
	}

}
