/*
 * Posts a request to add a Cp user apply for one serviceId and reports the server's verdict. The
 * constructor fixes serviceId and an optional chargeNumber. doHttpRequest takes the LoginedUser
 * from the first Params, posts to addCpUserApply.htm under getEtohUrl, and maps the JSON reply to
 * a Result carrying the server's message.
 */
package net.quatenex.szxy.nx.android.asynctask.cp;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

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

public class AddCpUserApplyTask extends AbstractTask {

	String serviceId;
	String chargeNumber;
	public AddCpUserApplyTask(Context context, boolean showProgress, String serviceId) {
		super(context, showProgress);
		this.serviceId = serviceId;
	}
	public AddCpUserApplyTask(Context context, boolean showProgress, String serviceId,String chargeNumber) {
		super(context, showProgress);
		this.serviceId = serviceId;
		this.chargeNumber = chargeNumber;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must hold a LoginedUser; an empty array or another object type throws here,
		// before any request is made.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("serviceId", serviceId);
		// When Validators.isEmpty judges chargeNumber empty, the user's own phone is billed
		// instead.
		requestParams.put("chargeNumber",Validators.isEmpty(chargeNumber) ? loginedUser.getPhone():chargeNumber);

		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
			+ "/feeService/addCpUserApply.htm", requestParams, loginedUser.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			// The call succeeds only when success reads as "1"; a reply without success or message
			// ends in the JSONException branch.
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
