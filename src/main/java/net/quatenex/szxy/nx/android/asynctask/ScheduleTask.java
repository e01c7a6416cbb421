/*
 * Asks the Etoh server for the account's current schedule records and returns them as a list of
 * Schedule objects, each holding a record time and an ioType value. An empty reply, a success flag
 * other than "1" and malformed JSON give failed Results. Exceptions thrown by the request itself
 * are not caught here.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

/**
 * 请求家长端学生当前的课表信息
 */
public class ScheduleTask extends AbstractTask {

    public ScheduleTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... paramss) {
        // Expects at least one Params whose object is a LoginedUser with a website config.
        LoginedUser user = (LoginedUser) paramss[0].getObject();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());

        String json = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentSchedule.htm", params,
                user.getAccountId());

        Result result = null;
        if (StringUtils.isEmpty(json)) {
            result = new Result(false, "连接服务器失败");
        }
        else {
            LogUtils.debug(json);

            try {
                JSONObject obj = new JSONObject(json);

                if ("1".equals(obj.getString("success"))) {
                    ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();

                    // The reply is parsed a second time here, and the list is read from this copy,
                    // which holds the same content as obj.
                    JSONObject object_result = new JSONObject(json);

                    JSONArray objectList = object_result.getJSONArray("objectList");
                    int n = objectList.length();
                    for (int i = 0; i < n; i++) {
                        // The cast assumes every element of objectList is a JSON object. A plain
                        // value would throw ClassCastException, which the JSON catch does not
                        // handle.
                        JSONObject object = (JSONObject) objectList.get(i);
                        Schedule schedule = new Schedule();
                        schedule.setRecordTime(object.getString("recordTime"));
                        // ioType must be a number or a numeric string. Anything else raises
                        // JSONException, and the whole call fails, discarding records already
                        // parsed.
                        schedule.setIoFlag(object.getInt("ioType"));
                        scheduleList.add(schedule);
                    }

                    result = new Result(true, null, scheduleList);
                }
                else {
                    result = new Result(false, obj.getString("message"));
                }
            }
            catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }
        }

        return result;
    }
}
