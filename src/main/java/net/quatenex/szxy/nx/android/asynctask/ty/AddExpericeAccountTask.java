/*
 * Sends a trial-account request. The constructor captures phone, school, class, student and parent
 * details, and doHttpRequest posts all seven as strings to the addExpericeAppointment endpoint.
 * The logged-in user is read only for the server base URL, and no account id is sent. A success or
 * failure reply returns the server message in a Result with the matching flag; unparsable JSON
 * returns a fixed data-error text.
 */
package net.quatenex.szxy.nx.android.asynctask.ty;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增体验账号
 */
public class AddExpericeAccountTask extends AbstractTask {
    /**
     * All seven values are sent unchanged and none is validated here. A null value goes into the
     * map as null, and how it is then handled depends on HttpUtils.
     */
    private String phone;
    private String schoolId;
    private String classId;
    private String className;
    private String studentName;
    /**
     * The student's sex is carried as a string and passed through without conversion.
     */
    private String studentSexStr;
    private String parentName;

    public AddExpericeAccountTask(Context context, String phone, String schoolId, String classId,
            String className, String studentName, String studentSexStr, String parentName) {
        super(context);
        this.phone = phone;
        this.schoolId = schoolId;
        this.classId = classId;
        this.className = className;
        this.studentName = studentName;
        this.studentSexStr = studentSexStr;
        this.parentName = parentName;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("phone", phone);
        urlParams.put("schoolId", schoolId);
        urlParams.put("classId", classId);
        urlParams.put("className", className);
        urlParams.put("studentName", studentName);
        urlParams.put("studentSexStr", studentSexStr);
        urlParams.put("parentName", parentName);
        // The third argument is an empty string, since the request values include no account id.
        String ret = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl() + "/sx/addExpericeAppointment.htm",
                urlParams, "");
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(ret);
        try {
            JSONObject object = new JSONObject(ret);
            if ("1".equals(object.getString("success"))) {
                return new Result(true, object.getString("message"));
            }
            else {
                return new Result(false, object.getString("message"));
            }
        }
        catch (JSONException e) {
            LogUtils.error(e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
