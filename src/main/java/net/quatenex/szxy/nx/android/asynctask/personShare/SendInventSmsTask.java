/*
 * Sends invitation SMS messages through the server. The LoginedUser, the phone numbers, the
 * message text and the target account ids are passed as four raw arguments in that order and
 * posted to android/inviteSxOpenSendSms.htm. The reply's success flag decides whether the Result
 * succeeds, and in both cases the Result carries the server's message.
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInventSmsTask extends AbstractTask<String> {

	public SendInventSmsTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}
	
	@Override
	protected Result<String> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		// phoneStrs and toAccountIdStr are each sent as a single string; this task does not split
		// them or count their entries.
		String phoneStrs = (String) params[1];
		String sendContent = (String) params[2];
		String toAccountIdStr = (String) params[3];
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("accountId", loginedUser.getAccountId());
		args.put("phoneStrs", phoneStrs);
		args.put("sendContent", sendContent);
		args.put("toAccountIdStr", toAccountIdStr);
		
		// The request map is built first, but nothing is posted when any of the three strings is
		// empty; the task fails at once with its own message.
		if (Validators.isEmpty(phoneStrs) || Validators.isEmpty(sendContent) || Validators.isEmpty(toAccountIdStr)) {
			return new Result<String>(false, "发送手机号或内容不能为空");
		}
		
		Result<String> result = null;
		try {
			String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/android/inviteSxOpenSendSms.htm", args, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(json);
				try {
					JSONObject _json = new JSONObject(json);
					if ("1".equals(_json.getString("success"))) {
						result = new Result<String>(true, _json.getString("message"));
					} else {
						result = new Result<String>(false, _json.getString("message"));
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
