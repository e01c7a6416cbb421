/*
 * Fetches the students of one class for the logged-in account and returns them as a list of
 * Student objects holding only an id and a name. The class id is fixed by the constructor and sent
 * under the form key "classsId". It is also passed as the third argument of the HTTP helper.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Student;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentByClassIdTask extends AbstractTask {

    private String classId;

    public GetStudentByClassIdTask(Context context, Boolean showProgressDialog, String classId) {
        super(context, showProgressDialog);
        this.classId = classId;
    }

    @Override
    protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
        // The first parameter must wrap a LoginedUser; only its account id and site config are
        // used.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        param.put("classsId", classId);
        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/clazz/getStudentsByClassId.htm", param, classId);
        if (StringUtils.isEmpty(jsonStr)) {
            return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
        }
        LogUtils.debug(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only "0" fails; any other value goes on to parse the list.
            if ("0".equals(jsonObject.getString("success"))) {
                return new net.quatenex.szxy.nx.android.entity.Result(false, "返回信息错误");
            }

            List<Student> studentResult = new ArrayList<Student>();
            // Each entry needs "id" and "n", the latter stored as the name. A missing key fails
            // the whole list through the JSON catch, while an empty array gives an empty
            // successful list.
            JSONArray teacherList = jsonObject.getJSONArray("data");
            if (teacherList != null) {
                for (int i = 0; i < teacherList.length(); i++) {
                    JSONObject teacherJson = teacherList.getJSONObject(i);
                    Student student = new Student();
                    student.setId(teacherJson.getString("id"));
                    student.setName(teacherJson.getString("n"));
                    studentResult.add(student);
                }
            }

            return new net.quatenex.szxy.nx.android.entity.Result(true, null, studentResult);

        } catch (JSONException e) {
            LogUtils.error("", e);
            return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
        }
    }

}
