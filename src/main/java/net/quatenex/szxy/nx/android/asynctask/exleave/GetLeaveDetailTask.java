/*
 * Fetches one leave record by id and rebuilds it as an ExLeave carried in a successful Result.
 * doHttpRequest posts the id with the logged-in user's account id. It then reads the top-level
 * headIconPrefix and imageFileUrlPre strings before copying the data object's fields one by one.
 * Some fields are required, and if any of them is missing the whole call turns into the fixed
 * data-error Result. Other fields fall back to an empty string or, for names, to 账号已注销 (account
 * deactivated).
 */
package net.quatenex.szxy.nx.android.asynctask.exleave;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeaveDetailTask extends AbstractTask {

    String id;

    public GetLeaveDetailTask(Context context, boolean needShowProgress, String id) {
        super(context, needShowProgress);
        this.id = id;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("id", id);
        String url = user.getWebsiteConfig().getEtohUrl() + "/extend/getExLeaveById.htm";
        String returnStr = HttpUtils.requestURLPost(url, param, user.getAccountId());
        if (StringUtils.isEmpty(returnStr)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", returnStr);
        try {
            JSONObject json = new JSONObject(returnStr);
            String res = json.getString("success");// 0失败，1成功

            if ("1".equals(res)) {// 成功了
                // Both prefixes default to an empty string when absent, so the image paths below
                // are then used exactly as sent.
                String headIconPrefix = json.has("headIconPrefix") ? json
                        .getString("headIconPrefix") : "";// 头像
                String imageFileUrlPre = json.has("imageFileUrlPre") ? json
                        .getString("imageFileUrlPre") : "";// 图片

                // A missing data object throws JSONException and ends in the data-error Result.
                JSONObject jsonObject = json.getJSONObject("data");
                ExLeave exLeave = new ExLeave();
                // The approver's avatar gets the head icon prefix only when approveImg is present
                // and not empty; e.g. prefix "icons/" with "a.jpg" gives "icons/a.jpg", while an
                // empty approveImg gives "" rather than a bare prefix.
                exLeave.setApproveImg(jsonObject.has("approveImg")
                        && !Validators.isEmpty(jsonObject.getString("approveImg")) ? headIconPrefix
                        + jsonObject.getString("approveImg") : "");
                exLeave.setApproveName(jsonObject.has("approveName") ? jsonObject
                        .getString("approveName") : "账号已注销");
                // approveResult and isDel are read with getInt, so they must be present and
                // numeric, unlike the optional string fields.
                exLeave.setApproveResult(jsonObject.getInt("approveResult"));
                exLeave.setApproveTimeStr(jsonObject.has("approveTimeStr") ? jsonObject
                        .getString("approveTimeStr") : "");
                exLeave.setApproveUserId(jsonObject.has("approveUserId") ? jsonObject
                        .getString("approveUserId") : "");
                // classId, className, creationTimeStr, endTimeStr, id, reasonText and startTimeStr
                // are required: getString throws if any of them is missing.
                exLeave.setClassId(jsonObject.getString("classId"));
                exLeave.setClassName(jsonObject.getString("className"));
                exLeave.setCreationTimeStr(jsonObject.getString("creationTimeStr"));
                exLeave.setEndTimeStr(jsonObject.getString("endTimeStr"));
                exLeave.setId(jsonObject.getString("id"));
                exLeave.setIsDel(jsonObject.getInt("isDel"));
                exLeave.setApproveTimeStr(jsonObject.has("approveTimeStr") ? jsonObject
                        .getString("approveTimeStr") : "");
                exLeave.setLeaveStuId(jsonObject.has("leaveStuId") ? jsonObject
                        .getString("leaveStuId") : "");
                exLeave.setLeaveStuName(jsonObject.has("leaveStuName") ? jsonObject
                        .getString("leaveStuName") : "账号已注销");
                exLeave.setLeaveUserId(jsonObject.has("leaveUserId") ? jsonObject
                        .getString("leaveUserId") : "");
                exLeave.setLeaveUserImg(jsonObject.has("leaveUserImg")
                        && !Validators.isEmpty(jsonObject.getString("leaveUserImg")) ? headIconPrefix
                        + jsonObject.getString("leaveUserImg") : "");
                // pics and prefixImage are stored unprefixed; the image prefix is kept separately
                // through setImageFileUrlPre.
                exLeave.setPics(jsonObject.has("pics") ? jsonObject.getString("pics") : "");
                exLeave.setPrefixImage(jsonObject.has("prefixImage") ? jsonObject
                        .getString("prefixImage") : "");
                exLeave.setReasonText(jsonObject.getString("reasonText"));
                exLeave.setStartTimeStr(jsonObject.getString("startTimeStr"));
                exLeave.setImageFileUrlPre(imageFileUrlPre);
                // On success the message is null and the ExLeave travels as the third constructor
                // argument.
                return new Result(true, null, exLeave);
            } else {
                return new Result(false, json.has("message") ? json.getString("message") : "");
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
