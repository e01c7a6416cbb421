/*
 * Fetches a single ds string from the date-judge endpoint and returns it as the payload of a
 * successful Result. It sends an empty form and takes only the base URL from the LoginedUser in
 * the first Params.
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

public class GetJudgeDateTask extends AbstractTask {

	/**
	 * 构造
	 * @param context
	 */
	public GetJudgeDateTask(Context context) {
		super(context);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/extend/getDateJudge.htm", sendParams, "");
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			if(!"1".equals(status)) {
				// A reply other than "1" must also hold message, since getString throws without it
				// and the data-error result is returned.
				return new Result(false, json.getString("message"));
			}
			// A successful reply without ds also throws and becomes the data-error result. The
			// value is passed on unparsed.
			String ds = json.getString("ds");
			return new Result(true, null, ds);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
