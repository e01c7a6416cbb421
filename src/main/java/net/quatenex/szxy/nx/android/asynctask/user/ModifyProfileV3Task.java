/*
 * Posts the user's email and sex string, tagged with the account id, to the profile-modify
 * endpoint and turns the reply into a Result. The caller must pass the logged-in user first and
 * the edited Account second. The reply carries two arrays, and whether the error array is empty
 * decides success or failure.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ModifyProfileV3Task  
 * @Description: 保存用户信息(只更新email和sex)
 */
public class ModifyProfileV3Task extends AbstractTask{

	public ModifyProfileV3Task(Context context, boolean needShowProgressDialog) {
		super(context, needShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Parameter order matters: index 0 must hold a LoginedUser and index 1 an Account,
		// otherwise the casts or the array access throw.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Account account = (Account) params[1].getObject();
		
		Map<String, String> map = new HashMap<String,String>();
		map.put("email", account.getEmail());
		map.put("sexstr", account.getSexStr());
		map.put("accountId", loginedUser.getAccountId());
		String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/android/modifyProfileV3.htm", map,loginedUser.getAccountId());
		
		// StringUtils.isEmpty treats both null and "" as empty, so a failed connection and an
		// empty body give the same fixed failure message.
		if(StringUtils.isEmpty(response)){
			return new Result(false, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
		}
		
		LogUtils.debug(response);
		try {
			JSONObject jsonObj = new JSONObject(response);
			JSONArray actionErrors = jsonObj.getJSONArray("actionErrors");
			JSONArray actionMessages = jsonObj.getJSONArray("actionMessages");
			
			// Both arrays are required keys. If errors is empty and messages is empty too,
			// getString(0) throws, and control falls through to the generic data-error result at
			// the end.
			if (actionErrors.length() == 0) {// 没错误信息
				return new Result(true, actionMessages.getString(0));// 成功提示信息
			} else {
				return new Result(false, actionErrors.getString(0));// 错误信息
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
		}
		return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
	}

}
