/*
 * Fetches the full detail of one homework message for the logged-in account and maps the
 * "homework" object in the JSON reply into a MsgHomework. The message id is not a constructor
 * argument; it is read from the LoginedUser's extend value, which must hold that id when the task
 * runs. Only a success value of "1" is accepted; otherwise the server's "message" text is returned
 * in a failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgHomework;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeworkDetailTask extends AbstractTask {

    public GetHomeworkDetailTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // The first parameter must wrap a LoginedUser carrying both the account id and the message
        // id.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        // The extend value is sent as messageId as it stands; nothing here checks it for null or
        // emptiness.
        param.put("messageId", loginedUser.getExtend());

        String jsonStr;
        jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/message/getHomeworkById.htm", param, loginedUser.getAccountId());
        if (StringUtils.isEmpty(jsonStr)) {
            return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
        }

        Log.d("sxzy", jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Any value other than "1" fails with the server's own "message"; if that key is
            // missing, control falls to the JSON catch below.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, jsonObject
                        .getString("message"));
            }

            JSONObject homework = (JSONObject)jsonObject.get("homework");
            MsgHomework msgHomework = new MsgHomework();
            // sender, title, sendTime and content are required; a missing one ends in the generic
            // data-error result.
            msgHomework.setSender(homework.getString("sender"));
            msgHomework.setTitle(homework.getString("title"));
            msgHomework.setSendTime(DateUtils.string2DateTimeByMinutes(homework
                    .getString("sendTime")));
            msgHomework.setContent(homework.getString("content"));
            // The voice length is read from the key "voiceLenght" and defaults to 0; the URL
            // fields below default to empty strings when absent.
            msgHomework.setVoiceLength(homework.has("voiceLenght") ? homework.getInt("voiceLenght")
                    : 0);
            msgHomework.setVoiceUrl(homework.has("voiceUrl") ? homework.getString("voiceUrl") : "");
            msgHomework.setPicsUrl(homework.has("picsUrl") ? homework.getString("picsUrl") : "");
            msgHomework.setImageUrlPre(homework.has("imageUrlPre") ? homework
                    .getString("imageUrlPre") : "");

            return new net.quatenex.szxy.nx.android.entity.Result(true, null, msgHomework);
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回数据错误");
        }

    }

}
