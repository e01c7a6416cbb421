/*
 * Asks the server which Cp orders exist for the logged-in user's phone number. doHttpRequest posts
 * only the phone to getHasOrderCpIdsByPhone.htm under getEtohUrl. On success it returns the
 * otherUserOrder string as the Result's payload, with no message.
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

public class GetHasOrderCpIdsTask extends AbstractTask {

	public GetHasOrderCpIdsTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("phone", loginedUser.getPhone());

		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
			+ "/feeService/getHasOrderCpIdsByPhone.htm", requestParams, loginedUser.getPhone());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				// Failure text is read from the error key rather than message; if error is absent,
				// getString throws into the catch.
				return new Result(false, jsonObject.getString("error"));
			} else {
				// This defaults to "" so that a reply without otherUserOrder still succeeds, with
				// an empty payload.
				String otherUserOrder = "";
				if (jsonObject.has("otherUserOrder")) {
					otherUserOrder = jsonObject.getString("otherUserOrder");
				}
				return new Result(true, null, otherUserOrder);
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
