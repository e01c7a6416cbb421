/*
 * Posts a request to add a TY Cp apply for one serviceId under the logged-in account and reports
 * the outcome. doHttpRequest reads the LoginedUser from the first Params and posts accountId and
 * serviceId to addCpTYApply.htm under getEtohUrl. It returns a Result whose flag and message come
 * from the JSON reply.
 */
package net.quatenex.szxy.nx.android.asynctask.cp;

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

public class AddTYCpApplyTask extends AbstractTask {

	String serviceId;

	public AddTYCpApplyTask(Context context, boolean showProgress, String serviceId) {
		super(context, showProgress);
		this.serviceId = serviceId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("serviceId", serviceId);
		
		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
			+ "/feeService/addCpTYApply.htm", requestParams, loginedUser.getAccountId());
		// StringUtils.isEmpty catches both a null and an empty reply, and either is reported as a
		// connection failure.
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			// Any success value other than "1" fails, but the server's message is still passed
			// through.
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				return new Result(true, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
