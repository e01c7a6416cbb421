/*
 * Fetches one page of homework the logged-in account has sent, optionally narrowed to one class,
 * from the homework outbox endpoint, and maps the short-keyed JSON entries onto MessageDto
 * objects. The constructor fixes the page, the class and the receiver type. doHttpRequest builds
 * the form, posts it, checks the success flag and copies the page value "pi" onto every item.
 * Failures come back as unsuccessful Results with a message.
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
 * 根据班级查看作业列表
 * 
 *
 */
public class GetHomeworkByClassTask extends AbstractTask {

    private int          pageIndex;
    /**
     * May be null or empty, in which case no class key is sent.
     */
    private String       classId;
    private int          receiverType;

    public GetHomeworkByClassTask(Context context, Boolean showProgressDialog, String classId,
            int pageIndex, int receiverType) {
        super(context, showProgressDialog);
        this.pageIndex = pageIndex;
        this.classId = classId;
        this.receiverType = receiverType;
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // The first parameter must wrap a LoginedUser; its account id and site config build the
        // request.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        
        param.put("pageIndex", pageIndex + "");
        param.put("receiverType", receiverType + "");
        // classId is added only when non-empty, so null or "" leaves the key out of the form
        // entirely.
        if (!StringUtils.isEmpty(classId)) {
            param.put("classId", classId);
        }

            String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
                    .getEtohUrl() 
                    + "/homework/outbox4Homework.htm", param, loginedUser.getAccountId());
            if (StringUtils.isEmpty(jsonStr)) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
            }

            LogUtils.debug(jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Only "0" fails here; any other value goes on to parse the page, and a missing
                // key ends in the JSON error result.
                if ("0".equals(jsonObject.getString("success"))) {
                    return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
                }

                List<MessageDto> messageResult = new ArrayList<MessageDto>();
                JSONArray messageList = jsonObject.getJSONArray("data");
                int maxPagesize = jsonObject.getInt("pi");
                if (messageList != null) {
                    for (int i = 0; i < messageList.length(); i++) {
                        JSONObject messageJson = messageList.getJSONObject(i);
                        MessageDto messageDto = new MessageDto();
                        messageDto.setMessageId(messageJson.getString("id"));
                        // The keys are short forms: t, tit and c feed the time, title and content,
                        // and fk below feeds the reply ratio. These and id are required, so one
                        // missing key fails the whole page.
                        messageDto.setSendTime(messageJson.getString("t"));
                        messageDto.setTitle(messageJson.getString("tit"));
                        messageDto.setRealContent(messageJson.getString("c"));
                        // Optional flags default when absent: the receive type to 1, and the
                        // picture and voice flags to 0.
                        messageDto.setReceiveType(messageJson.has("rt") ? messageJson.getInt("rt")
                                : 1);
                        messageDto.setHasPic(messageJson.has("pic") ? messageJson.getInt("pic") : 0);
                        messageDto.setHasVoice(messageJson.has("v") ? messageJson.getInt("v") : 0);
                        messageDto.setReplyRatio(messageJson.getString("fk")); 
                        // Every item carries the same "pi" value, read once above.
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
