/*
 * Submits an account application to the fee service and returns the server's verdict. The
 * constructor stores the phone, ware type, class, student name and sex, parent name and service
 * id. doHttpRequest posts them as one form to the base URL from the LoginedUser in the first
 * Params. Both outcomes carry the server's message as the Result text. Logging goes through
 * LogUtils.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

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

public class OpenAccountTask extends AbstractTask {

    private String phone;
    private String classId;
    private String studentName;
    private String studentSexStr;
    private String parentName;
    private String cpId;
    private String wareType;

    /**
     * Argument order differs from field order: wareType comes second and cpId last. Swapping
     * arguments at a call site sends the wrong values without any error.
     */
    public OpenAccountTask(Context context, String phone, String wareType, String classId, String studentName, String studentSexStr, String parentName, String cpId) {
        super(context);
        this.phone = phone;
        this.classId = classId;
        this.studentName = studentName;
        this.studentSexStr = studentSexStr;
        this.parentName = parentName;
        this.wareType = wareType;
        this.cpId = cpId;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("classId", classId);
        map.put("studentName", studentName);
        map.put("studentSex", studentSexStr);
        map.put("parentName", parentName);
        map.put("wareType", wareType);
        // cpId is sent under the form name serviceId.
        map.put("serviceId", cpId);
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/feeService/addNxUserApply.htm", map, "");
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(response);
        try {
            JSONObject jsonObj = new JSONObject(response);
            // getString on the Android platform's org.json also turns a numeric 1 into "1", so
            // either form counts as success.
            boolean success = "1".equals(jsonObj.getString("success"));
            if (success) {
                // The message is required on success as well; a reply with success "1" but no
                // message throws and is reported as the data error.
                return new Result(true, jsonObj.getString("message"));
            }
            else {
                return new Result(false, jsonObj.getString("message"));
            }

        }
        catch (JSONException e) {
            LogUtils.error(e);
            return new Result(false, "服务器返回数据错误");
        }

    }

}
