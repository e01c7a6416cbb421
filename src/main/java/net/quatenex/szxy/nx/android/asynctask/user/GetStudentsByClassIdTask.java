/*
 * Loads the students of one class as a list of Student objects holding only id and name.
 * doHttpRequest takes a String from params[0], sends it as the classId field to the clazz endpoint
 * under the mpweb base URL, and builds one Student per element of the data array. It assigns a
 * single result variable and returns once at the end, so each failure path ends up as an
 * unsuccessful Result.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.Student;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取学生列表
 * 
 */
public class GetStudentsByClassIdTask extends AbstractTask{

	public GetStudentsByClassIdTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		String accountId=(String) params[0].getObject();
		
		Result result;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("classId",accountId);
		String resultStr = HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl() + "/clazz/getStudentsByClassId.htm",
									queryParams,accountId);
		if(StringUtils.isEmpty(resultStr)) {
			result = new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug(resultStr);
			JSONObject json;
			try {
				json = new JSONObject(resultStr);
				
				// Any flag other than "1" yields a fixed failure message; the server's own message
				// is not read here.
				if("1".equals(json.getString("success"))) {
					List<Student> studentList = new ArrayList<Student>();
					JSONArray jsonArray=json.getJSONArray("data");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject singleStudentObject=jsonArray.getJSONObject(i);
						Student student=new Student();
						student.setId(singleStudentObject.getString("id"));
						// The name comes from the short key n, alongside id; a missing key aborts
						// the whole list through JSONException.
						student.setName(singleStudentObject.getString("n"));
						studentList.add(student);
					}
					result = new Result(true, null, studentList);
				} else {
					result = new Result(false, "获取学生信息失败");
				}
			
			} catch (JSONException e) {
				LogUtils.error(e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		
		return result;
	}

}
