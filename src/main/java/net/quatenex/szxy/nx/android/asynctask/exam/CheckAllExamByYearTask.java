/*
 * Loads every exam of one year for the logged-in account, together with its per-subject scores.
 * doHttpRequest posts accountId and yearStr to getExamByYear.htm under getEtohUrl, then turns
 * resultList into a list of exam maps. Each map holds examId, examName, startTime and a
 * subjectList of subject maps with subjectName, score, avgScore and examScoreType.
 */
package net.quatenex.szxy.nx.android.asynctask.exam;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAllExamByYearTask extends AbstractTask {
	/**
	 * The year is set once by the constructor and sent unchanged as yearStr.
	 */
	private String year;
	public CheckAllExamByYearTask(Context context, Boolean showProgress,String year) {
		super(context, showProgress);
		this.year=year;
		 
	}

	@Override
	protected Result doHttpRequest( Params... params) {
		LoginedUser user = (LoginedUser)params[0].getObject();
		Map<String, String> param = new HashMap<String, String>();
		param.put("accountId", user.getAccountId());
		param.put("yearStr", year);
		String url = user.getWebsiteConfig().getEtohUrl() + "/examScore/getExamByYear.htm";
		String result = HttpUtils.requestURLPost(url, param, user.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "返回信息错误");
		}else{
			LogUtils.debug(result);
			try {
				JSONObject resultObj = new JSONObject(result);
				// Only an error value of "1" fails here; getString throws when error is absent,
				// which ends in the JSONException branch.
				if("1".equals(resultObj.getString("error"))){
					return new Result(false, "返回信息错误");
				}
				List<Map<String,Object>> examMapList=new ArrayList<Map<String,Object>>();
				// isNull covers both a missing resultList and a JSON null, and either gives a
				// successful empty list.
				if(resultObj.isNull("resultList")){
					return new  Result(true,null,examMapList);
				}
				JSONArray resultList=resultObj.getJSONArray("resultList");
				if(resultList!=null){
					for(int i=0;i<resultList.length();i++){
						JSONObject examObj=resultList.getJSONObject(i);
						// Every exam must carry objectList and every subject all four fields, or a
						// single bad entry fails the whole call with a JSONException.
						JSONArray subjectArr=examObj.getJSONArray("objectList");
						Map<String,Object> examMap=new HashMap<String,Object>();
						List<Map<String,Object>> subjectList=new ArrayList<Map<String,Object>>();
						for(int j=0;j<subjectArr.length();j++){
							JSONObject subjectObj=subjectArr.getJSONObject(j);
							Map<String,Object> subjectMap=new HashMap<String,Object>();
							subjectMap.put("subjectName", subjectObj.getString("subjectName"));
							subjectMap.put("score", subjectObj.getString("score"));
							subjectMap.put("avgScore", subjectObj.getString("avgScore"));
							subjectMap.put("examScoreType", subjectObj.getString("examScoreType"));
							subjectList.add(subjectMap);
						}
						// get keeps examId in its JSON type (for example an Integer), unlike the
						// string fields below.
						examMap.put("examId", examObj.get("examId"));
						examMap.put("examName", examObj.getString("examName"));
						examMap.put("startTime", examObj.getString("startTime"));
						examMap.put("subjectList", subjectList);
						examMapList.add(examMap);
					}
				}
				return new  Result(true,null,examMapList);
			} catch (JSONException e) {
				LogUtils.error("", e);
				return new Result(false, "服务器返回错误");
			}
		}
	}

}
