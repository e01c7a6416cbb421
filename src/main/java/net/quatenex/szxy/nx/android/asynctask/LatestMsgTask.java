/*
 * Fetches the account's latest message list from the Etoh server and maps each entry of
 * "objectMsgList" into a MessageDto. The list becomes the payload of a successful Result. An empty
 * reply, a success flag other than "1", malformed JSON and any other exception each end in a
 * failed Result, the first three with their own messages.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * 获得最近消息列表
 */
public class LatestMsgTask extends AbstractTask {

    public LatestMsgTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);

    }

    @Override
    protected Result doHttpRequest(Params... paramss) {

        // Expects at least one Params whose object is a LoginedUser with a website config.
        LoginedUser loginedUser = (LoginedUser) paramss[0].getObject();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        Result result = null;
        try {
            String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getLatestMsg.htm", params,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(json)) {
                result = new Result(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(json);

                try {
                    JSONObject obj = new JSONObject(json);

                    if ("1".equals(obj.getString("success"))) {

                        List<MessageDto> latestMsgList = new ArrayList<MessageDto>();
                        JSONArray objectMsgList = obj.getJSONArray("objectMsgList");
                        for (int i = 0; i < objectMsgList.length(); i++) {
                            JSONObject objectMsg = objectMsgList.getJSONObject(i);
                            MessageDto msg = new MessageDto();
                            // The type and unReadMsgCount fields arrive as strings and are
                            // converted with Integer.valueOf. A non-numeric value such as "x"
                            // throws NumberFormatException, which is not a JSONException. It
                            // therefore skips the inner catch and ends in the outer request-error
                            // result.
                            msg.setMsgType(Integer.valueOf(objectMsg.getString("type")));
                            msg.setSendTime(objectMsg.getString("sendTime"));
                            msg.setRealContent(objectMsg.getString("content"));
                            msg.setSenderName(objectMsg.getString("senderNameDesc"));
                            msg.setReceiverName(objectMsg.getString("receiverNameDesc"));
                            msg.setUnReadMsgCount(Integer.valueOf(objectMsg.getString("unReadMsgCount")));

                            // Voice and picture fields are optional: when absent, the DTO gets an
                            // empty URL and a length of 0, so text-only entries still parse.
                            // getInt also accepts a numeric string such as "12".
                            msg.setVoiceUrl(objectMsg.has("voiceFileUrl") ? objectMsg.getString("voiceFileUrl") : "");
                            msg.setVoiceLength(objectMsg.has("voiceLength") ? objectMsg.getInt("voiceLength") : 0);

                            msg.setPicUrl(objectMsg.has("picUrl") ? objectMsg.getString("picUrl") : "");

                            latestMsgList.add(msg);
                        }
                        // A "1" reply with an empty objectMsgList still succeeds and carries an
                        // empty list.
                        result = new Result(true, null, latestMsgList);
                    }
                    else {
                        // On failure the server's text under "message" is passed through. If that
                        // key is missing, the JSONException path takes over instead.
                        result = new Result(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
