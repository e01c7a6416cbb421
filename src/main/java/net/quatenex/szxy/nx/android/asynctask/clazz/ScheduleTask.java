/*
 * Fetches the current attendance schedule for the logged-in account and returns it as Schedule
 * objects, each holding a record time and an in/out type. The account id is sent as the only
 * parameter, and objectList is walked in server order. An empty reply yields a connection failure,
 * a non-"1" success flag returns the server message, and malformed JSON a generic error.
 */
package net.quatenex.szxy.nx.android.asynctask.clazz;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends AbstractTask {

    public ScheduleTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());
        // Sits outside the try block, so request exceptions are not caught by this method.
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentSchedule.htm", paramMap, loginedUser.getAccountId());

        // The double negation means a null or empty reply fails here before any parsing.
        if (!StringUtils.isNotEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(response);

        try {

            JSONObject obj = new JSONObject(response);
            String success = obj.getString("success");
            if ("1".equals(success)) {
                List<Schedule> scheduleList = new ArrayList<Schedule>();
                JSONObject obj2 = new JSONObject(response);
                // objectList is required on success; a missing key throws JSONException and the
                // call fails.
                JSONArray array = obj2.getJSONArray("objectList");
                int arrLen = array.length();
                for (int i = 0; i < arrLen; i++) {
                    // Each element is cast to JSONObject, so a non-object entry throws
                    // ClassCastException, which the JSONException catch does not handle.
                    JSONObject scheduleObj = (JSONObject) array.get(i);
                    Schedule schedule = new Schedule();
                    schedule.setRecordTime(scheduleObj.getString("recordTime"));
                    // The reply's ioType integer is stored as the schedule's io flag.
                    schedule.setIoFlag(scheduleObj.getInt("ioType"));
                    scheduleList.add(schedule);
                }
                return new Result(true, null,scheduleList);
            } else {
                // message must be present on failure replies, or the catch below reports a generic
                // error instead.
                return new Result(false, obj.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
