/*
 * Fetches per-schedule attendance statistics for one class on one date and pairs each result with
 * the Schedule it belongs to. The constructor takes the class id, the schedule list and the date.
 * doHttpRequest joins the schedule ids into one comma-separated string and posts it with accountId
 * and classId. Each objectList entry's detail array becomes a ClassScheduleStatistic. Entries are
 * matched to scheduleList by position, so the reply order must follow the order in which the ids
 * were sent.
 */
package net.quatenex.szxy.nx.android.asynctask.kaoqin;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.nx.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.nx.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinStatisticsTask extends AbstractTask<ArrayList<ClassScheduleStatistic>>{
    private String classId;
    /**
     * Serves twice: its ids build the request, and its items are attached to the returned
     * statistics by index.
     */
    private ArrayList<Schedule> scheduleList;
    private String dateStr;
	
	public KaoqinStatisticsTask(Context context, String classId, ArrayList<Schedule> scheduleList, String dateStr, boolean showProgressDialog) {
		super(context, showProgressDialog);
		this.classId = classId;
		this.scheduleList = scheduleList;
		this.dateStr = dateStr;
	}

	@Override
	protected Result<ArrayList<ClassScheduleStatistic>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser)params[0];
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassEveryScheduleStatistics.htm";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		// A null classId is replaced in the field itself, so the field stays "" on later use and
		// the posted value is never null.
		if(classId == null) {
		    classId = "";
		}
		String scheduleIdsStr = "";
		StringBuilder sb = new StringBuilder();
		// Each id is followed by a comma. For ids a, b and c, the builder ends as "a,b,c,", and
		// the trailing comma is dropped below.
		for(Schedule schedule : scheduleList) {
		    sb.append(schedule.getId());
		    sb.append(",");
		}
		// The length check keeps deleteCharAt away from an empty builder; an empty scheduleList
		// therefore sends "".
		if(sb.length() > 0) {
		    scheduleIdsStr = sb.deleteCharAt(sb.length()-1).toString();
		}
        map.put("classId", classId);
        map.put("scheduleIdsStr", scheduleIdsStr);
        map.put("dateStr", dateStr);
		String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());
		
		if(StringUtils.isEmpty(respStr)) {
			return new Result<ArrayList<ClassScheduleStatistic>>(false, "连接服务器失败");
		}
		LogUtils.debug(respStr);
		try {
			JSONObject jsonObj = new JSONObject(respStr);
			if(!"1".equals(jsonObj.getString("success"))) {
				return new Result<ArrayList<ClassScheduleStatistic>>(false, jsonObj.getString("message"));
			}
			ArrayList<ClassScheduleStatistic> resultArray = new ArrayList<ClassScheduleStatistic>();
			JSONArray jsonArray = jsonObj.getJSONArray("objectList");
			int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                ArrayList<ClassScheduleDetail> detailList = new ArrayList<ClassScheduleDetail>();
                // Each entry must hold a classScheduleDetailList array; a missing array ends the
                // whole call as an error.
                JSONArray detailArray = jsonArray.getJSONObject(i).getJSONArray("classScheduleDetailList");
                for(int j = 0; j < detailArray.length(); j ++) {
                    JSONObject detailJson = detailArray.getJSONObject(j);
                    // The count is kept as text, exactly as the server sends it.
                    ClassScheduleDetail detail = new ClassScheduleDetail(detailJson.getString("description"), detailJson.getString("count"));
                    detailList.add(detail);
                }
                
                // Pairing is purely by index: the i-th reply entry is assumed to describe the i-th
                // schedule sent, and the reply must not be longer than scheduleList.
                ClassScheduleStatistic statistic = new ClassScheduleStatistic(scheduleList.get(i), detailList);
                resultArray.add(statistic);
            }
            
            return new Result<ArrayList<ClassScheduleStatistic>>(true, null, resultArray);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<ArrayList<ClassScheduleStatistic>>(false, "服务器返回错误");
		}
	}
}
