/*
 * Requests a ticket for the logged-in user and returns it as a String. It posts the user id, not
 * the account id, to the ticket endpoint under the application-wide etoh web URL rather than the
 * user's own website config, and passes the account id as the third request argument.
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
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取ticket的task
 * 
 */
public class GetTokenTask extends AbstractTask{
	public GetTokenTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("userId", user.getUserId());
		String resultStr = HttpUtils.requestURLPost(ApplicationConfigHelper.getEtohWebUrl()+"/api/createTicket.htm",
				queryParams, user.getAccountId());
		
		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		
		JSONObject json = null;
		String ticket;
		try {
			json = new JSONObject(resultStr);
			String result = json.getString("result");
			// This endpoint reports status under result and errors under errorMessage, not the
			// success and message keys the other tasks read; anything but "1" returns that error
			// text.
			if ("1".equals(result) == false) {
				return new Result(false, json.getString("errorMessage"));
			}
			ticket = json.getString("ticket");
			return new Result(true, null, ticket);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}
}
