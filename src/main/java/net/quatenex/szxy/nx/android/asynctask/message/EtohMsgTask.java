/*
 * Loads one page of inbox messages of a given type for the logged-in account. The constructor
 * fixes the message type, sender user type and page index for each task instance, so each page
 * needs its own task. doHttpRequest posts these with the account id to the inbox4Msg endpoint. It
 * maps each element of the reply's data array into a MessageDto, filling optional attachment
 * fields with defaults and stamping every message with the page index the server reports. The list
 * of messages travels in the success Result.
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

public class EtohMsgTask extends AbstractTask {
    /**
     * These three are fixed for the task's lifetime; doHttpRequest reads them instead of taking
     * them from params.
     */
    private int msgType;
    private int fromUserType;
    private int pageIndex;
    
    
    public EtohMsgTask(Context context, Boolean showProgressDialog, int msgType, int fromUserType, int pageIndex) {
        super(context, showProgressDialog);
        
        this.msgType = msgType;
        this.fromUserType = fromUserType;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
    	LoginedUser existLoginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", existLoginedUser.getAccountId());
        
        // message type 11 is requested from the server as type 1
        if(msgType == 11){
            paramsMap.put("msgType", "1");
        } else {
            paramsMap.put("msgType", "" + msgType);
        }
        
        // Numbers are sent as decimal strings, so a fromUserType of 2 becomes "2".
        paramsMap.put("fromUserType", "" + fromUserType);
        paramsMap.put("pageIndex", "" + pageIndex);

        String httpResult = HttpUtils.requestURLPost(existLoginedUser.getWebsiteConfig().getEtohUrl() +  "/message/inbox4Msg.htm", paramsMap,
                existLoginedUser.getAccountId());
        if (StringUtils.isEmpty(httpResult)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(httpResult);
        
        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            // Anything other than "0" is success. On failure a fixed message is returned, and the
            // server's own message is ignored.
            Boolean success = !"0".equals(jsonObject.getString("success"));
            if (!success) {
                return new Result(false, "返回信息错误");
            }

            List<MessageDto> messageList = new ArrayList<MessageDto>();
            List<MessageDto> needDeleteList = new ArrayList<MessageDto>();
            // data and pi are both required. If either is missing, getJSONArray or getInt throws
            // and the catch returns a server-error Result.
            JSONArray messageJSONArray = jsonObject.getJSONArray("data");
            int responsePageIndex = jsonObject.getInt("pi");

            if(messageJSONArray != null){
                for (int j = 0; j < messageJSONArray.length(); j++) {
                    JSONObject messageJSONObject = messageJSONArray.getJSONObject(j);
                    MessageDto messageDto = new MessageDto();
                    // id, senderNameDesc, creationTimeStr, title, content and isRead are required;
                    // one missing key in any message fails the whole page.
                    messageDto.setMessageId(messageJSONObject.getString("id"));
                    messageDto.setSenderName(messageJSONObject.getString("senderNameDesc"));
                    messageDto.setSendTime(messageJSONObject.getString("creationTimeStr"));
                    // Uses the instance's msgType, so a task built with 11 labels its messages 11,
                    // although the server was asked for 1.
                    messageDto.setMsgType(msgType);
                    messageDto.setTitle(messageJSONObject.getString("title"));
                    messageDto.setRealContent(messageJSONObject.getString("content"));
                    messageDto.setRead(messageJSONObject.getBoolean("isRead"));
                    // Optional keys fall back to 0 for numbers and the empty string for URLs. A
                    // message without them gets homeWorkType 0 and no voice or picture URLs.
                    messageDto.setHomeWorkType(messageJSONObject.has("homeWorkType") ? messageJSONObject.getInt("homeWorkType") : 0);
                    messageDto.setVoiceUrl(messageJSONObject.has("homeWorkVoiceUrl") ? messageJSONObject.getString("homeWorkVoiceUrl") : "");
                    messageDto.setVoiceLength(messageJSONObject.has("homeWorkVoiceLength") ? messageJSONObject.getInt("homeWorkVoiceLength") : 0);
                    messageDto.setPicsUrl(messageJSONObject.has("picsUrl") ? messageJSONObject.getString("picsUrl") : "");
                    messageDto.setImageUrlPre(messageJSONObject.has("imageUrlPre") ? messageJSONObject.getString("imageUrlPre") : "");
                    // Every message on the page gets the same value from the reply's pi, so a pi
                    // of 3 stamps all of them with 3.
                    messageDto.setShowPageIndex(responsePageIndex);
                    messageList.add(messageDto);

                    if (!messageDto.isRead()) {
                        needDeleteList.add(messageDto);
                    }
                }
            }

            return new Result(true, null, messageList);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
