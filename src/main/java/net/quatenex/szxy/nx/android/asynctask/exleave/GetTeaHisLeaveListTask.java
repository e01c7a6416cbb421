/*
 * Loads the leave history of one student and groups it by the month of each entry's creation time.
 * doHttpRequest first walks the data array to collect month keys formatted as yyyy年MM月, in
 * first-seen order. It then creates one single-key map per month in a list. Finally it walks the
 * array again, builds an ExLeave per entry and appends it to the map holding that entry's month.
 * The result is a List of such maps, one per distinct month; the entry fields and filters match
 * GetParLeaveListTask.
 */
package net.quatenex.szxy.nx.android.asynctask.exleave;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeaHisLeaveListTask extends AbstractTask {

    /**
     * Student user id posted as leaveStuUserId; it comes from the constructor, not from the
     * logged-in user.
     */
    String leaveStuUserId;

    public GetTeaHisLeaveListTask(Context context, boolean needShowProgress, String leaveStuUserId) {
        super(context, needShowProgress);
        this.leaveStuUserId = leaveStuUserId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("leaveStuUserId", leaveStuUserId);
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/getExListByStuUserId.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        if (StringUtils.isEmpty(returnStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", returnStr);
        try {
            JSONObject json = new JSONObject(returnStr);
            String res = json.getString("success");// 0失败，1成功

            if ("1".equals(res)) {// 成功了
                JSONArray jsonArray = json.getJSONArray("data");
                String headIconPrefix = json.getString("headIconPrefix");
                List<Map<String, List<ExLeave>>> mapList = new ArrayList<Map<String, List<ExLeave>>>();
                // 获取时间key
                Set<String> keys = new LinkedHashSet<String>();
                String ctKey = "";
                // First pass: the LinkedHashSet drops repeated months but keeps the order in which
                // they first appear, so creation months A, B, A give keys [A, B]. An entry without
                // ct throws here and fails the whole call.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ctKey = DateUtils.date2String(
                            DateUtils
                                    .string2DateTimeByMinutes(jsonArray.getJSONObject(i).getString(
                                            "ct")), "yyyy年MM月");
                    keys.add(ctKey);
                }
                // Each month gets its own one-entry map rather than one shared map, so the month
                // groups stay ordered as list elements.
                Map<String, List<ExLeave>> mapTemp = null;
                for (String key : keys) {
                    mapTemp = new HashMap<String, List<ExLeave>>();
                    mapTemp.put(key, new ArrayList<ExLeave>());
                    mapList.add(mapTemp);
                }

                // Second pass: the month key is recomputed per entry exactly as in the first pass,
                // so it matches one of the maps created above.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ExLeave leave = new ExLeave();
                    leave.setId(jsonObject.getString("id"));
                    leave.setStartTimeStr(jsonObject.getString("st"));
                    leave.setEndTimeStr(jsonObject.getString("et"));
                    leave.setCreationTimeStr(jsonObject.getString("ct"));
                    ctKey = DateUtils.date2String(
                            DateUtils
                                    .string2DateTimeByMinutes(jsonObject.getString("ct")), "yyyy年MM月");
                    // Entries without sn or an go into no group, yet their month was already
                    // collected, so a month whose entries are all skipped still appears with an
                    // empty list.
                    String stuName = jsonObject.has("sn") ? jsonObject.getString("sn") : "";
                    if (!Validators.isEmpty(stuName)) {
                        leave.setLeaveStuName(stuName);
                        leave.setLeaveUserImg(jsonObject.has("hi")
                                && !Validators.isEmpty(jsonObject.getString("hi")) ? headIconPrefix
                                + jsonObject.getString("hi") : "");
                        String aN = jsonObject.has("an") ? jsonObject.getString("an") : "";
                        if (!Validators.isEmpty(aN)) {
                            leave.setApproveName(aN);
                            leave.setApproveResult(jsonObject.getInt("ar"));
                            // Only one map holds a given key, so each kept leave is added once;
                            // with months A, B, A the result is [{A: [e1, e3]}, {B: [e2]}].
                            for (Map<String, List<ExLeave>> mapO : mapList) {
                                if (mapO.get(ctKey) != null) {
                                    mapO.get(ctKey).add(leave);
                                }
                            }
                        }
                    }
                }
                return new Result(true, null, mapList);
            } else {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
