/*
 * Deletes a message template on the server. The constructor records the template id and message
 * type, and doHttpRequest posts them with the account id to the removeTemplate endpoint. It fills
 * one result variable through an if/else chain and returns it at the end. Because it catches every
 * Exception, any failure after the reply arrives becomes the generic request-error result.
 */
package net.quatenex.szxy.nx.android.asynctask.template;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 删除模板
 */
public class DeleteTemplateTask extends AbstractTask {
    private String templateId;
    private int msgType;
    
    public DeleteTemplateTask(Context context, String templateId, int msgType) {
        super(context);
        this.templateId = templateId;
        this.msgType = msgType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Always reassigned by one of the branches below before the return.
        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/removeTemplate.htm";
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        urlParams.put("templateId", this.templateId);
        // The numeric type is sent as its decimal string, so 2 becomes "2".
        urlParams.put("msgType", this.msgType+"");
        
        String ret = HttpUtils.requestURLPost(url, urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        }
        else {
            try {
                JSONObject object = new JSONObject(ret);
                if ("1".equals(object.getString("success"))) {
                    // On success the server's own message is passed back as the Result text, so
                    // the caller can show it directly.
                    result = new Result(true, object.getString("message"));
                }
                else {
                    result = new Result(false, object.getString("message"));
                }
            }
            catch (Exception e) {
                result = new Result(false, "请求异常");
                LogUtils.error("", e);
                e.printStackTrace();
            }
        }
        return result;
    }
}
