/*
 * Client calls to the account and message web service of the logged-in user's site: each method
 * builds a form map, usually carrying the accountId, posts it through HttpUtils.requestURLPost and
 * parses a JSON reply. The two message-removal calls run on a shared static pool and ignore the
 * reply, logLogin starts its own thread and stores the returned log id in preferences, and the
 * remaining methods block the caller and return parsed data or a Result with a success flag and
 * message. Base URLs come from the user's website config, except for password changes, which go to
 * ApplicationConfigHelper.getMpwebUrl().
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;

import org.apache.commons.codec.binary.Base64;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It用户中心对接服务
 */
public abstract class SzxyHttpUtils {

    // 线程池对象
    private static ExecutorService threadPool = null;

    static {
        // Core size 0 with a 10-second keep-alive lets idle workers exit; the LinkedBlockingQueue
        // is unbounded, so submitted tasks wait in the queue rather than being rejected.
        threadPool = new ThreadPoolExecutor(0, 2, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Private, so the class cannot be instantiated; every member is static.
     */
    private SzxyHttpUtils() {

    }

    /**
     * 删除用户发件中通知
     * 
     * @param messageId
     *        邮件ID
     * @param user
     *        用户
     */
    public static void removeSentboxMsg(final String messageId, final LoginedUser user) {
        // Returns at once; the server reply is discarded and nothing is reported back to the
        // caller.
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl() + "/android/removeSentMesgs.htm";
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", user.getAccountId());
                params.put("messageId", messageId);

                HttpUtils.requestURLPost(url, params, user.getAccountId());
            }
        });
    }

    /**
     * 删除用户收件中通知
     * 
     * @param messageId
     *        邮件ID
     * @param user
     *        用户
     */
    public static void removeInboxMsg(final String messageId, final LoginedUser user) {
        // Same flow as removeSentboxMsg, differing only in the endpoint path.
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl() + "/android/removeMessages.htm";
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", user.getAccountId());
                params.put("messageId", messageId);

                HttpUtils.requestURLPost(url, params, user.getAccountId());
            }
        });
    }

    /**
     * 查询{@link EtohUser}
     * 
     * @param user
     *        用户
     * @param ids
     *        用户IDs
     */
    public static List<EtohUser> queryAccounts(LoginedUser user, String... ids) {
        // Returns null, not an empty list, for no ids, for an empty reply and for malformed JSON,
        // so callers must check for null.
        if (ids == null || ids.length == 0) {
            return null;
        }

        String url = user.getWebsiteConfig().getEtohUrl() + "/android/queryAccounts.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id);
            builder.append(",");
        }
        // ids has at least one element here, so there is always a trailing comma to drop:
        // ("a","b") yields "a,b".
        builder.deleteCharAt(builder.length() - 1);

        params.put("ids", builder.toString());

        // Synchronous: the request runs on the calling thread.
        String responseContent = HttpUtils.requestURLPost(url, params, user.getAccountId());
        if (StringUtils.isEmpty(responseContent)) {
            return null;
        }

        LogUtils.debug(responseContent);

        try {
            List<EtohUser> etohUserList = new ArrayList<EtohUser>();
            JSONObject success = new JSONObject(responseContent);
            JSONArray etohUserJsonArray = success.getJSONArray("userList");
            for (int i = 0, len = etohUserJsonArray.length(); i < len; i++) {
                JSONObject json = etohUserJsonArray.getJSONObject(i);
                // Every listed field must be present, or getString/getInt throws and the whole
                // call returns null instead of a partial list; the last two constructor arguments
                // are fixed to null and false.
                EtohUser etohUser = new EtohUser(json.getString("accountId"), json.getString("id"), json
                        .getString("userName"), json.getString("userRealName"), json.getInt("ownerType"), null, false);
                etohUser.setExtInfo(json.getString("message"));
                etohUser.setHeadIconUrl(json.getString("headIcon"));

                etohUserList.add(etohUser);
            }

            return etohUserList;
        } catch (JSONException e) {
            LogUtils.error("", e);
        }

        return null;
    }
    
    public static void logLogin(final Context context, final LoginedUser user, final String accountId) {
        if(accountId == null || user == null){
            return;
        }
        
        // A new thread is started per call instead of using threadPool.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl() + "/api/logLogin.htm";
                
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", accountId);
                
                try {
                    String responseContent = HttpUtils.requestURLPost(url, params, accountId);
                    // An empty reply is dropped silently; nothing is logged or stored.
                    if(Validators.isEmpty(responseContent)){
                        return;
                    }
                    
                    LogUtils.debug(responseContent);
                    
                    //{"success":"1", "logId":"xxxx"}
                    try {
                        JSONObject success = new JSONObject(responseContent);
                        String code = success.getString("success");
                        //请求错误
                        if(!"1".equals(code)){
                            // Any success value other than "1" only shows a short toast, and no
                            // log id is saved.
                            com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(context, "记录登录日志异常");
                        }else{
                            String logId = success.getString("logId");
                            // The id is kept under the system property key login_logId.
                            PreferenceModel.instance(context).saveSystemProperties("login_logId", logId, Types.STRING);
                        }
                    } catch (JSONException e) {
                        LogUtils.error(e);
                    }
                } catch (Exception e) {
                    // 此方法不必抛出异常
                    LogUtils.error(e);
                }
                
            }
        }).start();
    }

    /**
     * 取账号资料（/android/profileV2.htm）；密码以服务器的编码传来，解码后放入Account
     */
    public static Result<Account> getAccount(LoginedUser user) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        String responseContent = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/android/profileV2.htm",
                params, user.getAccountId());
        // An empty reply is reported as a connection failure, distinct from the data-error result
        // returned for bad JSON.
        if (StringUtils.isEmpty(responseContent)) {
            return new Result<Account>(false, "连接服务器失败");
        }
        try {
            JSONObject json = new JSONObject(responseContent);
            // An error value of "1" means the server refused, and its message is passed through; a
            // missing error field throws and ends as the data-error result.
            if ("1".equals(json.getString("error"))) {
                return new Result<Account>(false, json.getString("message"));
            }
            JSONObject accountJson = json.getJSONObject("account");
            Account account = new Account();
            account.setUsername(accountJson.getString("username"));
            account.setPhone(accountJson.getString("phone"));
            account.setQq(accountJson.getString("qq"));
            account.setSex(accountJson.getInt("sex"));
            // An empty email is replaced by the display text 未知, so the Account never holds an
            // empty email.
            account.setEmail(Validators.isEmpty(accountJson.getString("email")) ? "未知" : accountJson.getString("email"));
            account.setPassword(SecurityUtils.decodeBySelf(accountJson.getString("password")));
            return new Result<Account>(true, null, account);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result<Account>(false, "服务器返回数据错误");
        }
    }

    /**
     * 修改账号资料：邮箱、性别（/android/modifyProfileV3.htm）
     */
    public static Result<String> updateAccountV3(Account account, LoginedUser user) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", account.getEmail());
        params.put("sexstr", account.getSexStr());
        params.put("accountId", user.getAccountId());
        String responseContent = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                + "/android/modifyProfileV3.htm", params, user.getAccountId());
        if (StringUtils.isEmpty(responseContent)) {
            return new Result<String>(false, "连接服务器失败");
        }
        try {
            JSONObject json = new JSONObject(responseContent);
            JSONArray actionErrors = json.getJSONArray("actionErrors");
            // Only the first error string becomes the failure message; further errors are ignored.
            if (actionErrors.length() > 0) {
                return new Result<String>(false, actionErrors.getString(0));
            }
            // If actionMessages is empty, getString(0) throws and the caller gets the data-error
            // result even though no error was reported.
            return new Result<String>(true, json.getJSONArray("actionMessages").getString(0));
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result<String>(false, "服务器返回数据错误");
        }
    }

    /**
     * 修改密码（passport /api/changePassword.htm，新旧密码以Base64传送）
     */
    public static Result<String> updatePassword(String oldPassword, String newPassword, LoginedUser user) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        // getBytes() uses the platform default charset, so non-ASCII passwords are Base64-encoded
        // from that charset's bytes.
        params.put("oldPassword", new String(Base64.encodeBase64(oldPassword.getBytes())));
        params.put("newPassword", new String(Base64.encodeBase64(newPassword.getBytes())));
        String responseContent = HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl() + "/api/changePassword.htm",
                params, user.getAccountId());
        if (StringUtils.isEmpty(responseContent)) {
            return new Result<String>(false, "连接服务器失败");
        }
        try {
            JSONObject json = new JSONObject(responseContent);
            // Success is true only when success is exactly "1"; the server message is returned
            // either way.
            return new Result<String>("1".equals(json.getString("success")), json.getString("message"));
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result<String>(false, "服务器返回数据错误");
        }
    }
}
