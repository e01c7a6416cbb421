/*
 * Moves the logged-in account to another school by posting the account id and the new school id to
 * the changeSchool endpoint. On success, the optional classId and className in the reply are
 * copied into a UserDto, which is returned together with the server message. A failure reply
 * returns only the message, and an empty or unparsable reply returns a fixed error text.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改学校信息
 */
public class ChangeSchoolTask extends AbstractTask {
    private String schoolId;

    public ChangeSchoolTask(Context context, boolean showProgressBar, String schoolId) {
        super(context, showProgressBar);
        this.schoolId = schoolId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", user.getAccountId());
        urlParams.put("schoolId", schoolId);
        String ret = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/user/changeSchool.htm", urlParams,
                user.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", ret);
        try {
            JSONObject object = new JSONObject(ret);
            if ("1".equals(object.getString("success"))) {
                UserDto userDto = new UserDto();
                // classId and className may be absent; a missing key yields an empty string
                // instead of throwing. For example, a reply holding only success and message gives
                // a UserDto with both values empty.
                userDto.setClassId(object.has("classId") ? object.getString("classId") : "");
                userDto.setClassName(object.has("className") ? object.getString("className") : "");
                // The message key is still required. Without it getString throws, and the
                // parse-error result is returned even though success was "1".
                return new Result(true, object.getString("message"), userDto);
            }
            else {
                return new Result(false, object.getString("message"));
            }
        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
