/*
 * Asks the fee service for the mix meals that can be ordered for a given section and phone, and
 * turns the JSON reply into a list of MealInfo. The constructor fixes the two query values.
 * AbstractTask runs doHttpRequest, which reads the WebsiteConfig from the first Params, posts the
 * form and turns each outcome into a Result. An empty reply, a success flag other than "1", or
 * JSON that cannot be parsed each give a failed Result with a message. Only a full parse gives a
 * successful Result carrying the list.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询可订购的套餐
 * 
 */
public class GetMixMealListTask extends AbstractTask {
    private String section;
    private String phone;

    public GetMixMealListTask(Context context, String section, String phone) {
        super(context);
        this.section = section;
        this.phone = phone;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must hold a WebsiteConfig; an empty params array or an object of another type
        // throws here instead of returning a failed Result.
        WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getObject();

        Map<String, String> param = new HashMap<String, String>();
        param.put("section", section);
        param.put("phone", phone);
        String response = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/feeService/getNXOrderableMixServices.htm", param, "");
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            // The flag is compared as the string "1"; getString throws JSONException when the key
            // is absent, and that lands in the catch below.
            if (!("1".equals(json.getString("success")))) {
                return new Result(false, json.getString("message"));
            }
            List<MealInfo> meals = new ArrayList<MealInfo>();
            JSONArray mealsArray = json.getJSONArray("data");
            for (int i = 0; i < mealsArray.length(); i++) {
                // Each entry needs both name and code; one entry missing either aborts the whole
                // list through the catch.
                JSONObject mealsObj = mealsArray.getJSONObject(i);
                MealInfo meal = new MealInfo();
                meal.setName(mealsObj.getString("name"));
                // The server's "code" value is what setBossProduct receives.
                meal.setBossProduct(mealsObj.getString("code"));
                meals.add(meal);

            }

            // An empty "data" array still succeeds, with an empty list as payload.
            return new Result(true, null, meals);

        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
