/*
 * Changes the logged-in user's nickname on the server. The new name is fixed at construction and
 * is sent, along with the account id of the LoginedUser in params[0], to the modify-name endpoint
 * under that user's configured base URL.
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
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称task
 * 
 */
public class ModifyNameTask extends AbstractTask{

	private String name;
	
	public ModifyNameTask(Context context, boolean isShowDialog, String name) {
		super(context, isShowDialog);
		this.name = name;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("accountId", user.getAccountId());
		queryParams.put("name", name);
		String resultStr = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+"/user/modifyName.htm", queryParams, user.getAccountId());

		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", resultStr);
		
		JSONObject json = null;
		try {
			json = new JSONObject(resultStr);
			String success = (json.getString("success"));
			// Failure text is read from the error key, not message as in the other tasks; on
			// success the server's message is returned through the two-argument Result.
			if ("1".equals(success) == false) {
				return new Result(false, json.getString("error"));
			}
			return new Result(true, json.getString("message"));
		
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
