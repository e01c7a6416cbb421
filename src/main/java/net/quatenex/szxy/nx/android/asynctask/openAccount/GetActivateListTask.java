/*
 * Loads the signed-in user's activation applications from the fee service and converts each entry
 * of the reply's list array into an Activate. The account id goes both in the form and as the
 * third request argument, and logging goes through LogUtils. Each field is copied only when
 * present, so an incomplete entry does not drop the list.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Activate;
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
 * 激活列表
 */
public class GetActivateListTask extends AbstractTask {

	/**
	 * isExceptProgress is handed straight to the two-argument AbstractTask constructor.
	 */
	public GetActivateListTask(Context context, boolean isExceptProgress) {
		super(context, isExceptProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("accountId", user.getAccountId());
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/feeService/getActivateList.htm", sendParams, user.getAccountId());
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			// Only "0" is treated as failure, and it always maps to the data-error text. Any other
			// success value, such as "1" or "2", goes on to parse the list.
			if("0".equals(status)) {
				return new Result(false, "服务器返回数据错误");
			}
			List<Activate> list = new ArrayList<Activate>();
			Activate activate;
			JSONArray array = json.getJSONArray("list");
			JSONObject obj;
			if(array!=null) {
				for(int i=0;i<array.length();i++) {
					obj = array.getJSONObject(i);
					activate = new Activate();
					// Missing keys become "", so an entry {"studentName":"A"} yields an Activate
					// with studentName "A" and every other field empty.
					activate.setAccountId(obj.has("accountId") ? obj.getString("accountId") : "");
					activate.setStudentName(obj.has("studentName") ? obj.getString("studentName") : "");
					activate.setSumbitTime(obj.has("submitTime") ? obj.getString("submitTime") : "");
					activate.setState(obj.has("state") ? obj.getString("state") : "");
					// The server key read here is clazzId, while the setter is setClassId.
					activate.setClassId(obj.has("clazzId") ? obj.getString("clazzId") : "");
					activate.setClassName(obj.has("className") ? obj.getString("className") : "");
					activate.setGradeName(obj.has("gradeName") ? obj.getString("gradeName") : "");
					activate.setKeyId(obj.has("keyId") ? obj.getString("keyId") : "");
					list.add(activate);
				}
			}
			return new Result(true, null, list);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
