/*
 * Fetches one page of shared homework entries, optionally filtered by class and by message, and
 * maps them onto MessageDto objects. The constructor fixes the page and the two optional filters.
 * doHttpRequest adds each filter to the form only when it is non-empty, posts to the share-list
 * endpoint and parses the "data" array. Unlike the outbox tasks, every entry field here is
 * optional with a default, and the page value comes from "ps" and is stored as a max page size.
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
 * 根据班级id查看所有分享列表
 * 
 *
 */
public class GetSharedHwByClassTask extends AbstractTask {

    /**
     * classId and messageId are optional filters; a null or empty value is simply left out of the
     * request.
     */
    private String classId;
    private int    pageIndex;
    private String messageId;

    public GetSharedHwByClassTask(Context context, Boolean showProgressDialog, String classId,
            int pageIndex, String messageId) {
        super(context, showProgressDialog);
        this.classId = classId;
        this.pageIndex = pageIndex;
        this.messageId = messageId;
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // The first parameter must wrap a LoginedUser; its account id and site config build the
        // request.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        param.put("pageIndex", pageIndex + "");
        // With both filters empty, the form holds only the account id and the page index.
        if (!StringUtils.isEmpty(classId)) {
            param.put("classId", classId);
        }
        if (!StringUtils.isEmpty(messageId)) {
            param.put("messageId", messageId);
        }

        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/homework/shareList.htm", param, loginedUser.getAccountId());
        if (StringUtils.isEmpty(jsonStr)) {
            return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
        }

        LogUtils.debug(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only "0" fails; a missing "success" key throws and yields the generic error result.
            if ("0".equals(jsonObject.getString("success"))) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
            }

            List<MessageDto> messageResult = new ArrayList<MessageDto>();
            JSONArray messageList = jsonObject.getJSONArray("data");
            // If "ps" is absent, this is 0. Either way it is copied onto every item through
            // setMaxPagesize, so an empty page carries no copy of it.
            int maxPagesizeHw = jsonObject.has("ps") ? jsonObject.getInt("ps") : 0;

            if (messageList != null) {
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject messageJson = messageList.getJSONObject(i);
                    MessageDto messageDto = new MessageDto();

                    messageDto.setMaxPagesize(maxPagesizeHw);
                    // Every field is read with has() and a default (empty string for text, 0 for
                    // numbers), so an entry missing keys still parses; only a value that cannot be
                    // read as the requested type throws.
                    messageDto.setMessageId(messageJson.has("id") ? messageJson.getString("id") : "");
                    messageDto.setTitle(messageJson.has("n1") ? messageJson.getString("n1") : "");
                    messageDto.setSenderName(messageJson.has("sn") ? messageJson.getString("sn") : "");
                    messageDto.setHomeworkId(messageJson.has("hid") ? messageJson.getString("hid")
                            : "");
                    messageDto.setSendTime(messageJson.has("t") ? messageJson.getString("t") : "");
                    messageDto.setRealContent(messageJson.has("n2") ? messageJson.getString("n2")
                            : "");

                    messageDto.setHasPic(messageJson.has("pic") ? messageJson.getInt("pic") : 0);
                    messageDto.setHasVoice(messageJson.has("v") ? messageJson.getInt("v") : 0);

                    messageDto.setShareNum(messageJson.has("num") ? messageJson.getInt("num") : 0);
                    messageDto.setDegree(messageJson.has("d") ? messageJson.getInt("d") : 0);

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
