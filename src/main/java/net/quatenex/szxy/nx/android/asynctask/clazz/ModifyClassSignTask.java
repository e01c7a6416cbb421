/*
 * Changes one student's sign-in status in a class on the server and returns the class's updated
 * counts of normal, leave and absent students. The logged-in user supplies the URL base and the
 * requester id, which is separate from the target student's accountId sent in the form.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级签到
 */
public class ModifyClassSignTask extends MAbstractTask<Map<String, String>> {

	public ModifyClassSignTask(Context context) {
		super(context);
	}

	@Override
	protected Result<Map<String, String>> onHttpRequest(Object... params) {
		// Arguments must be status, logged-in user, class id and student account id in that order;
		// a null status fails on unboxing, and these casts sit outside the try, so bad arguments
		// throw.
		int status = (Integer) params[0];
		LoginedUser loginedUser = (LoginedUser) params[1];
		String classId = (String) params[2];
		String accountId = (String) params[3];

		Result<Map<String, String>> result = null;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("status", status + "");
		paramsMap.put("accountId", accountId);
		paramsMap.put("classId", classId);
		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/modifyStatusByAccountId.htm", paramsMap,
					loginedUser.getAccountId());

			if (Validators.isEmpty(ret)) {
				result = new Result<Map<String, String>>(false, "连接服务器失败");
			} else {
				LogUtils.debug(ret);
				try {
					JSONObject obj = new JSONObject(ret);
					// Only "0" is treated as failure; any other flag value goes on to read the
					// counts object.
					if ("0".equals(obj.getString("success"))) {
						result = new Result<Map<String, String>>(false, obj.getString("message"));
					} else {
						// Counts stay as the server's strings under the same keys, e.g. object
						// {normalNum:"30",leaveNum:"2",absentNum:"1"} gives a map of those three
						// pairs; a missing object or key fails the whole parse.
						Map<String, String> numMap = new HashMap<String, String>();
						JSONObject object = obj.getJSONObject("object");
						String normalNum = object.getString("normalNum");
						String leaveNum = object.getString("leaveNum");
						String absentNum = object.getString("absentNum");
						numMap.put("normalNum", normalNum);
						numMap.put("leaveNum", leaveNum);
						numMap.put("absentNum", absentNum);
						result = new Result<Map<String, String>>(true, null, numMap);
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<Map<String, String>>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Map<String, String>>(false, "请求异常");
		}
		return result;
	}
}
