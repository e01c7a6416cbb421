/*
 * Loads one page of received messages for the logged-in account and merges it into a list the
 * caller holds. The constructor fixes the message type, the paging direction and that list.
 * doHttpRequest derives the paging cursor from the list and posts it with the account id. It then
 * parses each data entry into a MessageDto and inserts the new items at the front or back of the
 * same list. The Result carries only the newly parsed page.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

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

public class EtohMsgTask extends AbstractTask {

    private String msgType;
    /**
     * True fetches items newer than the head of msgDtoList and prepends them; false fetches items
     * after its tail and appends them.
     */
    private boolean fromHead;
    /**
     * The caller's list is both the source of the cursor and the target of the merge, so it is
     * changed in place. It may be null.
     */
    private List<MessageDto> msgDtoList;

    public EtohMsgTask(Context context, Boolean isShow, String msgType, boolean fromHead, List<MessageDto> msgDtoList) {
        super(context, isShow.booleanValue());
        this.msgType = msgType;
        this.fromHead = fromHead;
        this.msgDtoList = msgDtoList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("msgType", msgType);
        // A null or empty list sends no messageId or getNewer. For [m3, m2, m1], fromHead sends
        // messageId m3 with getNewer "true"; otherwise it sends m1 with "false".
        if (msgDtoList != null && !msgDtoList.isEmpty()) {
            if (fromHead) {
                paramsMap.put("messageId", msgDtoList.get(0).getMessageId());
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", msgDtoList.get(msgDtoList.size() - 1).getMessageId());
                paramsMap.put("getNewer", "false");
            }
        }
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/android/inboxV2.htm", paramsMap, user.getAccountId());
        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);

            try {
                JSONObject obj = new JSONObject(ret);
                // Failure is signalled by error equal to "1"; any other value is parsed as data. A
                // missing error key throws JSONException.
                if ("1".equals(obj.getString("error"))) {
                    result = new Result(false, "返回信息错误");
                } else {
                    List<MessageDto> messageDtoList = new ArrayList<MessageDto>();
                    List<MessageDto> unreadMsgDtoList = new ArrayList<MessageDto>();
                    MessageDto messageDto;
                    JSONArray array = obj.getJSONArray("data");
                    if (array != null) {
                        // One malformed entry fails the whole page. msgDtoList stays untouched in
                        // that case, because the merge only runs after the loop.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);
                            messageDto = new MessageDto();
                            messageDto.setMessageId(innerObj.getString("id"));
                            messageDto.setSenderName(innerObj.getString("senderNameDesc"));
                            // creationTime is an object whose time field holds epoch milliseconds,
                            // formatted as yyyy-MM-dd HH:mm.
                            messageDto.setSendTime(DateUtils.date2String(new Date(innerObj.getJSONObject("creationTime").getLong("time")),
                                    "yyyy-MM-dd HH:mm"));
                            messageDto.setMsgType(innerObj.getInt("typeInt"));
                            messageDto.setTitle(innerObj.getString("title"));
                            messageDto.setRealContent(innerObj.getString("content"));
                            // Only the first receiver's read flag is used; an empty receivers
                            // array throws JSONException.
                            messageDto.setRead(innerObj.getJSONArray("receivers").getJSONObject(0).getBoolean("read"));

                            boolean needSms = innerObj.getBoolean("needSms");
                            messageDto.setNeedSms(needSms);
                            // A sendTime object is required only when needSms is true.
                            if (needSms) {
                                messageDto.setSendSmsTime(DateUtils.date2String(new Date(innerObj.getJSONObject("sendTime").getLong("time")),
                                        "yyyy-MM-dd HH:mm"));
                            }
                            // The homework and picture fields are optional and default to 0 or an
                            // empty string.
                            messageDto.setHomeWorkType(innerObj.has("homeWorkType") ? innerObj.getInt("homeWorkType") : 0);
                            messageDto.setVoiceUrl(innerObj.has("homeWorkVoiceUrl") ? innerObj.getString("homeWorkVoiceUrl") : "");
                            messageDto.setVoiceLength(innerObj.has("homeWorkVoiceLength") ? innerObj.getInt("homeWorkVoiceLength") : 0);
                            messageDto.setPicUrl(innerObj.has("picUrl") ? innerObj.getString("picUrl") : "");

                            messageDtoList.add(messageDto);
                            if (!innerObj.getJSONArray("receivers").getJSONObject(0).getBoolean("read")) {
                                unreadMsgDtoList.add(messageDto);
                            }
                        }

                        if (msgDtoList != null) {
                            if (fromHead) {
                                // addAll at index 0 keeps the page's own order at the front:
                                // merging [m5, m4] into [m3, m2, m1] gives [m5, m4, m3, m2, m1].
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
