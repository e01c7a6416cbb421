/*
 * Asks the server for the state of a payment record. The payment record id, the account id of the
 * logged-in user (the first Params entry) and an optional oldWareId are posted to
 * pay/queryOrder.htm. A success flag of "1" maps to a successful Result and any other value to a
 * failure; both carry the server's message text.
 */
package net.quatenex.szxy.nx.android.asynctask.pay;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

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

public class QueryOrderTask extends AbstractTask {
	
	String payInfoId;
	String oldWareId;

	public QueryOrderTask(Context context, boolean showProgressDialog, String payInfoId, String oldWareId) {
		super(context, showProgressDialog);
		this.payInfoId = payInfoId;
		this.oldWareId = oldWareId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("payInfoId", payInfoId);
		paras.put("accountId", user.getAccountId());
		// Left out of the request when empty, the same way GetPreOrderTask sends it.
		if(!Validators.isEmpty(oldWareId)){
			paras.put("oldWareId", oldWareId);
		}
		// As in ChangeOrderStateTask, the payment record id is the last argument of the post
		// rather than the account id.
		String json = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/pay/queryOrder.htm", paras, payInfoId);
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
