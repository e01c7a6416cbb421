/*
 * Loads the recipient tree used for composing messages: a list of Clazz groups, each holding its
 * EtohUser members. doHttpRequest posts accountId to getReceiverList2. On a "1" success flag it
 * walks objectClassList and, inside each entry, objectParentUserList, keeping server order at both
 * levels. Any JSON problem or other exception inside the try becomes a failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收件人列表
 *
 *
 */
public class ReceiverListTask extends AbstractTask {

    public ReceiverListTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser. This line runs before the try, so a wrong type is
        // not caught.
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        try {
            String result = HttpUtils.requestURLPost(
                    user.getWebsiteConfig().getEtohUrl() + "/message/getReceiverList2.htm",
                    paramsMap, user.getAccountId());
            if (StringUtils.isEmpty(result)) {
                return new Result(false, "连接服务器失败");
            }
            LogUtils.debug(result);
            try {
                JSONObject json = new JSONObject(result);
                String success = json.getString("success");
                // Success requires exactly "1"; any other value returns the server's message.
                if ("1".equals(success)) {
                    List<Clazz> list = new ArrayList<Clazz>();
                    JSONArray arr1 = json.getJSONArray("objectClassList");
                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject obj1 = arr1.getJSONObject(i);
                        Clazz c = new Clazz();
                        c.setId(obj1.getString("classId"));
                        c.setName(obj1.getString("className"));
                        // Each class entry must carry objectParentUserList, even if it is empty. A
                        // missing array throws and discards the whole list.
                        JSONArray arr2 = obj1.getJSONArray("objectParentUserList");
                        List<EtohUser> userList = new ArrayList<EtohUser>();
                        for (int j = 0; j < arr2.length(); j++) {
                            JSONObject obj2 = arr2.getJSONObject(j);
                            EtohUser u = new EtohUser();
                            // subject is read only for the entry whose className equals the
                            // subject-teacher literal. Other groups leave it unset, so their
                            // members need no "subject" key.
                            if ("任课教师".equals(obj1.getString("className"))) {
                                u.setSubject(obj2.getString("subject"));
                            }
                            // id, name, phone and headIcon are required for every member; one
                            // missing key fails the entire request.
                            u.setUserId(obj2.getString("id"));
                            u.setName(obj2.getString("name"));
                            u.setPhone(obj2.getString("phone"));
                            u.setHeadIconUrl(obj2.getString("headIcon"));
                            userList.add(u);
                        }
                        c.setEtohUserList(userList);
                        list.add(c);
                    }
                    return new Result(true, null, list);
                }
                else {
                    return new Result(false, json.getString("message"));
                }
            }
            catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        }
        catch (Exception e) {
            return new Result(false, "请求异常");
        }
    }

}
