/*
 * Fetches the classes taught by the logged-in teacher account and returns them as Clazz objects.
 * doHttpRequest posts the account id to the server. When "success" is "1", it copies classId,
 * className and teacherId from each objectList entry into a Clazz; any other value returns the
 * server's message. A null or empty reply and a JSON error each produce a failed Result with their
 * own message.
 */
package net.quatenex.szxy.nx.android.asynctask.classPhoto;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 获取老师授课班级
 */
public class GetTeacherClassTask extends AbstractTask {

    public GetTeacherClassTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);

    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // Only params[0] is read, and it must carry the LoginedUser as its object.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // 请求URL
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassesByTeacherID.htm";

        // 参数
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("accountId", loginedUser.getAccountId());// 账号ID
        String str = HttpUtils.requestURLPost(url, requestParams, loginedUser.getAccountId());

        if (StringUtils.isEmpty(str)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(str);

        try {
            JSONObject jsonObject = new JSONObject(str);
            String success = jsonObject.getString("success");
            if ("1".equals(success)) {
                List<Clazz> objList = new ArrayList<Clazz>();
                // objectList must be present in a successful reply. Missing it, or any of the
                // three keys in an entry, throws JSONException, and the whole list is discarded.
                JSONArray array = jsonObject.getJSONArray("objectList");
                int num = array.length();
                for (int i = 0; i < num; i++) {
                    JSONObject object = array.getJSONObject(i);
                    String classId = object.getString("classId");
                    String className = object.getString("className");
                    String teacherId = object.getString("teacherId");

                    Clazz clazz = new Clazz();
                    clazz.setId(classId);
                    clazz.setName(className);
                    clazz.setTeacherId(teacherId);
                    objList.add(clazz);
                }
                return new Result(true, null, objList);

            } else {
                // A reply that lacks "message" also throws here and ends in the generic error
                // below.
                return new Result(false, jsonObject.getString("message"));
            }

        } catch (JSONException e) {
            LogUtils.error("", e);
        }
        // Reached only after a JSONException, because both branches of the try block return.
        return new Result(false, "服务器返回错误");
    }

}
