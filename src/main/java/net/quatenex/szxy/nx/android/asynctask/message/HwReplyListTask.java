/*
 * Fetches the replies to one homework message and returns them as a list of MessageDto.
 * doHttpRequest posts the account id and the message id given to the constructor, rejects an empty
 * body or a "0" success flag, then maps each element of the data array in order. Any parse error
 * yields a failed Result instead of a partial list.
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
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业的反馈列表
 *
 */
public class HwReplyListTask extends AbstractTask {

    /**
     * 作业的消息id
     */
    private String messageId;

    public HwReplyListTask(Context context, boolean isShowProgress, String messageId) {
        super(context, isShowProgress);
        this.messageId = messageId;
    }

    /**
     * params[0] is the LoginedUser. The reply is {"success", "message", "data": [{"id", "n1", "t",
     * "cn"}]}: reply id, student name, reply time and the number of teacher comments.
     */
    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must hold the LoginedUser; any other entries are ignored.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("accountId", loginedUser.getAccountId());
        requestParams.put("messageId", messageId);

        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/homework/replyList.htm",
                requestParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(jsonStr)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Any success value other than "0" goes on; a missing key throws into the catch.
            if ("0".equals(json.getString("success"))) {
                return new Result(false, json.getString("message"));
            }
            List<MessageDto> messageList = new ArrayList<MessageDto>();
            // A missing data key fails the request; an empty array gives a successful Result with
            // an empty list.
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                MessageDto messageDto = new MessageDto();
                // id is required per element, so one element without it discards the whole list;
                // the other keys fall back to "" or 0.
                messageDto.setMessageId(obj.getString("id"));
                // The student name goes into title, not senderName as in the detail task.
                messageDto.setTitle(obj.has("n1") ? obj.getString("n1") : "");
                messageDto.setSendTime(obj.has("t") ? obj.getString("t") : "");
                messageDto.setCommentNum(obj.has("cn") ? obj.getInt("cn") : 0);
                messageList.add(messageDto);
            }
            // The list keeps the server's element order.
            return new Result(true, null, messageList);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
