/*
 * Loads the leave requests filed by the logged-in user and returns them as a List of ExLeave in a
 * successful Result. The user id from the first parameter is posted as leaveUserId. Each element
 * of the reply's data array is mapped from short keys: id, st, et and ct for the id and times, sn
 * for the student name, hi for the avatar, and an and ar for the approver name and result. Entries
 * lacking a student name or an approver name are left out of the list.
 */
package net.quatenex.szxy.nx.android.asynctask.exleave;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetParLeaveListTask extends AbstractTask {

    public GetParLeaveListTask(Context context, boolean needShowProgress) {
        super(context, needShowProgress);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("leaveUserId", user.getUserId());
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/getExListByUserId.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        if (StringUtils.isEmpty(returnStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", returnStr);
        try {
            JSONObject json = new JSONObject(returnStr);
            String res = json.getString("success");// 0失败，1成功

            if ("1".equals(res)) {// 成功了
                List<ExLeave> list = new ArrayList<ExLeave>();
                JSONArray jsonArray = json.getJSONArray("data");
                // headIconPrefix is required here, unlike in GetLeaveDetailTask; without it the
                // reply becomes the data-error Result, even when data is empty.
                String headIconPrefix = json.getString("headIconPrefix");
                // An empty data array gives a successful Result with an empty list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ExLeave leave = new ExLeave();
                    // id, st, et and ct are read before the filters, so an entry missing any of
                    // them fails the whole call, even one that would have been skipped.
                    leave.setId(jsonObject.getString("id"));
                    leave.setStartTimeStr(jsonObject.getString("st"));
                    leave.setEndTimeStr(jsonObject.getString("et"));
                    leave.setCreationTimeStr(jsonObject.getString("ct"));
                    String stuName = jsonObject.has("sn") ? jsonObject.getString("sn") : "";
                    if (!Validators.isEmpty(stuName)) {
                        leave.setLeaveStuName(stuName);
                        leave.setLeaveUserImg(jsonObject.has("hi")
                                && !Validators.isEmpty(jsonObject.getString("hi")) ? headIconPrefix
                                + jsonObject.getString("hi") : "");
                        String aN = jsonObject.has("an") ? jsonObject.getString("an") : "";
                        // Only entries with non-empty sn and an are added, and ar is required only
                        // for those; e.g. three entries where one lacks an yield a list of two,
                        // kept in the server's order.
                        if (!Validators.isEmpty(aN)) {
                            leave.setApproveName(aN);
                            leave.setApproveResult(jsonObject.getInt("ar"));
                            list.add(leave);
                        }
                    }
                }
                return new Result(true, null, list);
            } else {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
