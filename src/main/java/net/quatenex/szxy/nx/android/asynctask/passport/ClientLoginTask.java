/*
 * Verifies a username and password with the passport server and returns the accounts the server
 * lists for that login. doHttpRequest builds a hashed password from the website config and the
 * user's input, posts it to the clientLoginVerify endpoint, then maps each entry of the "accounts"
 * JSON array into a LoginedUser, dropping student accounts. Network failure, a success flag other
 * than "1", or any missing or mistyped JSON field yields a failed Result instead of a list.
 */
package net.quatenex.szxy.nx.android.asynctask.passport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientLoginTask extends AbstractTask {

    public ClientLoginTask(final Context context, final boolean async) {
        super(context, async);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        final LoginUser loginUser = (LoginUser) params[0].getObject();

        final Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("username", loginUser.getUsername());


        final WebsiteConfig websiteConfig = ApplicationConfigHelper.getWebsiteConfig();
        // The password field is the MD5 of verifyKey, serverId, username and password joined as
        // strings, so verifyKey "k", serverId 7, user "u" and password "p" hash "k7up". The server
        // must build the same string for the check to match, so the order of the parts cannot
        // change.
        requestMap.put("password", SecurityUtils.encodeByMD5(websiteConfig.getVerifyKey() + websiteConfig.getServerId() + loginUser.getUsername() + loginUser.getPassword()));
        requestMap.put("serverId", String.valueOf(websiteConfig.getServerId()));

        final String message = HttpUtils.requestURLPost(ApplicationConfigHelper.getPassportUrl() + "/api/clientLoginVerify.htm", requestMap, null);

        if (StringUtils.isEmpty(message)) {
            LogUtils.error("连接登录服务器失败");

            return new Result(false, "连接服务器失败");
        }

        LogUtils.info("连接passport服务器返回的内容：" + message);

        try {
            final JSONObject jsonObject = new JSONObject(message);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result(false, jsonObject.getString("message"));
            }

            final List<LoginedUser> loginedUserList = new ArrayList<LoginedUser>();
            final JSONArray jsonArray = jsonObject.getJSONArray("accounts");
            for (int i = 0; i < jsonArray.length(); i++) {
                final LoginedUser loginedUser = new LoginedUser();
                final JSONObject loginedUserJson = jsonArray.getJSONObject(i);

                final int fixedType = loginedUserJson.getInt("fixedType");
                // Student accounts are skipped entirely, so the returned list can be empty even
                // when the login succeeds.
                if (UserType.STUDENT.getValue() == fixedType) {
                    continue;
                }

                final String id = loginedUserJson.getString("id");
                final String realName = loginedUserJson.getString("realName");
                final String username = loginedUserJson.getString("username");
                
                // -1 stands for an absent "state" key; only an explicit 0 marks the account
                // locked, so a missing state leaves it unlocked.
                int state = -1;
                if (loginedUserJson.has("state")) {
                    state = loginedUserJson.getInt("state");
                }
                
                loginedUser.setUserType(UserType.valueOf(fixedType));
                loginedUser.setAccountId(id);
                loginedUser.setName(realName);
                loginedUser.setUsername(username);
                loginedUser.setLocked(state == 0 ? true : false);

                loginedUserList.add(loginedUser);
            }

            // On success the message is null and the filtered list is the Result's payload.
            return new Result(true, null, loginedUserList);
        } catch (JSONException e) {
            Log.e("sxzy", "", e);

            return new Result(false, "服务器返回数据错误");
        }
    }

}
