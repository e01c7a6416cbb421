/*
 * Lists the other accounts linked to the logged-in account, leaving out student accounts.
 * doHttpRequest posts the account id to querySameAccountsByAccountId, then walks the users array
 * and builds one LoginedUser per entry. Each entry gets the caller's website config and a password
 * decoded with SecurityUtils. The filtered list is the Result payload, so an empty users array, or
 * one holding only students, gives a successful Result with an empty list.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询关联的其他账号，学生账号除外
 */
public class ChoiceOtherAccountTask extends AbstractTask {

    public ChoiceOtherAccountTask(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        String ret = HttpUtils.requestURLPost(
                loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/user/querySameAccountsByAccountId.htm", urlParams,
                loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        try {
            JSONObject object = new JSONObject(ret);
            if ("1".equals(object.getString("success"))) {
                List<LoginedUser> lstUsers = new ArrayList<LoginedUser>();
                // getJSONArray throws if users is missing or is not an array, which turns the
                // whole call into the server-error result.
                JSONArray jUserArray = object.getJSONArray("users");
                for (int i = 0, len = jUserArray.length(); i < len; i++) {
                    JSONObject jUser = jUserArray.getJSONObject(i);
                    LoginedUser user = new LoginedUser();
                    // name, username, password and accountId are required in every entry. One
                    // entry missing any of them throws and discards the entries already built.
                    user.setName(jUser.getString("name"));
                    user.setUsername(jUser.getString("username"));
                    // The password arrives encoded and is stored only after
                    // SecurityUtils.decodeBySelf has processed it.
                    user.setPassword(SecurityUtils.decodeBySelf(jUser.getString("password")));
                    user.setHeadIcon(jUser.has("headIcon") ? jUser.getString("headIcon") : "");
                    // Each listed account is given the current user's website config, so it is
                    // addressed through the same server base URL.
                    user.setWebsiteConfig(loginedUser.getWebsiteConfig());
                    // An account is marked locked only when state is exactly 0. A missing state
                    // becomes -1 and so counts as not locked, as does state 1.
                    user.setLocked((jUser.has("state") ? jUser.getInt("state") : -1) == 0);
                    user.setAccountId(jUser.getString("accountId"));
                    // A missing userType defaults to -1 before UserType.valueOf maps it. The raw
                    // number, not the mapped enum, is then compared with the student value to drop
                    // student entries.
                    int userType = jUser.has("userType") ? jUser.getInt("userType") : -1;
                    user.setUserType(UserType.valueOf(userType));
                    // 排除学生账号
                    if (userType != UserType.STUDENT.getValue())
                        lstUsers.add(user);
                }
                return new Result(true, null, lstUsers);
            }
            else {
                return new Result(false, object.getString("message"));
            }
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
