/*
 * Lists the classes of one grade in one school and turns each entry of clazzArray into a Clazz
 * with id and name. It posts the schoolId and gradeId given at construction to the class lookup
 * endpoint. Only the base URL is taken from the LoginedUser in the first Params; no phone or
 * account id is sent, and the third request argument is empty.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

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

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级
 */
public class GetClazzTask extends AbstractTask {

	private String schoolId;
	private String gradeId;
	
	/**
	 * 构造
	 * @param context
	 */
	public GetClazzTask(Context context, String schoolId, String gradeId) {
		super(context);
		this.schoolId = schoolId;
		this.gradeId = gradeId;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("schoolId", schoolId);
		sendParams.put("gradeId", gradeId);
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/sx/getClazzByGradeId.htm", sendParams, "");
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			if(!"1".equals(status)) {
				// A failure reply must contain message, or getString throws and the data-error
				// result is returned instead.
				return new Result(false, json.getString("message"));
			}
			List<Clazz> list = new ArrayList<Clazz>();
			Clazz clazz;
			JSONArray array = json.getJSONArray("clazzArray");
			JSONObject obj;
			// An empty clazzArray gives a successful Result with an empty list. A missing
			// clazzArray, or an entry lacking classId or className, gives the data-error result.
			for(int i=0;i<array.length();i++) {
				obj = array.getJSONObject(i);
				clazz = new Clazz();
				clazz.setId(obj.getString("classId"));
				clazz.setName(obj.getString("className"));
				list.add(clazz);
			}
			return new Result(true, null, list);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
