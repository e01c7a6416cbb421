/*
 * Posts the logged-in user's identity and role to a remote education service and turns the JSON
 * reply into a Result carrying the welcome-page redirect URL. The user comes from the first Params
 * entry, and the constructor's extend string is forwarded unchanged.
 */
package net.quatenex.szxy.nx.android.asynctask.hjyAction;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取欢迎页跳转地址
 */
public class GetHjyWelcomeTask extends AbstractTask {

	private String extend;

	public GetHjyWelcomeTask(Context context, String extend) {
		super(context);
		this.extend = extend;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Requires at least one Params whose object is a LoginedUser, otherwise indexing or the
		// cast fails.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("id", loginedUser.getHejyId());
		// Parent is checked first, so a user flagged as both parent and teacher sends role 3;
		// anyone neither sends role 2.
		if (loginedUser.isParent()) {
			paramsMap.put("role", "3");
		} else if (loginedUser.isTeacher()) {
			paramsMap.put("role", "1");
		} else {
			paramsMap.put("role", "2");
		}
		paramsMap.put("xxtCode", loginedUser.getRegionId());
		paramsMap.put("productId", "yxhd");
		paramsMap.put("type", "2");
		paramsMap.put("channel", "023504");
		paramsMap.put("extend", extend);

		String getStr = HttpUtils.requestURLPost("http://edu.10086.cn:9002/educloudapi/xxtapi/jump/eduproduct", paramsMap, "");
		Result result = null;
		if (StringUtils.isEmpty(getStr)) {
			result = new Result(false, "连接服务器失败");
		} else {
			// 返回内容含有accesstoken，只记录长度
			Log.d("sxzy", "response length: " + getStr.length());
			try {
				JSONObject retObj = new JSONObject(getStr);
				String returnStr = retObj.getString("ret");
				// Only ret "0" is success; otherwise msg is read, and a missing msg throws
				// JSONException, caught below.
				if ("0".equals(returnStr)) {
					String callbackUrl = retObj.getString("callbackurl");
					// Without accesstoken the URL still ends in "?accesstoken=" with an empty
					// value.
					String realUrl = callbackUrl + "?accesstoken=" + (retObj.has("accesstoken")?retObj.getString("accesstoken"):"");

					result = new Result(true, null, realUrl);
				} else {
					result = new Result(false, retObj.getString("msg"));
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing ret or callbackurl ends up here.
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}

		return result;
	}
}
