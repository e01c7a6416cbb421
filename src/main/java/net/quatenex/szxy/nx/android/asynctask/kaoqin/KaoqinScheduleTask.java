/*
 * Fetches the attendance schedule items for one day, given as dateStr in the constructor, and
 * returns them as Schedule id/name pairs. doHttpRequest receives the LoginedUser directly as
 * params[0] and posts accountId and dateStr. It keeps the server's order of objectList. An empty
 * reply, a success value other than "1", or any parse failure returns a failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.kaoqin;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinScheduleTask extends AbstractTask<ArrayList<Schedule>>{
    /**
     * Sent unchanged; its format is whatever the server expects, and it is not checked here.
     */
    private String dateStr;
	
	public KaoqinScheduleTask(Context context, String dateStr) {
		super(context);
		this.dateStr = dateStr;
	}

	@Override
	protected Result<ArrayList<Schedule>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser)params[0];
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getAppointDayScheduleRecord.htm";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		map.put("dateStr", dateStr);
		String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());
		
		// A null or empty reply returns "failed to connect to server" without touching the JSON
		// parser.
		if(StringUtils.isEmpty(respStr)) {
			return new Result<ArrayList<Schedule>>(false, "连接服务器失败");
		}
		LogUtils.debug(respStr);
		
		try {
			JSONObject jsonObj = new JSONObject(respStr);
			if(!"1".equals(jsonObj.getString("success"))) {
				return new Result<ArrayList<Schedule>>(false, jsonObj.getString("message"));
			}
			ArrayList<Schedule> resultArray = new ArrayList<Schedule>();
			JSONArray jsonArray = jsonObj.getJSONArray("objectList");
			int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                JSONObject json = (JSONObject)jsonArray.get(i);
                // Every element needs scheduleId and scheduleName. If either is missing, the
                // JSONException discards every item built so far.
                Schedule schedule = new Schedule(json.getString("scheduleId"), json.getString("scheduleName"));
                resultArray.add(schedule);
            }
            return new Result<ArrayList<Schedule>>(true, null, resultArray);
		} catch (JSONException e) {
			LogUtils.error("", e);
			// The parse-failure text here is "server returned error", which differs from the
			// wording used by the family-group tasks.
			return new Result<ArrayList<Schedule>>(false, "服务器返回错误");
		}
	}
}
