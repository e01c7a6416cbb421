/*
 * Requests a login verification code by username rather than by phone, and on success returns the
 * code that the server sends back in its reply. The username is fixed at construction. The
 * LoginedUser in the first Params supplies only the base URL, and the third request argument is
 * left empty.
 */
package net.quatenex.szxy.nx.android.asynctask.yzm;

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

/**
 * 获取登录时的验证码
 * 
 */
public class GetLoginYzmTask extends AbstractTask {

	/**
	 * Set once in the constructor and sent as the only form field.
	 */
	private String username;

	public GetLoginYzmTask(Context context, String username) {
		super(context);
		this.username = username;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", username);
		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
				+ "/api/sendPhoneVerifyCode.htm", param, "");
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!"1".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			}
			// A success reply without a verifyCode key throws here and ends in the generic
			// data-error Result.
			String verifyCode = jsonObject.getString("verifyCode");
			return new Result(true, null, verifyCode);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
		}
		return new Result(false, "服务器返回数据错误");
	}
}
