/*
 * Fetches the packages available for one phone, section and region, and maps each entry of the
 * data array to a MealInfo. It posts those three values, fixed at construction, to the fee
 * service. Only the base URL of the WebsiteConfig in the first Params is used, and the third
 * request argument is empty.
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
 * 获取套餐列表
 */
public class GetMealInfoListTask extends AbstractTask {

	/**
	 * Package-private and set once in the constructor; null values go into the form map unchanged.
	 */
	String phone;
	String section;
	String regionId;
	
	public GetMealInfoListTask(Context context, String phone, String section, String regionId) {
		super(context);
		this.phone = phone;
		this.section = section;
		this.regionId = regionId;
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		sendParams.put("phone", phone);
		sendParams.put("section", section);
		sendParams.put("regionId", regionId);
		String body = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/feeService/getNxAllOrderService.htm", sendParams, "");
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			if(!"1".equals(status)) {
				// Failure replies must include message, or getString throws and the data-error
				// result is returned.
				return new Result(false, json.getString("message"));
			}
			List<MealInfo> list = new ArrayList<MealInfo>();
			MealInfo meal;
			JSONArray array = json.getJSONArray("data");
			JSONObject obj;
			for(int i=0;i<array.length();i++) {
				obj = array.getJSONObject(i);
				meal = new MealInfo();
				meal.setName(obj.getString("name"));
				// Only name is required. cpWareType feeds setBossProduct and wareType feeds
				// setBaseMealId, each defaulting to "", so {"name":"A"} gives a MealInfo with both
				// empty.
				meal.setBossProduct(obj.has("cpWareType") ? obj.getString("cpWareType") : "");
				meal.setBaseMealId(obj.has("wareType") ? obj.getString("wareType") : "");
				list.add(meal);
			}
			return new Result(true, null, list);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
