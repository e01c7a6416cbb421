/*
 * Submits an entry with a group type, uuid, image count and target to an endpoint under a
 * caller-supplied base URL. On success it returns the server's integer code. Arguments come as six
 * Params in a fixed order. The security key is computed separately and posted as an ordinary
 * argument through requestURLPostNoSecuryKey. Parsing uses fastjson, so the JSONException caught
 * is that library's.
 */
package net.quatenex.szxy.nx.android.asynctask.action;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dazzle.bigappleui.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;

public class AddEpEntryTask extends AbstractTask {
    public AddEpEntryTask(Context context, Boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // The order is accountId, groupType, uuid, imgNum, epGroupUrl, userTarget; each int cast
        // unboxes an Integer and throws ClassCastException for any other type.
        String accountId = (String) params[0].getObject();
        int groupType = (int) params[1].getObject();
        String uuid = (String) params[2].getObject();
        int imgNum = (int) params[3].getObject();
        String epGroupUrl = (String) params[4].getObject();
        String userTarget = (String) params[5].getObject();

        Map<String,String> args = new HashMap<String, String>();
        Map<String,String> miMap = new HashMap<String, String>();
        miMap.put("accountId",accountId);
        args.put("accountId",accountId);
        args.put("groupType",groupType+"");
        args.put("uuid",uuid);
        args.put("imgNum",imgNum+"");
        args.put("userTarget",userTarget);
        // The key is derived from a map holding only accountId, so groupType, uuid and the other
        // args play no part in it.
        args.put("securyKey",SecurityUtils.getHttpParamsSecuryKey(miMap,accountId));
        String requestResultJson = HttpUtils.requestURLPostNoSecuryKey(epGroupUrl+"/act/addEpEntry.htm",args);
        if(StringUtils.isEmpty(requestResultJson)) {
            return new Result(false, "返回信息错误");
        }
        LogUtils.d("sxzy",requestResultJson);
        try{
            JSONObject jsonObject = JSONObject.parseObject(requestResultJson);
            // A missing success key or the value "0" means failure; any other value, such as "1",
            // is taken as success.
            if ("0".equals(jsonObject.getString("success"))||!jsonObject.containsKey("success")){
                return new Result(false, jsonObject.getString("message"));
            }
            int cd = jsonObject.getInteger("code");
            return new Result(true, "提交成功", cd);
        }catch (JSONException ex){
            LogUtils.e("sxzy", ex.getMessage(), ex);
            return new Result(false, "服务器返回错误");
        }
    }
}
