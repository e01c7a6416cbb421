/*
 * Sends a reply to a daily-performance message as a form POST and maps the JSON response to a
 * Result. doHttpRequest takes four positional Params and sends them with the account id to the
 * user's Etoh base URL plus the replyDailyPerformance path. A null or empty body, a non-"1"
 * success flag, malformed JSON and any other exception each produce a failed Result.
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
 * 日常表现回复
 */
public class ReplyDailyPerformanceTask extends AbstractTask {

	public ReplyDailyPerformanceTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The expected order is user, message id, reply text, signature. The casts and
		// getAccountId sit outside the try, so bad input here is thrown rather than reported in a
		// Result.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		String messageId = (String)params[1].getObject();
		String replyMessage = (String)params[2].getObject();
		String smsSign = (String)params[3].getObject();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("messageId", messageId);
		requestParams.put("content", replyMessage);
        requestParams.put("title", smsSign);
		
		Result result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/replyDailyPerformance.htm", requestParams, loginedUser.getAccountId());
			
			// StringUtils.isEmpty is true for both null and "", so either one is reported as a
			// failed server connection.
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
