/*
 * Fetches one homework reply from the server and turns it into a MessageDto. doHttpRequest posts
 * the account id and the reply id held since construction, checks the JSON reply's success flag,
 * then copies fields into the DTO and wraps it in a Result. Every failure becomes a Result with
 * false and a message rather than an exception, so callers only inspect the Result.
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
 * 作业反馈详情
 *
 */
public class HwReplyDetailTask extends AbstractTask {

    /**
     * 反馈的id
     */
    private String replyId;

    /**
     * replyId is kept for doHttpRequest, which runs later; nothing here checks it for null or
     * empty.
     */
    public HwReplyDetailTask(Context context, boolean isShowProgress, String replyId) {
        super(context, isShowProgress);
        this.replyId = replyId;
    }

    /**
     * params[0] is the LoginedUser. Required keys: "id" (reply id), "n1" (sender name), "t" (reply
     * time), "c" (reply text). Optional keys default to "" or 0: "pre"/"pic" (picture prefix and
     * comma-separated pictures), "vpre"/"v"/"vl" (voice prefix, path and length), "dp"/"t3"/"dj"
     * (teacher comment, its time and degree), "dpid" (comment id), "s" (shared flag), "cid" (class
     * id).
     */
    @Override
    protected Result doHttpRequest(Params... params) {
        // Only params[0] is read; callers must pass a Params whose object is the LoginedUser, or
        // the cast fails.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("accountId", loginedUser.getAccountId());
        // The server reads the reply id under the key messageId.
        requestParams.put("messageId", replyId);

        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/homework/replyDetail.htm",
                requestParams, loginedUser.getAccountId());
        // A null or empty body counts as a connection failure, before any JSON parsing.
        if (StringUtils.isEmpty(jsonStr)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Only the exact string "0" means failure; any other value goes on, and a missing
            // success key throws into the catch below.
            if ("0".equals(json.getString("success"))) {
                return new Result(false, json.getString("message"));
            }
            MessageDto messageDto = new MessageDto();
            messageDto.setMessageId(json.getString("id"));
            messageDto.setSenderName(json.getString("n1"));
            messageDto.setSendTime(json.getString("t"));
            messageDto.setRealContent(json.getString("c"));
            // An absent optional key gets "" or 0, but a key that is present with a non-numeric
            // value for vl, dj or s still throws from getInt and fails the whole request.
            messageDto.setImageUrlPre(json.has("pre") ? json.getString("pre") : "");
            messageDto.setPicsUrl(json.has("pic") ? json.getString("pic") : "");
            messageDto.setVoiceUrlPre(json.has("vpre") ? json.getString("vpre") : "");
            messageDto.setVoiceUrl(json.has("v") ? json.getString("v") : "");
            messageDto.setVoiceLength(json.has("vl") ? json.getInt("vl") : 0);
            messageDto.setCommentContent(json.has("dp") ? json.getString("dp") : "");
            messageDto.setCommentSendTime(json.has("t3") ? json.getString("t3") : "");
            messageDto.setDegree(json.has("dj") ? json.getInt("dj") : 0);
            messageDto.setCommentId(json.has("dpid") ? json.getString("dpid") : "");
            messageDto.setIsShare(json.has("s") ? json.getInt("s") : 0);
            messageDto.setClassId(json.has("cid") ? json.getString("cid") : "");
            // The DTO travels as the Result's payload, with no message.
            return new Result(true, null, messageDto);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
