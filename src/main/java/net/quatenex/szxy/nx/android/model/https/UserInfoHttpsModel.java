/*
 * Looks up account details on the server on behalf of the logged-in user. Each method builds a
 * form holding that user's accountId, posts it to an endpoint under the configured base URL with
 * the same accountId as the third argument, and reads a JSON reply whose "success" must be "1".
 * Results are wrapped in a Result, and any exception thrown inside the try, whether from the
 * network, from parsing or from a missing key, becomes a false Result with a fixed message. The
 * batch lookup treats every user field as optional, while the single lookup requires all four of
 * the fields it reads.
 */
package net.quatenex.szxy.nx.android.model.https;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UserInfoHttpsModel {
    public static final String PASSWORD = "password";

    public static final String REALNAME = "realName";

    public static final String PHONE = "phone";

    public static final String EMAIL = "email";

    /**
     * loginedUser must be non-null. It is dereferenced before the try, so a null there is not
     * turned into a failure Result.
     */
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser loginedUser,
            String... accountIds) {
        Result<ArrayList<Account>> result = null;
        // When no ids are given, the method returns a failure right away and sends no request.
        if (Validators.isEmpty(accountIds)) {
            result = new Result<ArrayList<Account>>(false, "没有可查询账号");
            return result;
        }
        StringBuilder sb = new StringBuilder();
        for (String accountId : accountIds) {
            sb.append(accountId).append(",");
        }
        // The ids are joined with a trailing comma, which is then removed, so "a","b" becomes
        // "a,b,", then "a,b". The empty check above guarantees at least one character exists to
        // delete.
        String ids = sb.deleteCharAt(sb.length() - 1).toString();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("ids", ids);

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/api/queryAccountsByAccountIds.htm", paramsMap, loginedUser.getAccountId());
            // A null or non-JSON reply throws here, and the catch below turns it into a failure.
            JSONObject retObj = new JSONObject(retStr);
            boolean success = "1".equals(retObj.getString("success"));
            if (success) {
                JSONArray userObjs = retObj.getJSONArray("user");
                ArrayList<Account> accountList = new ArrayList<Account>();
                for (int i = 0, len = userObjs.length(); i < len; i++) {
                    JSONObject userObj = userObjs.getJSONObject(i);
                    Account account = new Account();
                    // Each key is copied only if it is present, so any field the server leaves out
                    // keeps the Account's default value. The server's keys are all lowercase, for
                    // example "realname".
                    if (userObj.has("accountId")) {
                        account.setAccountId(userObj.getString("accountId"));
                    }
                    if (userObj.has("username")) {
                        account.setUsername(userObj.getString("username"));
                    }
                    if (userObj.has("realname")) {
                        account.setName(userObj.getString("realname"));
                    }
                    if (userObj.has("unitname")) {
                        account.setUnitname(userObj.getString("unitname"));
                    }
                    if (userObj.has("sex")) {
                        // sex is read as an int, so a value that is not numeric throws, and the
                        // whole batch is reported as a failure.
                        account.setSex(userObj.getInt("sex"));
                    }
                    if (userObj.has("phone")) {
                        account.setPhone(userObj.getString("phone"));
                    }
                    if (userObj.has("qq")) {
                        account.setQq(userObj.getString("qq"));
                    }
                    if (userObj.has("photourl")) {
                        account.setPhotoUrl(userObj.getString("photourl"));
                    }

                    accountList.add(account);
                }

                // "message" is read even when the call succeeds, so a reply without it falls into
                // the catch, and the parsed accounts are lost.
                result = new Result<ArrayList<Account>>(true, retObj.getString("message"),
                        accountList);

            } else {
                result = new Result<ArrayList<Account>>(false, retObj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error("", e);
            result = new Result<ArrayList<Account>>(false, "请求个人信息异常");
        }

        return result;
    }

    /**
     * Only the first element of "user" is read. An empty array throws, which ends as a failure
     * Result.
     */
    public static Result<Account> getUserAccountInfo(LoginedUser loginedUser) {

        Result<Account> result = null;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/api/queryUserInfo.htm", paramsMap, loginedUser.getAccountId());
            JSONObject retObj = new JSONObject(retStr);
            boolean success = "1".equals(retObj.getString("success"));
            if (success) {
                JSONArray userObjs = retObj.getJSONArray("user");
                JSONObject userObj = userObjs.getJSONObject(0);
                Account account = new Account();
                // username, realname, phone and password are all required, so if any one is
                // missing, the whole result fails instead of returning a partly filled Account.
                account.setUsername(userObj.getString("username"));
                account.setName(userObj.getString("realname"));
                account.setPhone(userObj.getString("phone"));
                account.setPassword(userObj.getString("password"));
                result = new Result<Account>(true, retObj.getString("message"), account);
            } else {
                result = new Result<Account>(false, retObj.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error("", e);
            result = new Result<Account>(false, "请求个人信息异常");
        }

        return result;
    }

}
