/*
 * Deletes one activation application, identified by the keyId given at construction, and maps the
 * fee service's JSON reply to a Result. It posts that keyId with the signed-in user's account id.
 * The account id also fills the third argument of the request call, the place the phone takes in
 * the phone-based tasks.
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
 * 删除激活申请
 */
public class DeleteActivateTask extends AbstractTask {

	private String keyId;
	
	/**
	 * 构造
	 * @param context
	 * @param keyId
	 */
	public DeleteActivateTask(Context context, String keyId) {
		super(context);
		this.keyId=keyId;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("accountId", user.getAccountId());
		sendParams.put("keyId", keyId);
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/feeService/deleteActivateApply.htm", sendParams, user.getAccountId());
		// Null and empty replies both count as connection failure. A reply without a success key
		// throws and yields the data-error result.
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			// Both branches pass the server message through, defaulting to "" when absent.
			if(!"1".equals(status)) {
				return new Result(false, json.has("message") ? json.getString("message") : "");
			}
			return new Result(true, json.has("message") ? json.getString("message") : "");
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
