/*
 * Sends a message to classes, to individual receivers or to both through the Etoh Tibetan message
 * endpoint, and returns the server's message text. doHttpRequest expects, in order, a LoginedUser,
 * a class id string, a receiver id string, the content and the SMS signature.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送藏文消息
 */
public class SendTibetanSmsTask extends AbstractTask<String> {

	public SendTibetanSmsTask(Context context, boolean isShowProgressDialog){
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		String classIdsStr = (String) params[1];
		String receiverIdsStr = (String) params[2];
		String content = (String) params[3];
		String smsSign = (String) params[4];
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("accountId", loginedUser.getAccountId());
		// Class and receiver ids are sent only when non-empty, so either may be left out; when
		// both are empty, neither key is posted.
		if(!Validators.isEmpty(classIdsStr))
			paramsMap.put("classIdsStr", classIdsStr);
		if(!Validators.isEmpty(receiverIdsStr))
			paramsMap.put("receiverIdsStr", receiverIdsStr);
		
		paramsMap.put("content", content);
		paramsMap.put("smsSign", smsSign);
		
		try {
			// An empty reply means the connection failed; otherwise success "1" returns the server
			// message as a successful Result, and any other value returns it as a failed one.
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendTibetanMessage.htm", paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(ret)) {
				return new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);

				try {
					JSONObject obj = new JSONObject(ret);
					if ("1".equals(obj.getString("success"))) {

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
