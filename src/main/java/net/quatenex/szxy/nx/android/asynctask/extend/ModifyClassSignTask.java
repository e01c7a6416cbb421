/*
 * Changes one student's sign-in status in a class and returns the class's updated normal, leave
 * and absent counts. onHttpRequest takes a status Integer, the logged-in user, the class id and
 * the student's account id, in that order. The student id goes in the "accountId" form field,
 * while the logged-in user's id is passed separately to requestURLPost. On success the Result
 * holds a map of the three counts.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyClassSignTask extends MAbstractTask<Map<String, String>> {

    public ModifyClassSignTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Map<String, String>> onHttpRequest(Object... params) {
        // params[0] must be a non-null Integer; a null or a different type throws, and the outer
        // catch reports it as "请求异常".
        int status = (Integer)(params[0]); // status
        LoginedUser loginedUser = (LoginedUser)params[1]; // 用户信息
        String classId = (String)params[2]; // classId
        String accountId = (String)params[3]; // accountId

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("status", status + "");
        // This "accountId" is the student being changed, from params[3], not the logged-in user.
        paramsMap.put("accountId", accountId);
        paramsMap.put("classId", classId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/clazz/modifyStatusByAccountId.htm", paramsMap, loginedUser.getAccountId());
            if (Validators.isEmpty(ret)) {
                return new Result<Map<String, String>>(false, "连接服务器失败");
            }

            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Only "0" counts as failure; any other flag goes on to read the counts, which
                // throws if the "object" key is missing.
                if ("0".equals(obj.getString("success"))) {
                    return new Result<Map<String, String>>(false, obj.getString("message"));
                }

                Map<String, String> numMap = new HashMap<String, String>();
                // The counts are kept as the strings getString returns, so a caller must parse
                // them before doing arithmetic.
                JSONObject object = obj.getJSONObject("object");
                String normalNum = object.getString("normalNum");
                String leaveNum = object.getString("leaveNum");
                String absentNum = object.getString("absentNum");
                
                numMap.put("normalNum", normalNum);
                numMap.put("leaveNum", leaveNum);
                numMap.put("absentNum", absentNum);
                return new Result<Map<String, String>>(true, null, numMap);
            }
            catch (JSONException e) {
                // The JSON error is logged and swallowed, so the data-error result below is
                // returned instead.
                LogUtils.error(e);
            }
            return new Result<Map<String, String>>(false, "服务器返回数据错误");
        }
        catch (Exception e) {
            LogUtils.error(e);
            return new Result<Map<String, String>>(false, "请求异常");
        }
    }

}
