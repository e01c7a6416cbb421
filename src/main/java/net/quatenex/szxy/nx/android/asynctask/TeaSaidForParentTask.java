/*
 * Fetches a parent's messages for the logged-in account from one of four server endpoints, then
 * flattens the JSON reply into a list of per-date maps. The two constructor flags choose the
 * endpoint: homework only or all messages, and one day or the recent week. doHttpRequest reads the
 * user from the first Params and, for the one-day variants, a date string from the second. It
 * posts the account id, parses the reply and returns a Result whose list holds one map per date,
 * each with a "date" entry and a "realMsgMapList" of message maps.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaSaidForParentTask extends AbstractTask {
    /**
     * When true, the request carries a "dateTime" taken from params[1] and goes to a per-day
     * endpoint; when false, no date is sent and a recent-week endpoint is used.
     */
    private final boolean isForDay;

    //是否只请求作业
    private boolean isOnlyHomeWork;

    public TeaSaidForParentTask(Context context, boolean isShow, boolean isForDay,
            boolean isOnlyHomeWork) {
        super(context, isShow);
        this.isForDay = isForDay;
        this.isOnlyHomeWork = isOnlyHomeWork;
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // params[0] must hold a LoginedUser; its account id is sent both as a form field and as
        // the third argument to requestURLPost.
        LoginedUser user = (LoginedUser)params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        String ret = null;
        if (isOnlyHomeWork) { // 只请求作业
            if (isForDay) { // 请求一天的
                // Only the day variants read params[1], so a week request can be made with a
                // single Params.
                String dateStr = (String)params[1].getObject();
                paramsMap.put("dateTime", dateStr);
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                        + "/message/getHomeWorkForDay.htm", paramsMap, user.getAccountId());
            }
            else {// 请求一周的
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                        + "/message/getRecentWeekHomeWork.htm", paramsMap, user.getAccountId());
            }
        }
        else { // 请求所有数据
            if (isForDay) {
                String dateStr = (String)params[1].getObject();
                paramsMap.put("dateTime", dateStr);
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                        + "/message/getMessageForDay.htm", paramsMap, user.getAccountId());
            }
            else {
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                        + "/message/getRecentWeekMessage.htm", paramsMap, user.getAccountId());
            }
        }

        // A null or empty reply is reported as a failure before any parsing is tried.
        if (StringUtils.isEmpty(ret)) {
            return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
        }

        LogUtils.debug(ret);
        try {
            JSONObject obj = new JSONObject(ret);
            // Only a success value of "0" is treated as failure; any other value goes on to
            // parsing, while a missing key throws and ends in the generic error result at the end.
            if ("0".equals(obj.getString("success"))) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
            }
            else {
                List<HashMap<String, Object>> messageMapList = new ArrayList<HashMap<String, Object>>();
                // A null or absent messageArray is a success with an empty list, not an error.
                if (obj.isNull("messageArray")) {
                    return new net.quatenex.szxy.nx.android.entity.Result(true, null, messageMapList);
                }
                JSONArray messageArray = obj.getJSONArray("messageArray");
                if (messageArray != null) {
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject innerObj = messageArray.getJSONObject(i);

                        // Each element of messageArray is a date group whose "message" array holds
                        // that date's messages; a group without it throws, and the whole call
                        // fails.
                        JSONArray realMessageList = innerObj.getJSONArray("message");

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        List<HashMap<String, Object>> realMsgMapList = new ArrayList<HashMap<String, Object>>();
                        for (int j = 0; j < realMessageList.length(); j++) {
                            JSONObject messageObj = realMessageList.getJSONObject(j);

                            HashMap<String, Object> messageMap = new HashMap<String, Object>();
                            messageMap.put("messageId", messageObj.get("messageId"));
                            messageMap.put("messageType", messageObj.get("messageType"));
                            // Two server fields are renamed for the consumer: senderName is stored
                            // as senderNameDesc and content as realContent.
                            messageMap.put("senderNameDesc", messageObj.get("senderName"));
                            messageMap.put("title", messageObj.get("title"));
                            messageMap.put("realContent", messageObj.get("content"));
                            messageMap.put("time", messageObj.get("time"));
                            messageMap.put("needSms", messageObj.get("needSms"));
                            // The homework fields are optional and default to 0 or "", so plain
                            // messages and homework share one map shape.
                            messageMap.put("homeWorkType", messageObj.has("homeWorkType") ? messageObj.getInt("homeWorkType") : 0);
                            messageMap.put("homeWorkVoiceUrl", messageObj.has("homeWorkVoiceUrl") ? messageObj.getString("homeWorkVoiceUrl") : "");
                            messageMap.put("homeWorkVoiceLength", messageObj.has("homeWorkVoiceLength") ?  messageObj.getInt("homeWorkVoiceLength") : 0);
                            messageMap.put("picUrl", messageObj.has("picUrl") ? messageObj.getString("picUrl") : "");
                            realMsgMapList.add(messageMap);
                        }

                        map.put("date", innerObj.get("date"));

                        map.put("realMsgMapList", realMsgMapList);

                        messageMapList.add(map);
                    }
                }
                return new net.quatenex.szxy.nx.android.entity.Result(true, null, messageMapList);
            }
        }
        catch (JSONException e) {
            // A parse error in any message discards every group built so far, and control falls
            // through to the failure result below.
            LogUtils.error("", e);
        }
        return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
    }
}
