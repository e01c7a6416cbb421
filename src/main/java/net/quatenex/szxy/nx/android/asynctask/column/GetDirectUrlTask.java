/*
 * Asks the server for a redirect URL and returns it as the String payload of a successful Result,
 * or an error Result when the reply is empty, not flagged "1", or not parseable.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDirectUrlTask extends MAbstractTask0 {
	public GetDirectUrlTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		Result result = null;
		Map<String, String> paramMap = new HashMap<String, String>();
		// params[0] is read only in the logged-in edition, so calls in the other edition need not
		// supply a LoginedUser.
		if(ApplicationConfigHelper.isLoginedEdition(context)){
			LoginedUser loginedUser = (LoginedUser) params[0].getObject();
			paramMap.put("accountId", loginedUser.getAccountId());
		}
		// The same fixed code is sent on every call, whatever the user.
		paramMap.put("xxtCode", "640000");
		String res = HttpUtils.requestURLPost(new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()).getEtohUrl() + "/api/getDirectUrl.htm", paramMap, null);
		if (StringUtils.isEmpty(res)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", res);
			try {
				JSONObject object = new JSONObject(res);
				if (!"1".equals(object.getString("success"))) {
					result = new Result(false, object.getString("message"));
				} else {
					// A success reply without "url" throws JSONException and ends as the
					// data-error result below.
					String directUrl = object.getString("url");
					result = new Result(true, null, directUrl);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}

		return result;
	}
}
