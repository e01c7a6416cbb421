/*
 * Fetches the classes linked to the logged-in teacher's account and returns them as Clazz objects
 * in the order the server lists them. Only a success flag of exactly "0" counts as failure, so any
 * other value is treated as success.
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
 * 根据老师ID来获取班级
 *
 */
public class GetClassesByTeacherIdTask extends AbstractTask {

	public GetClassesByTeacherIdTask(Context context,boolean  isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The first Params must wrap the LoginedUser; its account id is both the form parameter
		// and the id passed along with the POST.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());

		String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+ "/clazz/getClassesByTeacherID.htm", paramsMap, loginedUser.getAccountId());

		Result result = null;

		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "返回信息错误");
		} else {
			try {
				JSONObject object = new JSONObject(ret);
				List<Clazz> listClasses=new ArrayList<Clazz>();
				if ("0".equals(object.getString("success"))) {
					result=new Result(false,object.getString("message"));
				} else {
					// A successful reply without objectList returns early with an empty list
					// rather than failing.
					if (!object.has("objectList")) {
						return new Result(true, null,listClasses);
					}

					JSONArray jsonArray = object.getJSONArray("objectList");
					int jsonArraySize = jsonArray.length();
					Clazz classes = null;
					JSONObject obj = null;
					for (int i = 0; i < jsonArraySize; i++) {
						classes = new Clazz();
						obj = jsonArray.getJSONObject(i);
						classes.setId(obj.getString("classId"));
						classes.setName(obj.getString("className"));
						// Only the string "1" marks a charge teacher; for example "0" or "true"
						// both give false.
						classes.setChargeTeacher("1".equals(obj.getString("isChargeTeacher")));
						listClasses.add(classes);
					}
					result = new Result(true, null,listClasses);
				}
			} catch (JSONException e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
