/*
 * Sends a message to colleagues through the library's generic AbstractTask, whose doHttpRequest
 * receives raw Objects rather than Params wrappers. It casts five positional arguments into a form
 * map with a fixed platformType of "4". It posts the map to the sendColleagueMessage path under
 * the user's Etoh base URL. The JSON reply becomes a Result<String>: success only for a "1" flag,
 * and failure for an empty body, other flags, bad JSON or any exception.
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
 * 给同事发送消息
 *
 */
public class SendColleagueMessageTask extends AbstractTask<String> {

	public SendColleagueMessageTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// Arguments arrive unwrapped, in order: user, receiver-id string, signature, text,
		// save-template Boolean. A null Boolean or a wrong type throws before the try.
		LoginedUser loginedUser = (LoginedUser)params[0];
		String receiverIds = (String)params[1];
		String smsSign = (String)params[2];
		String sendMessage = (String)params[3];
		Boolean isSaveTemplate = (Boolean)params[4];
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		// The receiver ids are sent as one string under "receiverIdsStr"; this method does no
		// splitting or checking of that string.
		requestParams.put("receiverIdsStr", receiverIds);
		requestParams.put("smsSign", smsSign);
		requestParams.put("content", sendMessage);
		requestParams.put("isSaveTemplateStr", isSaveTemplate.toString());
		requestParams.put("platformType", "4");
		
		Result<String> result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/sendColleagueMessage.htm", requestParams, loginedUser.getAccountId());
			if(StringUtils.isEmpty(jsonStr)){
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String success = jsonObject.getString("success");
					// Both outcomes put the server's "message" into the Result's string slot. If
					// that key is absent, getString throws and the JSON catch below turns it into
					// a data-error failure.
					if("1".equals(success)){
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
