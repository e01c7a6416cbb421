/*
 * Loads the logged-in user's business plan: contact and school details, the fee services with
 * their prices, and a list of service types. doHttpRequest posts the account id to the plan
 * endpoint under the user's configured base URL, reads four top-level strings, walks
 * feeServiceList and then feeServiceItemList, and packs everything into one UserService. An empty
 * response, a success flag other than "1", or any missing required key yields an unsuccessful
 * Result with a message.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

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
import net.quatenex.szxy.nx.android.entity.sx.FeeService;
import net.quatenex.szxy.nx.android.entity.sx.UserService;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserServiceTask extends AbstractTask {
    
	public GetUserServiceTask(Context context, boolean isShowDialog) {
		super(context, isShowDialog);
	}
	
	@Override           
	protected Result doHttpRequest(Params... params) {
		
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> queryParas = new HashMap<String, String>();
		queryParas.put("accountId", user.getAccountId());
		String resultStr = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+"/sx/getBusinessPaln.htm",
				queryParas, user.getAccountId());
		
		LogUtils.info("devuser在GetUserServiceTask中获得的ret"+resultStr);
		if(StringUtils.isEmpty(resultStr)) {
			return new Result(false, "连接服务器失败");
		}
		Log.d("sxzy", resultStr);
		
		JSONObject json = null;
		try {
			json = new JSONObject(resultStr);
			String success = (json.getString("success"));
			if ("1".equals(success) == false) {
				return new Result(false, json.getString("message"));
			}
			// All four fields are required; a missing one throws JSONException and the whole call
			// fails as a data error.
			String userPhone = json.getString("userPhone");
			String schoolName = json.getString("schoolName");
			String studentName = json.getString("studentName");
			String className = json.getString("className");
			
			List<FeeService> feeServiceList = new ArrayList<FeeService>();
			JSONArray jsonArray = json.getJSONArray("feeServiceList");
			int length = jsonArray.length();
			for (int i=0; i<length; i++) {
				JSONObject feeJson = jsonArray.getJSONObject(i);
				FeeService feeService = new FeeService();
				feeService.setName(feeJson.getString("name"));
				// The server's price value is kept as a descriptive string through setPriceDes and
				// is not parsed as a number.
				feeService.setPriceDes(feeJson.getString("price"));
				feeServiceList.add(feeService);
			}
			
			List<Integer> serviceTypes = new ArrayList<Integer>();
			JSONArray jsonArray1 = json.getJSONArray("feeServiceItemList");
            int length1 = jsonArray1.length();
            // Only serviceType is taken from each item, so two items with types 1 and 3 give the
            // list [1, 3].
            for (int i=0; i<length1; i++) {
                JSONObject feeJson = jsonArray1.getJSONObject(i);
                serviceTypes.add(feeJson.getInt("serviceType"));
            }
            
            // familyGroup is optional and defaults to 2 when the key is absent; a present value
            // that cannot be read as an int throws and fails the call.
            int familyGroup = 2;
            if(json.has("familyGroup")) {
            	familyGroup = json.getInt("familyGroup");
            }
			
            UserService userService = new UserService(userPhone, schoolName, studentName, className,
					feeServiceList,serviceTypes,familyGroup);
            
			return new Result(true, null, userService);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}
}
