/*
 * Posts a homework reply and converts the server's JSON answer into a Result. doHttpRequest
 * unpacks four positional Params into a form map. Alongside the user's fields it adds a fixed
 * platformType of "4". It posts everything to the replyHomework path under the user's Etoh base
 * URL and returns success only when the response flag is exactly "1". Empty replies, malformed
 * JSON and thrown exceptions each become a failed Result.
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
 * 作业回复
 *
 */
public class ReplyHomeworkTask extends AbstractTask {

	public ReplyHomeworkTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Params order: user, message id, reply text, signature. A short array or a wrong type
		// fails here, before the try, and so propagates as an exception.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String messageId = (String)params[1].getObject();
		String replyMessage = (String)params[2].getObject();
		String smsSign = (String)params[3].getObject();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		// The signature is sent as "title". Insertion order in the HashMap has no effect on the
		// request.
		requestParams.put("title", smsSign);
		requestParams.put("content", replyMessage);
		requestParams.put("messageId", messageId);
		requestParams.put("platformType", "4");
		
		Result result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/replyHomework.htm", requestParams, loginedUser.getAccountId());
			
			if(StringUtils.isEmpty(jsonStr)){
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String success = jsonObject.getString("success");
					if("1".equals(success)){
						result = new Result(true, jsonObject.getString("message"));
					} else {
						// Any flag other than "1", including a missing-but-present mismatch like
						// "0", yields a failure that carries the server's own message text.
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
