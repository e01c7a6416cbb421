/*
 * Asks the server to undo a login binding for the logged-in user's account and phone, using the
 * login type given at construction. A "success" of "1" returns a successful Result carrying the
 * reply's isLive flag. Otherwise the reply's "error" text becomes the failure message.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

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
 * @ClassName: UnbindWxTask 
 * @Description: 解除绑定
 */
public class UnbindWxTask extends AbstractTask {

	/**
	 * Set once in the constructor and sent unchanged as the loginType form field on each request.
	 */
	private String loginType;

	public UnbindWxTask(Context context, boolean needShowProgressDialog,String loginType) {
		super(context, needShowProgressDialog);
		this.loginType = loginType;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		map.put("loginType", loginType);
		map.put("phone", loginedUser.getPhone());
		String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/untyingWxLogin.htm", map, loginedUser.getAccountId());
		
		if (StringUtils.isEmpty(response)) {
			return new Result(false, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
		}
		
		Log.d("sxzy", response);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			if ("1".equals(jsonObject.getString("success"))) {//成功
				
//				{"success":"1","error":"","isLive":true}
				boolean isLive = jsonObject.getBoolean("isLive");
				
				// The boolean isLive read just above is the payload. If isLive is missing or not a
				// boolean, getBoolean throws and the data-error result is returned.
				return new Result(true, "", isLive);
			} else {

				// This endpoint reports failure under the "error" key, not the "message" key used
				// by the address-book tasks.
				return new Result(false, jsonObject.getString("error"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
		}
		return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
	}

}
