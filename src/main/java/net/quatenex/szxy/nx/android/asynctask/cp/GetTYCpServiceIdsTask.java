/*
 * Fetches several Cp service id groups for the logged-in account in one call. doHttpRequest posts
 * accountId to getTYCpServiceIds.htm under getEtohUrl. On success it packs six strings from the
 * JSON reply into a list, and because the entries carry no keys they are known only by position.
 */
package net.quatenex.szxy.nx.android.asynctask.cp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTYCpServiceIdsTask extends AbstractTask {

	public GetTYCpServiceIdsTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must hold a LoginedUser, or the cast throws before any request is made.
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());

		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
			+ "/feeService/getTYCpServiceIds.htm", requestParams, loginedUser.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				// Failure text comes from the error key; if that key is absent, getString throws
				// into the catch.
				return new Result(false, jsonObject.getString("error"));
			} else {
				// Each of the six fields defaults to "" when its key is absent, so a successful
				// list always holds exactly six entries.
				String tyServiceIds = "";
				// The value is read from orderingServiceIds even though it is stored as
				// tyServiceIds.
				if (jsonObject.has("orderingServiceIds")) {
					tyServiceIds = jsonObject.getString("orderingServiceIds");
				}
				
				
				String hastyServiceIds = "";
				if (jsonObject.has("hastyServiceIds")) {
					hastyServiceIds = jsonObject.getString("hastyServiceIds");
				}
				
				String expServiceIds = "";
				if (jsonObject.has("expServiceIds")) {
					expServiceIds = jsonObject.getString("expServiceIds");
				}
				
				String otherUserOrderCpInfo = "";
				if (jsonObject.has("otherUserOrderCpInfo")) {
					otherUserOrderCpInfo = jsonObject.getString("otherUserOrderCpInfo");
				}
				
				String mixOrderIds = "";
				if (jsonObject.has("mixOrderIds")) {
					mixOrderIds = jsonObject.getString("mixOrderIds");
				}
				
				String truelyOrderCpIds = "";
				if (jsonObject.has("truelyOrder")) {
					truelyOrderCpIds = jsonObject.getString("truelyOrder");
				}
				
				// The order is fixed: 0 orderingServiceIds, 1 hastyServiceIds, 2 expServiceIds, 3
				// otherUserOrderCpInfo, 4 mixOrderIds, 5 truelyOrder. Reordering these adds shifts
				// every index a reader uses.
				List<String> orderIdsList = new ArrayList<String>();
				orderIdsList.add(tyServiceIds);
				orderIdsList.add(hastyServiceIds);
				orderIdsList.add(expServiceIds);
				orderIdsList.add(otherUserOrderCpInfo);
				orderIdsList.add(mixOrderIds);
				orderIdsList.add(truelyOrderCpIds);
				return new Result(true, null, orderIdsList);
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
