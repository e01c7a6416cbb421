/*
 * Fetches a single "extend" string for the logged-in account and returns it as the Result payload.
 * The constructor forwards the progress-dialog flag to AbstractTask. doHttpRequest reads the user
 * from the first Params entry and posts accountId. Only an empty reply, a success value other than
 * "1", or bad JSON gives a failure.
 */
package net.quatenex.szxy.nx.android.asynctask.hjyAction;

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

public class GetHejyExtendTask extends AbstractTask{

	public GetHejyExtendTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getHejyExtend.htm";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());
		// Both null and "" count as failing to reach the server.
		if(StringUtils.isEmpty(respStr)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", respStr);
		
		try {
			JSONObject jsonObj = new JSONObject(respStr);
			if(!"1".equals(jsonObj.getString("success"))) {
				return new Result(false, jsonObj.getString("message"));
			}
			// The success reply must contain "extend". Without it, getString throws and the call
			// ends as a data error.
			String extend = jsonObj.getString("extend");
			return new Result(true, null, extend);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
