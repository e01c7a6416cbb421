/*
 * Fetches the sign-in state of every student in one class for one schedule and turns the JSON
 * reply into ElecSignState objects. onHttpRequest takes the logged-in user, the class id and the
 * schedule id as its params, in that order, and posts them along with the account id. On success
 * it returns a Result holding the list. An empty reply, a success flag other than "1", malformed
 * JSON and any other exception each become a failure Result with its own message.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.extend.ElecSignState;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassSignTask extends MAbstractTask<List<ElecSignState>> {

    public GetClassSignTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<ElecSignState>> onHttpRequest(Object... params) {
        // The param order is fixed: user, class id, schedule id. A value of the wrong type fails
        // its cast, which the outer catch turns into "请求异常".
        LoginedUser loginedUser = (LoginedUser)params[0]; // 用户信息
        String classId = (String)params[1]; // classId
        String scheduleId = (String)params[2]; // scheduleId

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("classId", classId);
        paramsMap.put("scheduleId", scheduleId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/clazz/getClassSignState.htm", paramsMap, loginedUser.getAccountId());
            if (Validators.isEmpty(ret)) {
                return new Result<List<ElecSignState>>(false, "连接服务器失败");
            }

            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Success must equal "1" exactly; otherwise the server's own "message" text is
                // passed back as the failure reason.
                if (!"1".equals(obj.getString("success"))) {
                    return new Result<List<ElecSignState>>(false, obj.getString("message"));
                }

                List<ElecSignState> eSignList = new ArrayList<ElecSignState>();
                // getJSONArray throws when objectList is missing, which ends in the data-error
                // result; an empty array gives success with an empty list.
                JSONArray eSignArray = obj.getJSONArray("objectList");
                if (eSignArray != null && eSignArray.length() > 0) {
                    for (int i = 0; i < eSignArray.length(); i++) {
                        JSONObject eSignObj = eSignArray.getJSONObject(i);
                        ElecSignState eSign = new ElecSignState();
                        eSign.setStatus(eSignObj.getInt("status"));
                        eSign.setHeadIcon(eSignObj.getString("headIcon"));
                        // The server's studentName field is stored as the entity's name.
                        eSign.setName(eSignObj.getString("studentName"));
                        eSign.setAccountId(eSignObj.getString("accountId"));
                        eSign.setClassId(eSignObj.getString("classId"));
                        eSignList.add(eSign);
                    }
                }
                return new Result<List<ElecSignState>>(true, null, eSignList);
            }
            catch (JSONException e) {
                // The JSON error is logged and swallowed, so control reaches the data-error result
                // after this block.
                LogUtils.error(e);
            }
            return new Result<List<ElecSignState>>(false, "服务器返回数据错误");
        }
        catch (Exception e) {
            // Network and cast failures land here, separately from JSON parse failures, and get a
            // different message.
            LogUtils.error(e);
            return new Result<List<ElecSignState>>(false, "请求异常");
        }
    }

}
