/*
 * Fetches the orderable 4G packages from the fee service and turns each entry of the reply's data
 * array into a MealInfo holding its name and code. It needs no user: the first Params carries a
 * WebsiteConfig, and only its base URL is used. The request goes out with an empty form and an
 * empty third argument.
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
 * 获取4G套餐列表
 */
public class Get4GMealInfoListTask extends AbstractTask {

	/**
	 * 构造
	 * @param context
	 */
	public Get4GMealInfoListTask(Context context) {
		super(context);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getObject();
		Map<String, String> sendParams = new HashMap<String, String>();
		String body = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/feeService/getNXOrderable4GServices.htm", sendParams, "");
		if(StringUtils.isEmpty(body)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", body);
		try {
			JSONObject json = new JSONObject(body);
			String status = json.getString("success");
			if(!"1".equals(status)) {
				// A failure reply must carry message; without it getString throws and the
				// data-error result is returned instead.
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
				// The package code is stored through setBossProduct. Any entry missing name or
				// code aborts the whole list with the data-error result.
				meal.setBossProduct(obj.getString("code"));
				list.add(meal);
			}
			return new Result(true, null, list);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
