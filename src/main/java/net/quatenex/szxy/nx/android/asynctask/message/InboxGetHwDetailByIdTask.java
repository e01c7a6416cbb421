/*
 * Fetches one inbox homework or notice item for a parent account and maps the server's JSON onto a
 * MessageDto. doHttpRequest posts accountId and messageId to the detail4Parent endpoint under the
 * user's base URL. It then copies the required item fields, the optional attachment fields, an
 * optional reply block and an optional comment block. Empty responses and malformed JSON come back
 * as failed Results, not as exceptions.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件箱：获取指定的作业(或通知)的详情。
 *
 */
public class InboxGetHwDetailByIdTask extends AbstractTask {

    public InboxGetHwDetailByIdTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser and params[1] the message id String; anything else
        // throws ClassCastException here, and nothing below catches it.
        LoginedUser user = (LoginedUser) params[0].getObject();
        String messageId = (String) params[1].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("messageId", messageId);
        String result = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/homework/detail4Parent.htm",
                paramsMap, user.getAccountId());
        // StringUtils.isEmpty is true for both null and "", so either one becomes a
        // connection-failure Result before any parsing.
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            // Only an explicit "0" means failure; "1" or any other value falls through to the
            // mapping. A missing "success" key throws and reaches the catch.
            if ("0".equals(success)) {
                return new Result(false, json.getString("message"));
            }
            MessageDto message = new MessageDto();
            // Keys read without has() are required. If one is absent, the exception skips the rest
            // and the call returns the data-error Result, never a half-filled DTO.
            message.setMessageId(json.getString("hid"));
            message.setSendTime(json.getString("ht"));
            message.setTitle(json.getString("htit"));
            message.setRealContent(json.getString("hc"));
            message.setSenderName(json.getString("hfn"));
            message.setReceiveType(json.getInt("hrt"));
            message.setIsShare(json.getInt("share"));
            message.setIsReply(json.getInt("reply"));
            // 文件下载地址
            message.setImageUrlPre(json.has("pp") ? json.getString("pp") : "");
            message.setPicsUrl(json.has("pic") ? json.getString("pic") : "");
            message.setVoiceUrlPre(json.has("vp") ? json.getString("vp") : "");
            message.setVoiceUrl(json.has("v") ? json.getString("v") : "");
            message.setVoiceLength(json.has("vl") ? json.getInt("vl") : 0);

            message.setReplyId(json.has("rid") ? json.getString("rid") : "");
            message.setReplyTime(json.has("rt") ? json.getString("rt") : "");
            message.setReplyContent(json.has("rc") ? json.getString("rc") : "");
            message.setReplyImageUrlPre(json.has("rpp") ? json.getString("rpp") : "");
            message.setReplyPicsUrl(json.has("rpic") ? json.getString("rpic") : "");
            message.setReplyVoiceUrlPre(json.has("rvp") ? json.getString("rvp") : "");
            message.setReplyVoiceUrl(json.has("rv") ? json.getString("rv") : "");
            message.setReplyVoiceLength(json.has("rvl") ? json.getInt("rvl") : 0);

            message.setCommentSendTime(json.has("dpt") ? json.getString("dpt") : "");
            message.setCommentContent(json.has("dpc") ? json.getString("dpc") : "");
            message.setDegree(json.has("dpdj") ? json.getInt("dpdj") : 0);

            return new Result(true, null, message);
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
