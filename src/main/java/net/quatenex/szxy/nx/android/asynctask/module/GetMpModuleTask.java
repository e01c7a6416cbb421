/*
 * Loads the modules available to the logged-in user, who is passed as the first task parameter, by
 * posting the account id to api/getMpModule.htm. The reply's data array becomes a map from each
 * entry's mn value to its integer id, and that map is returned as the Result data. An empty reply,
 * a success value of "0" or malformed JSON gives a failure Result instead.
 */
package net.quatenex.szxy.nx.android.asynctask.module;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载获取权限列表
 * */
public class GetMpModuleTask extends AbstractTask {
	public GetMpModuleTask(Context context, Boolean showProgressDailog) {
		super(context, showProgressDailog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String userId = loginedUser.getAccountId();
		
		String httpResult = "";
		String webSite = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", userId);
		httpResult = HttpUtils.requestURLPost(webSite
				+ "/api/getMpModule.htm", paramsMap, userId);
		Result result = null;
		if (StringUtils.isEmpty(httpResult)) {
			result = new Result(false, "连接服务器失败");
		}
		else {
			LogUtils.debug(httpResult);
			try {
                JSONObject jsonObject = new JSONObject(httpResult);
                String successStr = jsonObject.getString("success");
				// Any success value other than "0" is treated as success. A missing data key then
				// throws JSONException and ends as the server-error Result.
				if ("0".equals(successStr)) {
					result = new Result(false, "返回信息错误");
				}
				else {
					JSONArray dataArray = jsonObject.getJSONArray("data");
					Map<String, Object> listMap = new HashMap<String, Object>();
					if (dataArray != null) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject json = dataArray.getJSONObject(i);
							
							// Duplicate mn values overwrite one another. For example, entries
							// {mn:"a",id:3} then {mn:"a",id:5} leave "a" mapped to 5, and the
							// HashMap keeps no trace of the array's order.
							listMap.put(json.getString("mn"), json.getInt("id"));
						}
					}
					result = new Result(true, null, listMap);
				}
			}
			catch (JSONException e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
