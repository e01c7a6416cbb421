/*
 * Registers a trial user under a class and returns its login details and invitation texts as an
 * EtohUser. The LoginedUser and the class id come as the first two Params entries and are posted
 * to user/registerExperienceUser.htm. A success flag of "1" yields the filled EtohUser as payload;
 * otherwise the server's message is returned as a failure.
 */
package net.quatenex.szxy.nx.android.asynctask.personShare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在指定班级下注册一个体验用户
 */
public class RegisterExperienceUserTask extends AbstractTask {

	/**
	 * The progress dialog is always off for this task, and callers have no way to turn it on.
	 */
	public RegisterExperienceUserTask(Context context) {
		super(context, false);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String classId = (String) params[1].getObject();
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("accountId", loginedUser.getAccountId());
		args.put("classId", classId);
		
		String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/registerExperienceUser.htm", args, loginedUser.getAccountId());
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		
		try {
			JSONObject result = new JSONObject(json);
			if ("1".equals(result.getString("success"))) {
				EtohUser etohUser = new EtohUser();
				// userId, username, password and inventCode are required, so a reply missing any
				// of them throws and ends as the JSON parse failure below. The two invitation
				// texts default to empty strings.
				etohUser.setUserId(result.getString("userId"));
				etohUser.setUsername(result.getString("username"));
				etohUser.setPassword(result.getString("password"));
				etohUser.setInventCode(result.getString("inventCode"));
				etohUser.setOneToOneInventText(result.has("oneToOneInventText") ? result.getString("oneToOneInventText") : "");
				etohUser.setMoreInventText(result.has("moreInventText") ? result.getString("moreInventText") : "");
				return new Result(true, "", etohUser);
			} else {
				return new Result(false, result.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new Result(false, "json解析错误");
        }
	}

}
