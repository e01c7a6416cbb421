/*
 * Posts a cancellation of the Cp user apply for one serviceId and reports the result. The
 * serviceId is fixed at construction. doHttpRequest reads the LoginedUser from params[0] and posts
 * accountId and serviceId to cancelCpUserApply.htm under getEtohUrl. It returns the server's
 * message, with the flag set only when success is "1".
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

public class CancelCpUserApplyTask extends AbstractTask {

	String serviceId;

	public CancelCpUserApplyTask(Context context, boolean showProgress, String serviceId) {
		super(context, showProgress);
		this.serviceId = serviceId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// An empty params array or a non-LoginedUser object throws here, before any request is
		// made.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("serviceId", serviceId);

		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
			+ "/feeService/cancelCpUserApply.htm", requestParams, loginedUser.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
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
