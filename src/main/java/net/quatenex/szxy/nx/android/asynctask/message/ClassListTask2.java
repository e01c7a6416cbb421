/*
 * Follows the same flow as ClassListTask but on the bigapple AbstractTask with a typed
 * Result<List<Clazz>>. It posts the logged-in user's account id and teacher-role flags to
 * getClassList3.htm and maps the reply's objectClassList into Clazz objects. An empty reply, a
 * server-side failure, malformed JSON and any other exception each produce a failed Result with
 * its own message.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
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
public class ClassListTask2 extends AbstractTask<List<Clazz>> {

    public ClassListTask2(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        // Here the user is the raw first argument, not wrapped in Params; the cast sits outside
        // the try, so a wrong argument type throws rather than returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        Result<List<Clazz>> result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getClassList3.htm", paramsMap, loginedUser.getAccountId());

            // A null or empty reply is treated as a connection failure and returns at once.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<Clazz>>(false, "连接服务器失败");
                return result;
            }

            LogUtils.debug(ret);

            try {
                JSONObject obj = new JSONObject(ret);

                if ("1".equals(obj.getString("success"))) {
                    List<Clazz> classList = new ArrayList<Clazz>();
                    JSONArray objectClassList = obj.getJSONArray("objectClassList");

                    // Every array element needs both classId and className; one missing key aborts
                    // the whole list with the data-error Result rather than skipping that entry.
                    for (int i = 0; i < objectClassList.length(); i++) {
                        JSONObject object = objectClassList.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.setId(object.getString("classId"));
                        clazz.setName(object.getString("className"));
                        classList.add(clazz);
                    }

                    result = new Result<List<Clazz>>(true, null, classList);
                } else {
                    result = new Result<List<Clazz>>(false, obj.getString("message"));
                }

            } catch (JSONException e) {
                LogUtils.error(e);
                result = new Result<List<Clazz>>(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            // Non-JSON exceptions from the request or parsing end up here as a generic failure and
            // are not logged.
            result = new Result<List<Clazz>>(false, "请求异常");
        }

        return result;
    }

}
