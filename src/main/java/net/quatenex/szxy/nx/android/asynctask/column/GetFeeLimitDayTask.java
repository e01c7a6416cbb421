/*
 * Asks the server how many days each of the user's ordered services can still be used. The task
 * method posts the account id and the isAll flag to getFeeLimitDate, also passing the account id
 * to requestURLPost. It turns every entry of "orders" into a Column carrying service id, service
 * name, remaining days, end time and limit flag. It returns them as a list, or a failure Result
 * with a message.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 获取已订购服务还有多少天可用
 *
 */
public class GetFeeLimitDayTask extends AbstractTask {
	private final Context context;
	private final String columnTypesStr;
	private int num;
	/**
	 * Sent to the server as its decimal string, for example 1 becomes "1".
	 */
	private int isAll;

	public GetFeeLimitDayTask(Context context, boolean showProgress, String columnTypesStr, int isAll) {
		super(context, showProgress);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
		this.isAll = isAll;
	}
	
	/**
	 * 
	 * params[0]:当前登录用户
	 */
	@Override
	@SuppressLint("UseSparseArrays")
	protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		WebsiteConfig websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

		// params[0] must hold a LoginedUser; this task does not check the edition.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("isAll", "" + isAll);

		String jsonResponse = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/feeService/getFeeLimitDate.htm", requestParams, loginedUser.getAccountId());
		if (StringUtils.isEmpty(jsonResponse)) {
			return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", jsonResponse);
			try {
				JSONObject jsonObject = JSONObject.parseObject(jsonResponse);
				if ("1".equals(jsonObject.getString("success"))) {
					
					List<Column> limitList = new ArrayList<Column>();
					
					JSONArray ordersArray = jsonObject.getJSONArray("orders");
					for (int i = 0; i < ordersArray.size(); i++) {
						JSONObject orderObject = (JSONObject) ordersArray.get(i);
						Column column = new Column();
						// The service id and limit day are read as Integer and turned into text; a
						// present key with a null value becomes "null".
						column.setServiceId(orderObject.containsKey("serviceId") ? (orderObject.getInteger("serviceId") + "") : "");
						column.setLimitServiceName(orderObject.containsKey("wareName") ? (orderObject.getString("wareName") + "") : "");
						column.setLimitDay(orderObject.containsKey("limitDay") ? (orderObject.getInteger("limitDay") + "") : "");
						column.setEndTime(orderObject.containsKey("endTime") ? (orderObject.getString("endTime") + "") : "");
						// A missing isLimit counts as false.
						column.setLimit(orderObject.containsKey("isLimit") ? orderObject.getBoolean("isLimit") : false);
						
						limitList.add(column);
					}
					// An empty orders array still yields success with an empty list.
					return new net.quatenex.szxy.nx.android.entity.Result(true, "", limitList);
				} else {
					return new net.quatenex.szxy.nx.android.entity.Result(false, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
			}
		}
	}

}
