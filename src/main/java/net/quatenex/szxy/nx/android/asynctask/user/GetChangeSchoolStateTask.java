/*
 * Reads the status of the logged-in account's school change from the getChangeSchoolState
 * endpoint. On success it packs the state code, the optional school id and name, and the caller's
 * own account id into a UserDto payload with no message. A failure reply returns the server
 * message, and an empty or unparsable reply returns a fixed error text.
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
 * 获取改变学校信息状态
 */
public class GetChangeSchoolStateTask extends AbstractTask {

    public GetChangeSchoolStateTask(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        String ret = HttpUtils.requestURLPost(
                loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getChangeSchoolState.htm",
                urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", ret);
        try {
            JSONObject object = new JSONObject(ret);
            if ("1".equals(object.getString("success"))) {
                // state is required: getInt throws if it is missing or not numeric, which gives
                // the data-error result. schoolId and schoolName fall back to empty strings
                // instead.
                int state = object.getInt("state");
                String schoolId = object.has("schoolId") ? object.getString("schoolId") : "";
                String schoolName = object.has("schoolName") ? object.getString("schoolName") : "";
                UserDto userDto = new UserDto();
                // The account id comes from the logged-in user, not from the reply, so the dto
                // always names the account that asked.
                userDto.setAccountId(loginedUser.getAccountId());
                userDto.setState(state);
                userDto.setSchoolId(schoolId);
                userDto.setSchoolName(schoolName);
                // No message text is set on success, so the caller reads everything from the dto.
                return new Result(true, null, userDto);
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
