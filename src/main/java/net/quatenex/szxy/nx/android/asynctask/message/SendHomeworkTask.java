/*
 * Sends a homework message to one class through the Etoh message endpoint and returns the server's
 * message text. doHttpRequest expects six parameters in order: LoginedUser, subject id, class id,
 * SMS signature, a Boolean for saving a personal template, and the content.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送作业
 */
public class SendHomeworkTask extends AbstractTask<String> {

	public SendHomeworkTask(Context context, boolean isShowProgressDialog){
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// A short parameter array or a parameter of the wrong type throws here, outside the try,
		// so it is not turned into a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String subjectId = (String) params[1];
		String classId = (String) params[2];
		String smsSign = (String) params[3];
		Boolean isSavePersonalTemplate = (Boolean) params[4];
		String content = (String) params[5];
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("subjectId", subjectId);
		paramsMap.put("classId", classId);
		paramsMap.put("smsSign", smsSign);
		// isSavePersonalTemplate must not be null, because toString is called on it before the
		// try.
		paramsMap.put("isSavePersonalTemplate", isSavePersonalTemplate.toString());
		paramsMap.put("content", content);
		
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendHomework.htm", paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(ret)) {
				return new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);

				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {

						// On success the server's message goes in the Result's second argument,
						// the same slot that carries the error text on failure.
						return new Result<String>(true, obj.getString("message"));
					} else {
						return new Result<String>(false, obj.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					return new Result<String>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			return new Result<String>(false, "请求异常");
		}
	}
}
