/*
 * Loads the detail of a shared homework item and packs it into a MessageDto inside a successful
 * Result. The share id comes in through the constructor and is stored in a field. doHttpRequest
 * uses only the logged-in user from Params and posts the account id and share id to the
 * shareDetail path under the user's Etoh base URL. The JSON reply is then read key by key into the
 * DTO, with some keys required and others falling back to defaults. There is no outer catch, so an
 * exception thrown by the POST itself propagates to the caller.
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
 * 获取分享的作业信息
 *
 */
public class SharedHwDetailTask extends AbstractTask {
    /**
     * 分享的id
     */
    private String sharedId;
    
    /**
     * sharedId is fixed for the life of the task and is sent as "id" on every call to
     * doHttpRequest.
     */
    public SharedHwDetailTask(Context context, boolean isShowProgress, String sharedId) {
        super(context, isShowProgress);
        this.sharedId = sharedId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Only params[0] is read; any further Params are ignored.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("accountId", loginedUser.getAccountId());
        requestParams.put("id", sharedId);
    
        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/homework/shareDetail.htm",
                requestParams, loginedUser.getAccountId());
        // A null or empty body returns a connection-failure Result before any parsing.
        if (StringUtils.isEmpty(jsonStr)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Only the exact flag "0" counts as failure here. Any other value, or a flag such as
            // "1", falls through to parsing, while a missing "success" key throws JSONException.
            if ("0".equals(json.getString("success"))) {
                return new Result(false, json.getString("message"));
            }
            // Keys read with plain getString or getInt (id, n1, t1, hc, t2, c) are required: if
            // any is missing, JSONException makes the whole call return a data-error Result. Keys
            // guarded by has() are optional.
            MessageDto messageDto = new MessageDto();
            messageDto.setMessageId(json.getString("id"));
            messageDto.setSenderName(json.getString("n1"));
            messageDto.setSendTime(json.getString("t1"));
            messageDto.setRealContent(json.getString("hc"));
            // Optional text fields default to "", and the numeric ones (hl, dj) default to 0, so
            // the DTO never holds null for these fields when parsing succeeds.
            messageDto.setImageUrlPre(json.has("hpre") ? json.getString("hpre") : "");
            messageDto.setPicsUrl(json.has("hp") ? json.getString("hp") : "");
            messageDto.setVoiceUrlPre(json.has("hvp") ? json.getString("hvp") : "");
            messageDto.setVoiceUrl(json.has("hv") ? json.getString("hv") : "");
            messageDto.setVoiceLength(json.has("hl") ? json.getInt("hl") : 0);
            messageDto.setReplyTime(json.getString("t2"));
            messageDto.setReplyImageUrlPre(json.has("pre") ? json.getString("pre") : "");
            messageDto.setReplyPicsUrl(json.has("pic") ? json.getString("pic") : "");
            messageDto.setReplyContent(json.getString("c"));
            messageDto.setCommentContent(json.has("dp") ? json.getString("dp") : "");
            messageDto.setCommentSendTime(json.has("t3") ? json.getString("t3") : "");
            messageDto.setDegree(json.has("dj") ? json.getInt("dj") : 0 );
            // The message slot is null on success; the caller gets the data from the third
            // argument, the populated MessageDto.
            return new Result(true, null, messageDto);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
