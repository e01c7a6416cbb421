/*
 * Loads the account's colleagues, grouped, for the messaging screens. doHttpRequest posts the
 * account id, then walks the reply's objectGroupList. It builds a Group for each entry and, inside
 * it, an EtohUser for each item in that group's objectColleagueList. The finished list of Groups
 * travels in the success Result. Failures of any kind become a failure Result with a message, and
 * the single result variable is returned at the end.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.Group;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleagueListTask extends AbstractTask {

    public ColleagueListTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Only the first Params is read, and it must wrap a LoginedUser.
        LoginedUser existLoginedUser = (LoginedUser) params[0].getObject();
        Result result = null;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", existLoginedUser.getAccountId());

        try {
            String httpResult = HttpUtils.requestURLPost(existLoginedUser.getWebsiteConfig()
                    .getEtohUrl() + "/message/getColleagueList.htm", paramsMap,
                    existLoginedUser.getAccountId());

            if (StringUtils.isEmpty(httpResult)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(httpResult);

                try {
                    JSONObject jsonObject = new JSONObject(httpResult);

                    // Only the exact string "1" counts as success.
                    Boolean success = "1".equals(jsonObject.getString("success"));

                    if (success) {
                        List<Group> groupList = new ArrayList<Group>();

                        JSONArray groupJSONArray = jsonObject.getJSONArray("objectGroupList");
                        // The inner loop fills each group's teacher list completely before the
                        // group is added, so every returned group has its teachers attached.
                        for (int i = 0; i < groupJSONArray.length(); i++) {
                            JSONObject groupJSONObject = groupJSONArray.getJSONObject(i);
                            Group group = new Group();
                            group.setId(groupJSONObject.getString("groupId"));
                            group.setName(groupJSONObject.getString("groupName"));

                            JSONArray teacherListJSONArray = groupJSONObject
                                    .getJSONArray("objectColleagueList");
                            List<EtohUser> teacherList = new ArrayList<EtohUser>();
                            for (int j = 0; j < teacherListJSONArray.length(); j++) {
                                JSONObject teacherJSONObject = teacherListJSONArray
                                        .getJSONObject(j);
                                EtohUser user = new EtohUser();
                                // All four keys are required. A colleague missing phone or
                                // headIcon throws JSONException, and the whole call fails with a
                                // data error rather than returning a partial list.
                                user.setUserId(teacherJSONObject.getString("id"));
                                user.setName(teacherJSONObject.getString("name"));
                                user.setPhone(teacherJSONObject.getString("phone"));
                                user.setHeadIconUrl(teacherJSONObject.getString("headIcon"));
                                teacherList.add(user);
                            }
                            group.setTeacherList(teacherList);
                            groupList.add(group);
                        }
                        // Groups keep the server's order. An empty objectGroupList gives success
                        // with an empty list, and an empty colleague array gives a group with an
                        // empty teacher list.
                        result = new Result(true, null, groupList);
                    } else {
                        result = new Result(false, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Catches anything not handled as a JSONException, such as failures inside
            // HttpUtils.requestURLPost, so the method never throws to the caller.
            result = new Result(false, "请求异常");
        }

        return result;
    }
}
