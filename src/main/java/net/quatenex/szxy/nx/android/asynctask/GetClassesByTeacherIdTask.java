/*
 * Fetches the classes linked to a teacher account and returns them as Clazz objects. The account
 * id from the LoginedUser in params[0] is posted to the server. Each element of objectList becomes
 * a Clazz with its id, name and charge-teacher flag, and the list comes back in a successful
 * Result.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassesByTeacherIdTask extends AbstractTask {

    public GetClassesByTeacherIdTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassesByTeacherID.htm",
                paramsMap, loginedUser.getAccountId());
        Result result = null;
        // A null or empty reply yields a failed Result.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "返回信息错误");
        } else {
            try {
                JSONObject object = new JSONObject(ret);
                List<Clazz> listClasses = new ArrayList<Clazz>();
                // Only a success value of "0" counts as failure; any other value is treated as
                // success. A missing success key throws JSONException.
                if ("0".equals(object.getString("success"))) {
                    result = new Result(false, object.getString("message"));
                } else {
                    // A missing objectList is not an error: the method returns at once with an
                    // empty list.
                    if (!object.has("objectList")) {
                        return new Result(true, null, listClasses);
                    }
                    JSONArray jsonArray = object.getJSONArray("objectList");
                    int jsonArraySize = jsonArray.length();
                    for (int i = 0; i < jsonArraySize; i++) {
                        Clazz classes = new Clazz();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        classes.setId(obj.getString("classId"));
                        classes.setName(obj.getString("className"));
                        // isChargeTeacher is read as text; only "1" sets the flag, and any other
                        // value clears it.
                        classes.setChargeTeacher("1".equals(obj.getString("isChargeTeacher")));
                        listClasses.add(classes);
                    }

                    result = new Result(true, null, listClasses);
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }

        }
        return result;
    }

}
