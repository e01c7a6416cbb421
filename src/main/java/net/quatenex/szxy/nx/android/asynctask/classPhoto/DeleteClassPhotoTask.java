/*
 * Sends a request to delete one class photo and turns the server's JSON reply into a Result.
 * doHttpRequest reads the logged-in user and the photo id from the first Params element, posts
 * both together with the account id, and treats a "success" value of "1" as a successful delete.
 */
package net.quatenex.szxy.nx.android.asynctask.classPhoto;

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
 * 删除班级照片
 */
public class DeleteClassPhotoTask extends AbstractTask {

    ShareTypeEnum shareType;

    public DeleteClassPhotoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // params[0] must carry the LoginedUser as its object and the photo id as its message; no
        // other element is read.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // 照片ID
        String id = params[0].getMessage();

        // 请求URL
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/deleteClassPhoto.htm";

        // 参数
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", id);
        requestParams.put("accountId", loginedUser.getAccountId());

        String str = HttpUtils.requestURLPost(url, requestParams, loginedUser.getAccountId());
        // A null or empty reply is reported as a connection failure and returns before any JSON
        // parsing.
        if (StringUtils.isEmpty(str)) {
            return new Result(false, "连接服务器失败");
        }

        Result result = null;

        LogUtils.debug(str);

        try {
            JSONObject jsonObject = new JSONObject(str);

            String success = jsonObject.getString("success");
            // Any value other than the string "1", such as "0", gives a failed Result with no
            // message.
            if ("1".equals(success)) {
                result = new Result(true, null);
            } else {
                result = new Result(false, null);
            }

        } catch (JSONException e) {

            LogUtils.error(e);

            // This also covers a reply without a "success" key, because getString throws for a
            // missing key.
            result = new Result(false, "服务器返回数据错误");
        }

        return result;
    }
}
