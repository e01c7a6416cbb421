/*
 * Fetches one page of messages the logged-in account has sent, posting the account id, a message
 * type, a receiver type and a page index to the outbox endpoint, and turns the JSON reply into a
 * list of MessageDto objects. The constructor fixes the query values. doHttpRequest then posts the
 * request, checks the success flag and maps each entry of "data", copying the page value "pi" onto
 * every item. Failures come back as an unsuccessful Result carrying a message rather than as an
 * exception.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已经发送的消息 接口
 * 
 *
 */
public class EtohSentMsgTask extends AbstractTask {

    /**
     * Message type as the caller knows it; it may be sent to the server in a mapped form, but it
     * is copied unchanged onto each returned item.
     */
    private int msgType;
    private int receiverType;
    /**
     * Page to request, sent as its decimal string; pageIndex 3 is posted as "3".
     */
    private int pageIndex;

    public EtohSentMsgTask(Context context, Boolean showProgressDialog, int msgType, int receiverType, int pageIndex) {
        super(context, showProgressDialog);
        this.msgType = msgType;
        this.receiverType = receiverType;
        this.pageIndex = pageIndex;
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // The first parameter must wrap a LoginedUser; its account id goes into the form, and its
        // site config supplies the base URL.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        // Example: msgType 12 is posted as "1", yet each parsed DTO is still given 12 through
        // setMsgType below, so callers can still tell 11 from 12.
        if (msgType == 12 || msgType == 11) { //类型11、12时msgType传1
            param.put("msgType", "1");
        } else {
            param.put("msgType", msgType + "");
        }
        param.put("receiverType", receiverType + "");
        param.put("pageIndex", pageIndex + "");

        // The URL is the site's Etoh base plus a fixed path; a null or empty reply is reported as
        // a connection failure before any parsing.
        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() +
                "/message/outbox4Msg.htm", param, loginedUser.getAccountId());
        if (StringUtils.isEmpty(jsonStr)) {
            return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
        }

        LogUtils.debug(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only the string "0" counts as failure; any other value goes on to parse the page,
            // and a missing key throws JSONException, which ends in the generic error result.
            if ("0".equals(jsonObject.getString("success"))) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
            }

            List<MessageDto> messageResult = new ArrayList<MessageDto>();
            JSONArray messageList = jsonObject.getJSONArray("data");
            // "pi" is read once and stored on every item as its show page index, so an empty page
            // carries no copy of it.
            int maxPagesize = jsonObject.getInt("pi");
            if (messageList != null) {
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject messageJson = messageList.getJSONObject(i);
                    MessageDto messageDto = new MessageDto();
                    // These keys are required; if one is absent from any entry, the whole page
                    // fails through the JSON catch.
                    messageDto.setMessageId(messageJson.getString("id"));
                    messageDto.setReceiverName(messageJson.getString("receiverNameDesc"));
                    messageDto.setSendTime(messageJson.getString("creationDateTime"));
                    messageDto.setMsgType(msgType);
                    messageDto.setMsgTypeStr(msgType + "");
                    messageDto.setTitle(messageJson.getString("title"));
                    messageDto.setRealContent(messageJson.getString("content"));
                    messageDto.setReadRatio(messageJson.getString("readReport"));
                    // Optional homework fields fall back to 0 or an empty string when their key is
                    // absent, so older entries without them still parse.
                    messageDto.setHomeWorkType(messageJson.has("homeWorkType") ? messageJson
                            .getInt("homeWorkType") : 0);
                    messageDto.setVoiceUrl(messageJson.has("homeWorkVoiceUrl") ? messageJson
                            .getString("homeWorkVoiceUrl") : "");
                    messageDto.setVoiceLength(messageJson.has("homeWorkVoiceLength") ? messageJson
                            .getInt("homeWorkVoiceLength") : 0);
                    messageDto.setPicsUrl(messageJson.has("picsUrl") ? messageJson
                            .getString("picsUrl") : "");
                    messageDto.setImageUrlPre(messageJson.has("imageUrlPre") ? messageJson
                            .getString("imageUrlPre") : "");
                    messageDto.setShowPageIndex(maxPagesize);
                    messageResult.add(messageDto);
                }
            }

            return new net.quatenex.szxy.nx.android.entity.Result(true, null, messageResult);

        } catch (JSONException e) {
            LogUtils.error("", e);
            return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
        }
    }

}
