/*
 * Lists the grades of the school given at construction, turning each entry of the grades array
 * into a Grade with id, name and section. It posts schoolId to the grade lookup endpoint. The
 * LoginedUser in the first Params supplies only the base URL, and the third request argument is
 * empty.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取年级
 */
public class GetGradeTask extends AbstractTask {

	private String schoolId;
	
	/**
	 * 构造
	 * @param context
	 * @param schoolId
	 */
	public GetGradeTask(Context context, String schoolId) {
		super(context);
		this.schoolId = schoolId;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("schoolId", schoolId);
		String body = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/sx/getGradesBySchoolId.htm", sendParams, "");
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			if(!"1".equals(status)) {
				// Failure needs a message key; without it getString throws and the data-error
				// result is returned.
				return new Result(false, json.getString("message"));
			}
			List<Grade> list = new ArrayList<Grade>();
			Grade grade;
			JSONArray array = json.getJSONArray("grades");
			JSONObject obj;
			for(int i=0;i<array.length();i++) {
				obj = array.getJSONObject(i);
				grade = new Grade();
				grade.setId(obj.getString("gradeId"));
				grade.setName(obj.getString("gradeName"));
				// section is optional and falls back to "2", so an entry
				// {"gradeId":"g1","gradeName":"n"} yields a Grade with section "2". gradeId and
				// gradeName are required, and a missing one fails the whole list.
				grade.setSection(obj.has("section") ? obj.getString("section") : "2");
				list.add(grade);
			}
			return new Result(true, null, list);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
