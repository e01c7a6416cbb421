/*
 * Submits an activation request to the fee service and turns the JSON reply into a Result. It
 * posts the signed-in user's phone together with the class, student name and ware type fixed at
 * construction. The LoginedUser must arrive as the object of the first Params.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通申请
 */
public class ActivateApplyTask extends AbstractTask {

	private String classId;
	private String studentName;
	private String wareType;
	
	/**
	 * 构造
	 * @param context
	 */
	public ActivateApplyTask(Context context, String classId, String studentName, String wareType) {
		super(context);
		this.classId = classId;
		this.studentName = studentName;
		this.wareType = wareType;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("phone", user.getPhone());
		sendParams.put("classId", classId);
		sendParams.put("studentName", studentName);
		sendParams.put("wareType", wareType);
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/feeService/activateApply.htm", sendParams, user.getPhone());
		// StringUtils.isEmpty is true for both null and "", so no reply and an empty reply both
		// give the connection-failure result.
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			// Only the exact string "1" succeeds. A missing success key throws JSONException and
			// lands in the data-error branch. In either outcome the message falls back to "" when
			// absent.
			if(!"1".equals(status)) {
				return new Result(false, json.has("message") ? json.getString("message") : "");
			}
			return new Result(true, json.has("message") ? json.getString("message") : "");
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
