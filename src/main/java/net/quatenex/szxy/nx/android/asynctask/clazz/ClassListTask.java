/*
 * Fetches the classes available to the logged-in teacher and returns them as Clazz objects holding
 * only id and name. The request sends the account id and both charge-teacher flags, and each entry
 * of objectClassList becomes one Clazz in server order. Every failure stage becomes a failed
 * Result with a message rather than an exception: empty reply, server-side failure, bad JSON, or
 * any other error.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级列表 任务类
 */
public class ClassListTask extends AbstractTask {

	public ClassListTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		Result result = null;
		// Runs outside the try blocks, so a missing or non-LoginedUser first parameter is not
		// turned into a Result here.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("accountId", loginedUser.getAccountId());
		// String.valueOf turns each flag into "true" or "false".
		httpParams.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
		httpParams.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
		try {
			String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
					.getEtohUrl() + "/message/getClassListByTeaType.htm", httpParams, loginedUser
					.getAccountId());
			// A null or empty reply returns early with a connection failure.
			if (StringUtils.isNotEmpty(response) == false) {
				return new Result(false, "连接服务器失败");
			}
			LogUtils.debug(response);
			try {
				JSONObject obj = new JSONObject(response);
				String success = obj.getString("success");
				if ("1".equals(success)) {
					List<Clazz> classList = new ArrayList<Clazz>();
					JSONArray ay = obj.getJSONArray("objectClassList");
					JSONObject retObj = null;
					for (int i = 0; i < ay.length(); i++) {
						retObj = ay.getJSONObject(i);
						Clazz clazz = new Clazz();
						clazz.setId(retObj.getString("classId"));
						clazz.setName(retObj.getString("className"));
						classList.add(clazz);
					}
					result = new Result(true, null, classList);
				}
				else {
					// The server's own message is passed through; if message is missing, the
					// JSONException catch replaces it with a generic data error.
					result = new Result(false, obj.getString("message"));
				}
			}
			catch (JSONException e) {
				LogUtils.error(e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		catch (Exception e) {
			// Catches everything the inner JSONException handler does not, including failures of
			// the request itself, without logging the exception.
			result = new Result(false, "请求异常");
		}
		return result;
	}
}
