/*
 * Fetches the latest messages for the logged-in account and returns them as a list of MessageDto.
 * doHttpRequest posts accountId to the getLatestMessage endpoint and checks the success flag. It
 * then converts each element of objectMsgList into a DTO, keeping array order. Two nested catches
 * turn JSON errors and any other exception thrown inside the try into failed Results.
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
 * 获取最新消息
 *
 *
 */
public class LatestMsgTask extends AbstractTask {

    public LatestMsgTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser. This line sits outside the try, so a wrong type
        // throws to the caller instead of becoming a Result.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        try {
            String result = HttpUtils.requestURLPost(
                    user.getWebsiteConfig().getEtohUrl() + "/message/getLatestMessage.htm",
                    paramsMap, user.getAccountId());
            if (StringUtils.isEmpty(result)) {
                return new Result(false, "连接服务器失败");
            }
            LogUtils.debug(result);
            try {
                JSONObject json = new JSONObject(result);
                String success = json.getString("success");
                // Here success must be exactly "1"; any other value returns the server's
                // "message". If that key is missing, the JSONException catch applies.
                if ("1".equals(success)) {
                    List<MessageDto> list = new ArrayList<MessageDto>();
                    JSONArray array = json.getJSONArray("objectMsgList");
                    // An empty objectMsgList gives a successful Result holding an empty list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MessageDto msg = new MessageDto();
                        // type is read as a string and then parsed. A non-numeric value such as
                        // "a" throws NumberFormatException, which only the outer catch handles.
                        msg.setMsgType(Integer.valueOf(obj.getString("type")));
                        msg.setSendTime(obj.getString("sendTime"));
                        msg.setRealContent(obj.getString("content"));
                        msg.setSenderName(obj.getString("senderNameDesc"));
                        msg.setReceiverName(obj.getString("receiverNameDesc"));
                        // Voice and picture keys are optional and default to "" and 0.
                        msg.setVoiceUrl(obj.has("voiceFileUrl") ? obj.getString("voiceFileUrl") : "");
                        msg.setVoiceLength(obj.has("voiceLength") ? obj.getInt("voiceLength") : 0);
                        msg.setPicUrl(obj.has("picUrl") ? obj.getString("picUrl") : "");
                        list.add(msg);
                    }
                    return new Result(true, null, list);
                }
                else {
                    return new Result(false, json.getString("message"));
                }
            }
            catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        }
        catch (Exception e) {
            return new Result(false, "请求异常");
        }
    }

}
