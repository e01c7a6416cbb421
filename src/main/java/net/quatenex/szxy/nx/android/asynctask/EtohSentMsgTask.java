/*
 * Loads one page of messages the logged-in account has sent and merges it into a list the caller
 * holds. The cursor comes from the head or tail of that list, depending on fromHead, and is posted
 * with the account id and message type. Each data entry becomes a MessageDto carrying the receiver
 * description, the type text and the read ratio. The new page is then inserted into the caller's
 * list in place, and only that page is returned in the Result.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtohSentMsgTask extends AbstractTask {

    private String msgType;
    /**
     * The caller's list, which supplies the cursor and receives the merged page. It may be null;
     * the merge below checks for that separately.
     */
    private List<MessageDto> msgDtoList;
    /**
     * True asks for items newer than the first list element and prepends them; false asks for
     * items after the last element and appends them.
     */
    private boolean fromHead;

    public EtohSentMsgTask(Context context, Boolean isShow, String msgType, List<MessageDto> msgDtoList, boolean fromHead) {
        super(context, isShow.booleanValue());
        this.msgType = msgType;
        this.msgDtoList = msgDtoList;
        this.fromHead = fromHead;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("msgType", msgType);
        // When the list has items, the cursor for [s3, s2, s1] is s3 with getNewer "true" if
        // fromHead, otherwise s1 with "false". With no items, no cursor is sent.
        if (!Validators.isEmpty(msgDtoList)) {
            if (fromHead) {
                paramsMap.put("messageId", msgDtoList.get(0).getMessageId());
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", msgDtoList.get(msgDtoList.size() - 1).getMessageId());
                paramsMap.put("getNewer", "false");
            }
        }

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/android/sentMessagesV2.htm", paramsMap, user.getAccountId());
        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);

            try {
                JSONObject obj = new JSONObject(ret);
                // An error value of "1" is a failure with a fixed message; any other value is
                // parsed as data. A missing error key throws JSONException.
                if ("1".equals(obj.getString("error"))) {
                    result = new Result(false, "返回信息错误");
                } else {
                    List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
                    MessageDto messageDto;
                    JSONArray array = obj.getJSONArray("data");
                    if (array != null) {
                        // Every entry must carry id, receiverNameDesc, creationTime, typeStr,
                        // title, content, receivers, readRatio and needSms. A missing one fails
                        // the whole page before the caller's list is touched.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);
                            messageDto = new MessageDto();
                            messageDto.setMessageId(innerObj.getString("id"));
                            messageDto.setReceiverName(innerObj.getString("receiverNameDesc"));
                            // The time field of creationTime is epoch milliseconds, rendered as
                            // yyyy-MM-dd HH:mm.
                            messageDto.setSendTime(DateUtils.date2String(new Date(innerObj.getJSONObject("creationTime").getLong("time")),
                                    "yyyy-MM-dd HH:mm"));
                            messageDto.setMsgTypeStr(innerObj.getString("typeStr"));
                            messageDto.setTitle(innerObj.getString("title"));
                            messageDto.setRealContent(innerObj.getString("content"));
                            // Only the first receiver's read flag is taken; an empty receivers
                            // array throws JSONException.
                            messageDto.setRead(innerObj.getJSONArray("receivers").getJSONObject(0).getBoolean("read"));
                            // The read ratio is kept as the server's text, without parsing.
                            messageDto.setReadRatio(innerObj.getString("readRatio"));

                            boolean needSms = innerObj.getBoolean("needSms");
                            messageDto.setNeedSms(needSms);
                            // sendTime must be present only when needSms is true.
                            if (needSms) {
                                messageDto.setSendSmsTime(DateUtils.date2String(new Date(innerObj.getJSONObject("sendTime").getLong("time")),
                                        "yyyy-MM-dd HH:mm"));
                            }
                            // The homework voice and picture fields are optional, with 0 or an
                            // empty string as defaults.
                            messageDto.setHomeWorkType(innerObj.has("homeWorkType") ? innerObj.getInt("homeWorkType") : 0);
                            messageDto.setVoiceUrl(innerObj.has("homeWorkVoiceUrl") ? innerObj.getString("homeWorkVoiceUrl") : "");
                            messageDto.setVoiceLength(innerObj.has("homeWorkVoiceLength") ? innerObj.getInt("homeWorkVoiceLength") : 0);
                            messageDto.setPicUrl(innerObj.has("picUrl") ? innerObj.getString("picUrl") : "");

                            messageDtoList.add(messageDto);
                        }

                        if (msgDtoList != null) {
                            if (fromHead) {
                                // Prepending keeps the page's order: [s5, s4] added at index 0 of
                                // [s3, s2, s1] yields [s5, s4, s3, s2, s1].
                                msgDtoList.addAll(0, messageDtoList);
                            } else {
                                msgDtoList.addAll(messageDtoList);
                            }
                        }
                    }

                    result = new Result(true, null, messageDtoList);
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }
}
