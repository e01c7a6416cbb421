/*
 * Fetches the leave requests that the logged-in user approves, filtered by one approval result,
 * and turns the JSON reply into a list of ExLeave objects. doHttpRequest reads the LoginedUser
 * from params[0]. It posts the account id, the user id as approver and the constructor's
 * approveResult, then parses the "data" array. An empty reply, a success flag other than "1", or
 * malformed JSON each yields Result(false, message). Otherwise the filtered list is the Result
 * payload.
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

/**
 * 获得某一审核状态的请假列表
 * 
 * 
 */
public class GetTeaLeaveListTask extends AbstractTask {

    /** 审批结果 */
    private String approveResult;

    /**
     * 构造函数
     * 
     * @param context
     * @param showProcess
     */
    public GetTeaLeaveListTask(final Context context, final boolean showProcess, final String approveResult) {
        super(context, showProcess);
        // Stored once and sent unchanged as the "approveResult" form field on every call of
        // doHttpRequest.
        this.approveResult = approveResult;
    }

    @Override
    protected Result doHttpRequest(final Params... params) {
        // 得到已登录用户信息
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramData = new HashMap<String, String>();
        // The same account id is also passed as the third argument to requestURLPost below.
        paramData.put("accountId", loginedUser.getAccountId());
        paramData.put("appUserId", loginedUser.getUserId()); // 审批人id
        paramData.put("approveResult", approveResult);

        // 获取数据
        String message = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getExListByAppIdResult.htm", paramData, loginedUser.getAccountId());

        // StringUtils.isEmpty is true for both null and "", so a missing reply and an empty body
        // are both reported as a connection failure.
        if (StringUtils.isEmpty(message)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", message);

            try {
                JSONObject responseResult = new JSONObject(message);

                // getString throws JSONException when "success" is absent; the catch below turns
                // that into the data-error result.
                if ("1".equals(responseResult.getString("success"))) {

                    JSONArray data = responseResult.getJSONArray("data");
                    // headIconPrefix is required even when the list is empty; without it the whole
                    // call fails rather than returning an empty list.
                    String headIconPrefix = responseResult.getString("headIconPrefix");

                    List<ExLeave> exLeaves = new ArrayList<ExLeave>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);

                        ExLeave exLeave = new ExLeave();
                        // id, st, et and ct are read with getString, so one item lacking any of
                        // them aborts the whole list with the data-error result.
                        exLeave.setId(jsonObject.getString("id"));
                        exLeave.setStartTimeStr(jsonObject.getString("st"));
                        exLeave.setEndTimeStr(jsonObject.getString("et"));
                        exLeave.setCreationTimeStr(jsonObject.getString("ct"));

                        String leaveStuName = "";
                        if (jsonObject.has("sn")) {
                            leaveStuName = jsonObject.getString("sn");
                        }

                        // Items with a missing or empty "sn" are skipped silently rather than
                        // failing the response.
                        if (!Validators.isEmpty(leaveStuName)) {
                            exLeave.setLeaveStuName(leaveStuName);

                            // The image path is the prefix joined to "hi", e.g. prefix "img/" and
                            // hi "a.png" give "img/a.png"; a missing or empty "hi" gives "".
                            exLeave.setLeaveUserImg(jsonObject.has("hi") && !Validators.isEmpty(jsonObject.getString("hi")) ? headIconPrefix + jsonObject.getString("hi") : "");

                            String approveName = "";
                            if (jsonObject.has("an")) {
                                approveName = jsonObject.getString("an");
                            }
                            // Only items with a non-empty student name and a non-empty approver
                            // name reach the list. "ar" must be convertible to an int, or the
                            // whole call fails.
                            if (!Validators.isEmpty(approveName)) {
                                exLeave.setApproveName(approveName);
                                exLeave.setApproveResult(jsonObject.getInt("ar"));

                                exLeaves.add(exLeave);
                            }
                        }
                    }

                    // The message is null and the payload is the list, which may be empty when
                    // every item was filtered out.
                    return new Result(true, null, exLeaves);

                } else {
                    // A failure without a "message" key still returns a failed Result, with "" as
                    // its text.
                    return new Result(false, responseResult.has("message") ? responseResult.getString("message") : "");
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
