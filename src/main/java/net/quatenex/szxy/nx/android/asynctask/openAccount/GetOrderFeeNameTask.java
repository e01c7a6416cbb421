/*
 * Looks up the fee services already tied to a phone number and returns them as FeeServiceUser
 * records. AbstractTask calls doHttpRequest with a WebsiteConfig in the first Params; it posts the
 * phone and checks the string success flag. It reads user2feeNameList only when hasFeeService is
 * true. An entry becomes a record only when all four of its name fields are present and non-empty;
 * other entries are dropped without any error. Records go into the feeList field, which is created
 * once per task instance and returned as the Result payload.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.FeeServiceUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询账号关联的套餐
 * 
 */
public class GetOrderFeeNameTask extends AbstractTask {
    /**
     * Filled by doHttpRequest and handed out as the Result payload, so the caller receives this
     * same list object.
     */
    private List<FeeServiceUser> feeList = new ArrayList<FeeServiceUser>();

    /**
     * Set by the constructor and sent as the only form field.
     */
    String phone = "";

    public GetOrderFeeNameTask(Context context, String phone) {
        super(context);
        this.phone = phone;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getObject();

        Map<String, String> param = new HashMap<String, String>();
        param.put("phone", phone);

        String response = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/feeService/getFeeServiceNameByPhone.htm", param, "");
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                return new Result(false, json.getString("message"));
            }
            // A missing hasFeeService key counts as false, so the call succeeds with an empty list
            // rather than failing.
            boolean hasFeeService = json.has("hasFeeService") ? json.getBoolean("hasFeeService") : false;
            if (hasFeeService) {
                // Once hasFeeService is true, the array itself is required; if it is absent, the
                // whole reply is reported as the data error.
                JSONArray user2feeNameList = json.getJSONArray("user2feeNameList");
                for (int i = 0; i < user2feeNameList.length(); i++) {
                    JSONObject group = user2feeNameList.getJSONObject(i);
                    // Each field starts as an empty string, so a missing key makes the check below
                    // skip the entry instead of throwing. Example: an entry with userName,
                    // schoolName and className but no feeServiceName adds nothing.
                    String userName = "";
                    String schoolName = "";
                    String className = "";
                    String feeServiceName = "";
                    if (group.has("userName")) {
                        userName = group.getString("userName");
                    }
                    if (group.has("schoolName")) {
                        schoolName = group.getString("schoolName");
                    }
                    if (group.has("className")) {
                        className = group.getString("className");
                    }
                    if (group.has("feeServiceName")) {
                        feeServiceName = group.getString("feeServiceName");
                    }
                    // Validators.isEmpty is applied to all four values; a single blank one drops
                    // the entry.
                    if (!(Validators.isEmpty(userName) || Validators.isEmpty(schoolName)
                            || Validators.isEmpty(className) || Validators.isEmpty(feeServiceName))) {
                        FeeServiceUser feeServiceUser = new FeeServiceUser();
                        feeServiceUser.setClassName(className);
                        feeServiceUser.setSchoolName(schoolName);
                        feeServiceUser.setUserName(userName);
                        feeServiceUser.setFeeServiceName(feeServiceName);
                        feeList.add(feeServiceUser);
                    }
                }
            }
            // Succeeds even when every entry was filtered out, returning an empty list.
            return new Result(true, null, feeList);

        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
