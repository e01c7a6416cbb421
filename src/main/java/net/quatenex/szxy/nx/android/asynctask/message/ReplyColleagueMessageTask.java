/*
 * Posts a reply to a colleague message and turns the server's JSON answer into a Result.
 * doHttpRequest reads four positional Params and builds a form map. It posts the map to the user's
 * Etoh base URL plus the reply path, passing the account id as well. An empty body, a success flag
 * other than "1", unparsable JSON or any thrown exception each become a failed Result with a fixed
 * or server-supplied message.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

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

/**
 * 同事消息回复
 *
 */
public class ReplyColleagueMessageTask extends AbstractTask {

	public ReplyColleagueMessageTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Params must hold at least four entries in this order: logged-in user, message id, reply
		// text, signature. These casts run before the try, so a short array or a wrong type throws
		// instead of giving a failed Result.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		String messageId = (String)params[1].getObject();
		String replyMessage = (String)params[2].getObject();
		String smsSign = (String)params[3].getObject();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("messageId", messageId);
		requestParams.put("content", replyMessage);
        // The signature goes to the server under the key "title".
        requestParams.put("title", smsSign);
		
		Result result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/replyColleagueMessage.htm", requestParams, loginedUser.getAccountId());
			
			if(StringUtils.isEmpty(jsonStr)){
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String success = jsonObject.getString("success");
					// Only the exact string "1" counts as success. For example,
					// {"success":"1","message":"ok"} gives Result(true, "ok"); any other flag
					// gives a failure carrying the server's message.
					if("1".equals(success)){
						result = new Result(true, jsonObject.getString("message"));
					} else {
						result = new Result(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
