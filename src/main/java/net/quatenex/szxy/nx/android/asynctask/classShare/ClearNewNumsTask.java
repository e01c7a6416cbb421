package net.quatenex.szxy.nx.android.asynctask.classShare;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除消息栏里的数字
 */
public class ClearNewNumsTask extends AbstractTask
{

    public ClearNewNumsTask(Context context, boolean isShowDialog)
    {
        super(context, isShowDialog);
    }

    /**
     * param[0] must carry the LoginedUser. Only the server's success flag is used; the reply text
     * is fixed, not taken from the server.
     */
    @Override
    protected Result doHttpRequest(Params... param)
    {
        LoginedUser loginedUser = (LoginedUser) param[0].getObject();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        String responseText = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/clearAllNewNums.htm",
                params, loginedUser.getAccountId());
        // A null or empty response fails here, before any parsing.
        if (StringUtils.isEmpty(responseText))
        {
            return new Result(false, "返回信息错误");
        }

        Result result = null;
        try
        {
            LogUtils.debug(responseText);
            JSONObject obj = new JSONObject(responseText);
            if ("1".equals(obj.getString("success")))
            {
                result = new Result(true, "清除成功");
            }
            else
            {
                result = new Result(false, "清除失败");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

}
