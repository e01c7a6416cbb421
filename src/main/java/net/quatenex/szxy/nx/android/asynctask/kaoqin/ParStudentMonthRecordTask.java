/*
 * Builds the current month's attendance records for the parent's student, one DayScheduleRecord
 * per day entry in the reply. doHttpRequest gets the LoginedUser directly as params[0] and posts
 * only accountId. Each day entry carries the student name, the date, a record kind and a list of
 * timed records. How each timed record is labelled depends on that kind. The reply is first
 * checked for emptiness, then for a success value of "1", and any JSON problem fails the whole
 * month.
 */
package net.quatenex.szxy.nx.android.asynctask.kaoqin;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.nx.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.nx.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 按月份统计学生考勤数据
 */
public class ParStudentMonthRecordTask extends AbstractTask<ArrayList<DayScheduleRecord>>{
	
	public ParStudentMonthRecordTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result<ArrayList<DayScheduleRecord>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser)params[0];
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentMonthSchedule.htm";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());
		if(StringUtils.isEmpty(respStr)) {
			return new Result<ArrayList<DayScheduleRecord>>(false, "连接服务器失败");
		}
		LogUtils.debug(respStr);
		
		try {
			JSONObject jsonObj = new JSONObject(respStr);
			if(!"1".equals(jsonObj.getString("success"))) {
				return new Result<ArrayList<DayScheduleRecord>>(false, jsonObj.getString("message"));
			}
			ArrayList<DayScheduleRecord> resultArray = new ArrayList<DayScheduleRecord>();
			JSONArray jsonArray = jsonObj.getJSONArray("objectList");
			int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                ArrayList<ScheduleRecordDetail> recordList = new ArrayList<ScheduleRecordDetail>();
                JSONObject recordJson = jsonArray.getJSONObject(i);
                // This value is read as text and decides how the records of this day are labelled.
                String ioType = recordJson.getString("schoolSwipeCardType");
                String dateStr = recordJson.getString("recordDateStr");
                String stuName = recordJson.getString("stuName");
                JSONArray detailArray = recordJson.getJSONArray("recordList");
                
                // 课程考勤
                if("1".equals(ioType)) {
                    for(int j = 0; j < detailArray.length(); j ++) {
                        JSONObject detailJson = detailArray.getJSONObject(j);
                        ScheduleRecordDetail schedule = new ScheduleRecordDetail(detailJson.getString("recordTimeStr"), detailJson.getString("scheduleType"));
                        recordList.add(schedule);
                    }
                }
                // 进离校
                else if("0".equals(ioType)) {
                    for(int j = 0; j < detailArray.length(); j ++) {
                        JSONObject detailJson = detailArray.getJSONObject(j);
                        // getInt throws on a missing or non-numeric ioType, which fails the whole
                        // month rather than just this record.
                        int intType = detailJson.getInt("ioType");
                        // An ioType matching none of the three enum values keeps an empty label
                        // but is still added.
                        String strType = "";
                        // The labels are "leave school" for OUT, "enter school" for IN and
                        // "either" for ADAPT.
                        if(intType == IoTypeEnum.OUT.getValue()) {
                            strType = "离校";
                        }
                        else if(intType == IoTypeEnum.IN.getValue()) {
                            strType = "进校";
                        }
                        else if(intType == IoTypeEnum.ADAPT.getValue()) {
                            strType = "均可";
                        }
                        ScheduleRecordDetail schedule = new ScheduleRecordDetail(detailJson.getString("recordTimeStr"), strType);
                        recordList.add(schedule);
                    }
                }
                // A day whose kind is neither "1" nor "0" still produces a record, with an empty
                // recordList.
                DayScheduleRecord record = new DayScheduleRecord(stuName, dateStr, recordList);
                resultArray.add(record);
            }
            return new Result<ArrayList<DayScheduleRecord>>(true, null, resultArray);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<ArrayList<DayScheduleRecord>>(false, "服务器返回错误");
		}
	}
}
