/*
 * Loads one school's extended profile, for the school id fixed at construction. doHttpRequest
 * posts the account id and that school id, checks the success flag, and copies the reply's fields
 * into a SchoolExtend that becomes the Result's data. Only JSONException is caught here, so any
 * other exception raised during the request propagates out of doHttpRequest rather than becoming a
 * failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.schoolInfo;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.schoolInfo.SchoolExtend;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolInfoTask extends AbstractTask {
    
    /**
     * Set once by the constructor and sent unchanged as the schoolId request parameter on every
     * call.
     */
    private String schoolId;
    
    public GetSchoolInfoTask(Context context, String schoolId) {
        super(context);
        this.schoolId = schoolId;
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("accountId", loginedUser.getAccountId());
        requestParams.put("schoolId", schoolId);
        String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/schoolInfo/getIntoSchoolExtend.htm", requestParams, loginedUser.getAccountId());
        // A null or empty reply is reported as a connection failure.
        if (StringUtils.isEmpty(jsonStr)) {
            return new Result(false, "连接服务器失败");
        }
        
        Log.d("sxzy", jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if ("1".equals(jsonObject.getString("success"))) {
                
                // The school fields are read from the top level of the same reply that holds
                // success, not from a nested object.
                JSONObject obj = new JSONObject(jsonStr);
                SchoolExtend s = new SchoolExtend();
                // Optional text fields default to the empty string when their key is absent.
                s.setSchoolId(obj.has("schoolId") ? obj.getString("schoolId") : "");
                s.setAddress(obj.has("address") ? obj.getString("address") : "");
                s.setHomePage(obj.has("homePage") ? obj.getString("homePage") : "");
                s.setPhone(obj.has("phone") ? obj.getString("phone") : "");
                s.setZipCode(obj.has("zipCode") ? obj.getString("zipCode") : "");
                s.setArea(obj.has("area") ? obj.getString("area") : "");
                s.setFax(obj.has("fax") ? obj.getString("fax") : "");
                // buildDate is the one required field: getString throws JSONException when it is
                // missing, which ends in the data-error Result. The value must match the
                // millisecond pattern given here for DateUtils to parse it.
                s.setBuildDate(DateUtils.string2Date(obj.getString("buildDate"),
                        "yyyy-MM-dd HH:mm:ss.SSS"));
                s.setEmail(obj.has("email") ? obj.getString("email") : "");
                s.setDescription(obj.has("description") ? obj.getString("description") : "");
                s.setPictureUrl(obj.has("pictureUrl") ? obj.getString("pictureUrl") : "");
                s.setSchoolName(obj.has("schoolName") ? obj.getString("schoolName") : "");
                return new Result(true, null, s);
            }
            else {
                // A non-"1" success returns the server's message; a missing message key also falls
                // into the JSONException branch.
                return new Result(false, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
    
}
