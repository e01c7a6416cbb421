/*
 * Sends a class notice to one or more classes via a form POST and maps the JSON reply to a Result.
 * doHttpRequest reads five positional Params: the user, a class-id string, a signature, the
 * message text and a save-as-template flag. It adds a fixed platformType of "4" and posts to the
 * sendClassNotice path under the user's Etoh base URL. An empty body, a non-"1" flag, bad JSON or
 * any exception gives a failed Result.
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
 * 发班级公告
 *
 */
public class SendClassNoticeTask extends AbstractTask {

	public SendClassNoticeTask(Context context, boolean isShowProgress) {
		super(context, isShowProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		String classIds = (String)params[1].getObject();
		String smsSign = (String)params[2].getObject();
		String sendMessage = (String)params[3].getObject();
		// isSaveTemplate must be non-null, since toString is called on it outside the try.
		Boolean isSaveTemplate = (Boolean)params[4].getObject();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("classIdsStr", classIds);
		requestParams.put("smsSign", smsSign);
		requestParams.put("content", sendMessage);
		// Boolean.toString sends the text "true" or "false", for example Boolean.TRUE becomes
		// "true".
		requestParams.put("isSaveTemplateStr", isSaveTemplate.toString());
		requestParams.put("platformType", "4");
		
		Result result = null;
		try {
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/message/sendClassNotice.htm", requestParams, loginedUser.getAccountId());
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
			// This catch covers the POST call and the URL lookup. It hides the exception itself
			// and returns only a generic request-error message.
			result = new Result(false, "请求异常");
		}
		
		return result;
	}
	

}
