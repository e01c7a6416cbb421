/*
 * Fetches a teacher's current-week course schedule and returns it as a list of CourseInfo.
 * doHttpRequest posts the LoginedUser's account id from params[0] to the teacher schedule endpoint
 * under that user's configured base URL, then maps each objectList entry to one CourseInfo. An
 * empty response, a success flag other than "1", or a JSON error gives back an unsuccessful Result
 * with a message.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.CourseInfo;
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
 * 获取老师 课程表信息task
 *
 */
public class GetTeaCourseScheduleTask extends  AbstractTask{
	
	public GetTeaCourseScheduleTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> queryParas = new HashMap<String, String>();
		queryParas.put("accountId", user.getAccountId());
		
		String resultStr = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+"/courseSchedule/getTeaCurrentWeekCourseSchedule.htm",
				queryParas, user.getAccountId());
		
		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(resultStr);
		
		JSONObject json = null;
		try {
			json = new JSONObject(resultStr);
			String success = (json.getString("success"));
			// A flag other than "1" returns the server's message text; a missing message key
			// throws into the catch below.
			if ("1".equals(success) == false) {
				return new Result(false, json.getString("message"));
			}
			
			List<CourseInfo> values = new ArrayList<>();
			JSONObject jsonData = new JSONObject(resultStr);
			JSONArray objectArray = jsonData.getJSONArray("objectList");
			int length = objectArray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonObject = (JSONObject)objectArray.get(i);
				// For teachers the class name fills the fourth argument and the teacher argument
				// is always empty; className is required, so one entry without it fails the whole
				// request.
				CourseInfo course = new CourseInfo(jsonObject.getInt("dayOfweek"), jsonObject.getInt("section"), jsonObject.getString("subjectName"),jsonObject.getString("className"),"");
				values.add(course);
			}
			return new Result(true, null, values);
		} catch (JSONException e) {
			LogUtils.error("",e);
			return new Result(false, "服务器返回错误");
		}
	}
}
