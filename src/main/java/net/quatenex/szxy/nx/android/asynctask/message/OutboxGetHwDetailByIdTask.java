/*
 * Fetches the detail of one sent homework or notice item and maps it onto a MessageDto.
 * doHttpRequest posts accountId and messageId to the detail endpoint and treats only "0" as a
 * server-side failure. It fills the DTO from short JSON keys, where the receiver name and the
 * attachments are optional. Empty responses and JSON errors come back as failed Results.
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
 * 发件箱获取信息的详情
 *
 */
public class OutboxGetHwDetailByIdTask extends AbstractTask {

    public OutboxGetHwDetailByIdTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser and params[1] the message id String; a wrong type
        // throws an uncaught ClassCastException.
        LoginedUser user = (LoginedUser) params[0].getObject();
        String messageId = (String) params[1].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("messageId", messageId);
        String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/homework/detail.htm",
                paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(result);
        try {
            JSONObject json = new JSONObject(result);
            String success = json.getString("success");
            if ("0".equals(success)) {
                return new Result(false, json.getString("message"));
            }
            MessageDto message = new MessageDto();
            // These reads are required. A missing key such as "cls" aborts the mapping and yields
            // the data-error Result.
            message.setMessageId(json.getString("id"));
            message.setTitle(json.getString("tit"));
            message.setReceiveType(json.getInt("rt"));
            message.setReceiveClass(json.getString("cls"));
            // "stu" is optional and defaults to "", so a response without it still parses, with an
            // empty receiver name.
            message.setReceiverName(json.has("stu") ? json.getString("stu") : "");
            message.setSendTime(json.getString("t"));
            message.setRealContent(json.getString("c"));

            // 文件下载地址
            message.setImageUrlPre(json.has("pp") ? json.getString("pp") : "");
            message.setPicsUrl(json.has("pic") ? json.getString("pic") : "");
            message.setVoiceUrlPre(json.has("vp") ? json.getString("vp") : "");
            message.setVoiceUrl(json.has("v") ? json.getString("v") : "");
            message.setVoiceLength(json.has("vl") ? json.getInt("vl") : 0);
            return new Result(true, null, message);
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
