package net.quatenex.szxy.nx.android.asynctask.classShare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间，删除动态
 */
public class DeletePersonalShareTask extends AbstractTask
{

    /**
     * Sent as the string form of its getValue() number.
     */
    ShareTypeEnum shareType;

    public DeletePersonalShareTask(Context context, boolean isShowDialog, ShareTypeEnum mShareType)
    {
        super(context, isShowDialog);
        this.shareType = mShareType;
    }

    /**
     * param[0] carries both the LoginedUser, as its object, and the share id, as its message.
     */
    @Override
    protected Result doHttpRequest(Params... param)
    {
        LoginedUser loginedUser = (LoginedUser) param[0].getObject();
        String shareId = param[0].getMessage();//动态id
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareId", shareId);
        params.put("shareType", shareType.getValue() + "");
        params.put("accountId", loginedUser.getAccountId());

        String responseText = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/classCircle/deletePersonalClassShare.htm", params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responseText))
        {
            return new Result(false, "连接服务器失败");
        }

        Result result = null;
        try
        {
            LogUtils.debug(responseText);
            JSONObject obj = new JSONObject(responseText);

            // Success mirrors the server flag equal to "1". The message is null either way, so the
            // server's reason never reaches the caller.
            result = new Result("1".equals(obj.getString("success")),null);
        }
        catch (JSONException e)
        {
            // A missing success key or unparseable text ends up here.
            LogUtils.error(e);
            result=new Result(false, "服务器返回数据错误");
        }

        return result;
    }

}
