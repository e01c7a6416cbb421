/*
 * Fetches the next page of exam scores after the exams already loaded, in the same exam-map shape
 * as the year query. The caller's list is shared: its last examId anchors the request to
 * checkMore.htm, and the newly parsed exams are appended to it as well as returned.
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

public class CheckExamScoreTask extends AbstractTask {
	/**
	 * The list is held by reference, not copied, so appends show up in the caller's list; null is
	 * allowed.
	 */
	private final List<HashMap<String, Object>> myExamMapList;

	public CheckExamScoreTask(Context context, Boolean showProgress, List<HashMap<String, Object>> myExamMap) {
		super(context, showProgress);
		myExamMapList = myExamMap;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> param = new HashMap<String, String>();
		param.put("accountId", user.getAccountId());
		// page from the last exam already loaded
		if (myExamMapList != null && !myExamMapList.isEmpty()) {
			// Example: with two exams loaded whose last examId is the Integer 105, String.valueOf
			// sends "105". A null examId puts a null value into the parameters, and an empty list
			// sends no examId at all.
			Object lastExamId = myExamMapList.get(myExamMapList.size() - 1).get("examId");
			param.put("examId", lastExamId == null ? null : String.valueOf(lastExamId));
		}
		String url = user.getWebsiteConfig().getEtohUrl() + "/examScore/checkMore.htm";
		String result = HttpUtils.requestURLPost(url, param, user.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "返回信息错误");
		} else {
			LogUtils.debug(result);
			try {
				JSONObject resultObj = new JSONObject(result);
				// Only a success value of "0" fails; other values continue, and a missing success
				// key ends in the JSONException branch.
				if ("0".equals(resultObj.getString("success"))) {
					return new Result(false, "返回信息错误");
				}
				List<HashMap<String, Object>> examMapList = new ArrayList<HashMap<String, Object>>();
				// A missing or null resultList yields an empty page and leaves the caller's list
				// unchanged.
				if (resultObj.isNull("resultList")) {
					return new Result(true, null, examMapList);
				}
				JSONArray resultList = resultObj.getJSONArray("resultList");
				if (resultList != null) {
					for (int i = 0; i < resultList.length(); i++) {
						JSONObject examObj = resultList.getJSONObject(i);
						// One exam lacking objectList or any subject field aborts the whole page,
						// so nothing from that page is appended.
						JSONArray subjectArr = examObj.getJSONArray("objectList");
						HashMap<String, Object> examMap = new HashMap<String, Object>();
						List<Map<String, Object>> subjectList = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < subjectArr.length(); j++) {
							JSONObject subjectObj = subjectArr.getJSONObject(j);
							Map<String, Object> subjectMap = new HashMap<String, Object>();
							subjectMap.put("subjectName", subjectObj.getString("subjectName"));
							subjectMap.put("score", subjectObj.getString("score"));
							subjectMap.put("avgScore", subjectObj.getString("avgScore"));
							subjectMap.put("examScoreType", subjectObj.getString("examScoreType"));
							subjectList.add(subjectMap);
						}
						examMap.put("examId", examObj.get("examId"));
						examMap.put("examName", examObj.getString("examName"));
						examMap.put("startTime", examObj.getString("startTime"));
						examMap.put("subjectList", subjectList);
						examMapList.add(examMap);
					}
					// The append happens only after every exam has parsed, so a failed page never
					// leaves a partial batch in the shared list.
					if (myExamMapList != null) {
						myExamMapList.addAll(examMapList);
					}
				}
				return new Result(true, null, examMapList);
			} catch (JSONException e) {
				LogUtils.error("", e);
				return new Result(false, "服务器返回错误");
			}
		}
	}

}
