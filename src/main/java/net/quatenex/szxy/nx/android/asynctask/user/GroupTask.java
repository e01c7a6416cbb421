/*
 * Fetches a teacher's group and course information and returns it as a map of two strings.
 * doHttpRequest posts the LoginedUser's account id to the endpoint under that user's configured
 * base URL. On success it copies groupsStr and subjectsStr into the map; otherwise it returns an
 * unsuccessful Result carrying the server message or a fixed error.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTask extends AbstractTask {

	public GroupTask(Context context, Boolean isShowDialog) {
		super(context, isShowDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> queryParas = new HashMap<String, String>();
		
		queryParas.put("accountId", user.getAccountId());
		String resultStr = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+"/user/getTeaGroupAndCourseInfo.htm", queryParas, user.getAccountId());
		
		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(resultStr);
		
		JSONObject json = null;
		try {
			json = new JSONObject(resultStr);
			String success = (json.getString("success"));
			if("1".equals(success) == false) {
				return new Result(false, json.getString("message"));
			} else {
				Map<String, String> data = new HashMap<String, String>();
				// Both keys are optional: a missing one maps to an empty string, so on success the
				// map holds exactly these two keys.
				data.put("groupsStr", json.has("groupsStr") ? json.getString("groupsStr") : "");
				data.put("subjectsStr", json.has("subjectsStr") ? json.getString("subjectsStr") : "");
				return new Result(true, null, data);
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
