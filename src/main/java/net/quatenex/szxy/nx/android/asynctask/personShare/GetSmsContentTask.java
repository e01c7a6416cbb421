/*
 * Fetches the invitation SMS text for the logged-in user from the api/getClientInvite.htm
 * endpoint. Unlike the Params-based tasks, it extends the bigapple AbstractTask and reads raw
 * arguments: the LoginedUser first and a type string second. The region sent is cut down to a
 * shorter code, and the reply's content string becomes the Result's payload.
 */
package net.quatenex.szxy.nx.android.asynctask.personShare;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsContentTask extends AbstractTask<Object>{

	public GetSmsContentTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}
	
	@Override
	protected Result<Object> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("accountId", loginedUser.getAccountId());
		// A region id of at least five characters keeps its first four and gets "00" appended, so
		// "123456" becomes "123400". Shorter or empty ids, such as "1234", fall back to the fixed
		// default code.
		if(!Validators.isEmpty(loginedUser.getRegionId()) && loginedUser.getRegionId().length() >= 5){
			args.put("regionId", loginedUser.getRegionId().substring(0, 4) + "00");
		}else{
			args.put("regionId", "140100");
		}
		args.put("type", (String) params[1]);
		
		Result<Object> result = null;
		try {
			String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getClientInvite.htm", args, loginedUser.getAccountId());
			if (Validators.isEmpty(json)) {
				result = new Result<Object>(false, "连接服务器失败");
			} else {
				LogUtils.debug(json);
				try {
					JSONObject _json = new JSONObject(json);
					if ("1".equals(_json.getString("success"))) {
						// A successful reply without content still succeeds, with an empty string
						// as the payload.
						String content = _json.has("content")?_json.getString("content"):"";
						result = new Result<Object>(true, "", content);
					} else {
						result = new Result<Object>(false, _json.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<Object>(false, "服务器返回数据错误");
		        }
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Object>(false, "请求异常");
		}
		return result;
	}

}
