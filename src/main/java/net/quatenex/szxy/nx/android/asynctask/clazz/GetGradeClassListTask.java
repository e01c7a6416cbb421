/*
 * Loads a school's grades and their classes with fastjson, joining the gradeList array to the
 * gradeId2ClassList object, which is keyed by grade id. Grades whose name contains the fixed
 * marker in the check below are skipped. Grades without a key in the map are dropped from the
 * result. The result is a list of Grade objects, each carrying its Clazz list, wrapped in a
 * Result.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 获取学校年级班级信息
 */
public class GetGradeClassListTask extends AbstractTask {

	/**
	 * Sent as the only form field and also used as the third request argument.
	 */
	private String schoolId;
	
	public GetGradeClassListTask(Context context, boolean showDialog,String schoolId) {
		super(context, showDialog);
		this.schoolId=schoolId;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("schoolId", schoolId);
		try {
			// Passes schoolId as the third argument, where the other tasks pass the account id.
			String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getGradeAndClassList.htm", httpParams, schoolId);
			if (StringUtils.isNotEmpty(response) == false) {
				return new Result(false, "连接服务器失败");
			}
			LogUtils.debug(response);
			try {
				JSONObject obj = JSONObject.parseObject(response);
				String success = obj.getString("success");
				if ("1".equals(success)) {
					List<Grade> gradeList=new ArrayList<Grade>();
					JSONArray gradeArray=obj.getJSONArray("gradeList");
					// Both gradeList and gradeId2ClassList are assumed present; fastjson yields
					// null for a missing key, and the resulting exception ends in the outer
					// generic catch.
					JSONObject gradeId2ClassList = obj.getJSONObject("gradeId2ClassList");
					
					JSONObject gradeObj, classObj;
					for(int i=0;i<gradeArray.size();i++){
						gradeObj=gradeArray.getJSONObject(i);
						//临时年级排除掉
						if(gradeObj.getString("name").contains("临时")){
							// Skipped grades are not looked up in the class map at all.
							continue;
						}
						Grade grade=new Grade();
						grade.setId(gradeObj.getString("id"));
						grade.setName(gradeObj.getString("name"));
						
						// A grade is added only when the map has its id: with grades g1 and g2 and
						// a map holding only g1, the result contains just g1, even if g1's class
						// array is empty.
						if(gradeId2ClassList.containsKey(grade.getId())){
							JSONArray classArray=gradeId2ClassList.getJSONArray(grade.getId());
							List<Clazz> classList=new ArrayList<Clazz>();
							for(int j=0;j<classArray.size();j++){
								classObj=classArray.getJSONObject(j);
								Clazz clazz=new Clazz();
								clazz.setId(classObj.getString("id"));
								clazz.setName(classObj.getString("name"));
								classList.add(clazz);
							}
							grade.setClassList(classList);
							gradeList.add(grade);
						}
					}
					
					return new Result(true, null, gradeList);
				}
				else {
					return new Result(false, obj.getString("message"));
				}
			}
			catch (JSONException e) {
				// This is fastjson's JSONException, so malformed replies land here, while other
				// runtime errors reach the outer catch.
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		}
		catch (Exception e) {
			return new Result(false, "请求异常");
		}
	}
}
