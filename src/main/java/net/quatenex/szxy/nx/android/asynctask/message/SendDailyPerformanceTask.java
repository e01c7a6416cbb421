/*
 * Sends a daily-performance message to receivers and reports the outcome as a Result<String>.
 * doHttpRequest follows the library AbstractTask contract of raw Object arguments. It casts five
 * of them and adds platformType "4". It posts the form to the sendDailyPerformance path under the
 * user's Etoh base URL, then reads the JSON reply. The request succeeds only when "success" equals
 * "1"; every other path, including exceptions during the POST, yields a failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *日常表现发送
 *
 */
public class SendDailyPerformanceTask extends AbstractTask<String> {

	public SendDailyPerformanceTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// Argument order matches SendColleagueMessageTask: user, receiver ids, signature, text,
		// save-template flag. These casts happen outside the try.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String receiverIds = (String)params[1];
		String smsSign = (String)params[2];
		String sendMessage = (String)params[3];
		Boolean isSaveTemplate = (Boolean)params[4];
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("receiverIdsStr", receiverIds);
		requestParams.put("smsSign", smsSign);
		requestParams.put("content", sendMessage);
		requestParams.put("isSaveTemplateStr", isSaveTemplate.toString());
		// platformType is always the literal "4" here, whatever the caller passes.
		requestParams.put("platformType", "4");
		
		Result<String> result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/sendDailyPerformance.htm", requestParams, loginedUser.getAccountId());
			if(StringUtils.isEmpty(jsonStr)){
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String success = jsonObject.getString("success");
					if("1".equals(success)){
						// Example: {"success":"1","message":"sent"} returns Result(true, "sent"),
						// while {"success":"2","message":"x"} returns Result(false, "x").
						result = new Result<String>(true, jsonObject.getString("message"));
					} else {
						result = new Result<String>(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<String>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result<String>(false, "请求异常");
		}
		
		return result;
	}

}
