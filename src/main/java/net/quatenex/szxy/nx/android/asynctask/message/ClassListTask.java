/*
 * Fetches the classes a logged-in user may send messages to by posting their account id and two
 * teacher-role flags to the server and turning the JSON reply into Clazz objects. doHttpRequest is
 * the only override of AbstractTask; its Result holds either the class list or a failure message,
 * so callers branch on the success flag.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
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

/**
 * 发送消息时，查询用户可用的班级列表
 * 
 */
public class ClassListTask extends AbstractTask {

    public ClassListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The user comes wrapped in the first Params element; this cast runs before the try, so a
        // wrong or missing argument throws instead of giving a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Both flags are sent as the strings "true" or "false" via String.valueOf.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        Result result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getClassListByTeaType.htm", paramsMap, loginedUser.getAccountId());

            // A null or empty body counts as a connection failure and returns early, before any
            // JSON parsing.
            if (StringUtils.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
                return result;
            }

            LogUtils.debug(ret);

            try {
                JSONObject obj = new JSONObject(ret);

                // Only a success value of "1" counts as success; any other value gives a failed
                // Result with the server's message field, and a missing message field falls into
                // the JSONException branch below.
                if ("1".equals(obj.getString("success"))) {
                    List<Clazz> classList = new ArrayList<Clazz>();
                    JSONArray objectClassList = obj.getJSONArray("objectClassList");

                    for (int i = 0; i < objectClassList.length(); i++) {
                        JSONObject object = objectClassList.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.setId(object.getString("classId"));
                        clazz.setName(object.getString("className"));
                        classList.add(clazz);
                    }

                    result = new Result(true, null, classList);
                } else {
                    result = new Result(false, obj.getString("message"));
                }

            } catch (JSONException e) {
                LogUtils.error(e);
                result = new Result(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            // Any other exception thrown inside the try becomes a generic request failure and,
            // unlike the JSON case, is not logged.
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
