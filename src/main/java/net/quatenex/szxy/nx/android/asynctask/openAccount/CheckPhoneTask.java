/*
 * Asks the fee service whether the signed-in user's phone may go through the activation flow and
 * reduces the JSON reply to a pass or fail Result. It posts only that phone, read from the
 * LoginedUser in the first Params object.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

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
 * 判断能否进行开通操作
 */
public class CheckPhoneTask extends AbstractTask {

	/**
	 * 构造
	 * @param context
	 */
	public CheckPhoneTask(Context context) {
		super(context);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("phone", user.getPhone());
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/feeService/checkPhone.htm", sendParams, user.getPhone());
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			// Any success value other than "1" fails, carrying the server message, or "" when none
			// is sent.
			if(!"1".equals(status)) {
				return new Result(false, json.has("message") ? json.getString("message") : "");
			}
			// Success ignores any message in the reply and returns "" as the third argument.
			return new Result(true, null, "");//没有message提示
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
