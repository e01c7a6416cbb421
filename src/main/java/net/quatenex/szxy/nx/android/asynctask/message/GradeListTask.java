package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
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
 * 发送班级通知时，查询教师可用的年级列表（每个年级带它的班级）
 */
public class GradeListTask extends AbstractTask {

	public GradeListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] wraps the LoginedUser in its object.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
		paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
					+ "/message/getGradeList3.htm", paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(ret)) {
				return new Result(false, "连接服务器失败");
			}
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					List<Grade> gradeList = new ArrayList<Grade>();
					JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
					for (int i = 0; i < objectGradeList.length(); i++) {
						JSONObject objectGrade = objectGradeList.getJSONObject(i);
						Grade grade = new Grade();
						grade.setId(objectGrade.getString("gradeId"));
						grade.setName(objectGrade.getString("gradeName"));

						List<Clazz> classList = new ArrayList<Clazz>();
						JSONArray objectClassList = objectGrade.getJSONArray("objectClassList");
						for (int j = 0; j < objectClassList.length(); j++) {
							JSONObject objectClass = objectClassList.getJSONObject(j);
							Clazz clazz = new Clazz();
							clazz.setId(objectClass.getString("classId"));
							clazz.setName(objectClass.getString("className"));
							classList.add(clazz);
						}
						grade.setClassList(classList);
						gradeList.add(grade);
					}
					return new Result(true, null, gradeList);
				} else {
					return new Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			return new Result(false, "请求异常");
		}
	}
}
