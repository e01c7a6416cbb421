/*
 * Fetches when each column type in columnTypesStr was last published, posting to the Etoh server
 * and turning the reply into a map from column type to Date. doHttpRequest reads the LoginedUser
 * from the first Params and sends its account id, the type string and the first four characters of
 * its region id. It returns a Result whose failure message tells apart a failed connection, a
 * server-side refusal and a reply that could not be parsed.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取专栏更新时间
 */
public class GetEtohColumnTimeMapTask extends AbstractTask {

	private final Context context;
	private final String columnTypesStr;

	public GetEtohColumnTimeMapTask(Context context, String columnTypesStr) {
		super(context);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
	}
	
	public GetEtohColumnTimeMapTask(Context context, boolean isShow, String columnTypesStr) {
		super(context, isShow);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
	}
	

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();

		// The website config comes from the edition set in ApplicationConfigHelper, not from the
		// logged-in user as in the other tasks.
		WebsiteConfig websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("columnTypesStr", columnTypesStr);

		// 区域ID
		paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4));

		// The account id is also passed as the third argument of requestURLPost, and an empty or
		// null reply is treated as a connection failure.
		String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnsPublishTime.htm", paramsMap, loginedUser.getAccountId());
		Result result = null;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject obj = new JSONObject(ret);
				// The server signals success with the string "1" in success; any other value
				// returns its message as a failed Result.
				if ("1".equals(obj.getString("success"))) {
					Map<Integer, Date> columntype2timeMap = new HashMap<Integer, Date>();

					JSONArray type2TimeArray = obj.getJSONArray("type2TimeArray");
					for (int i = 0; i < type2TimeArray.length(); i++) {
						JSONObject type2TimeObj = (JSONObject) type2TimeArray.get(i);

						int columnType = type2TimeObj.getInt("type");
						String time = type2TimeObj.getString("time");

						// Each entry maps its type to the parsed time, so an entry with type 3
						// becomes key 3; if a type repeats, the later entry in the array replaces
						// the earlier one.
						columntype2timeMap.put(columnType, DateUtils.string2DateTime(time));
					}
					result = new Result(true, null, columntype2timeMap);
				} else {
					result = new Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				// A missing key or a wrong value type anywhere in the reply ends up here, so a
				// partly built map is dropped and not returned.
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回错误");
			}
		}

		return result;
	}
}
