/*
 * Posts a username and a salted MD5 digest of the password to the mpweb getLoginUserList endpoint
 * and turns the JSON reply into a Result. The LoginUser arrives as the object of the first Params
 * argument. A reply whose success field is "1" yields a list of LoginedUser entries built from the
 * users array, with student accounts left out. Any other success value returns the server's
 * message, and an empty reply or unparsable JSON returns a fixed error text.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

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

/**
 * 获取登录用户列表
 * 
 */
public class GetLoginUserTask extends AbstractTask {
    public GetLoginUserTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Only params[0] is read, and its object must be a LoginUser or the cast throws.
        LoginUser loginUser = (LoginUser) params[0].getObject();
        
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("username", loginUser.getUsername());
        WebsiteConfig websiteConfig = ApplicationConfigHelper.getWebsiteConfig();
        // The digest input is the verify key, the server id, the username and the plain password
        // joined with no separator. With server id 3, username a and password b, the hashed string
        // is the key followed by 3ab, so the server has to build the same string to compare.
        parmas.put("password", SecurityUtils.encodeByMD5(websiteConfig.getVerifyKey() + websiteConfig.getServerId() + loginUser.getUsername() + loginUser.getPassword()));
        parmas.put("serverId", websiteConfig.getServerId()+"");
        String url = ApplicationConfigHelper.getMpwebUrl();
        String response = HttpUtils.requestURLPost(url + "/api/getLoginUserList.htm", parmas, null);
        // An empty response is treated as a connection failure and nothing is parsed.
        if (StringUtils.isEmpty(response)) {
            LogUtils.error("连接登录服务器失败");
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.info("连接passport服务器返回的内容：" + response);
            try {
                JSONObject responseJson = new JSONObject(response);
                String status = responseJson.getString("success");
                if ("1".equals(status)) {
                    List<LoginedUser> list = new ArrayList<LoginedUser>();
                    JSONArray usersArray = responseJson.getJSONArray("users");
                    for (int i = 0; i < usersArray.length(); i++) {
                        LoginedUser loginedUser = new LoginedUser();
                        JSONObject object = usersArray.getJSONObject(i);
                        // userType is required: an entry without it throws JSONException, which
                        // turns the whole call into the data-error result.
                        int userType = object.getInt("userType");
                        
                        // The type check comes before the other reads, so a student entry that
                        // lacks accountId or username is skipped instead of failing the parse.
                        if(UserType.STUDENT.getValue() == userType ){
                            continue;// 跳过学生账号
                        }
                        String accountId = object.getString("accountId");
                        String username = object.getString("username");
                        // When name is absent, the username value becomes the display name.
                        String name = object.getString(object.has("name")?"name":"username");
                        // A missing accountState becomes -1, so only an explicit 0 marks the user
                        // locked.
                        int accountState = object.has("accountState") ? object.getInt("accountState") : -1;
                        loginedUser.setUserType(UserType.valueOf(userType));
                        loginedUser.setAccountId(accountId);
                        loginedUser.setName(name);
                        loginedUser.setUsername(username);
                        loginedUser.setLocked(accountState == 0);
                        list.add(loginedUser);
                    }
                    
                    return new Result(true, null, list);
                } else {
                    return new Result(false, responseJson.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
