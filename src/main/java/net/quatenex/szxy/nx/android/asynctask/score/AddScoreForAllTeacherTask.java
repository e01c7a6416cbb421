/*
 * Asks the server to award integral points of a given type for the logged-in account, optionally
 * scoped by a class id string. doHttpRequest reads the user, the integral type and an optional
 * third parameter, posts them, and reports success only when the reply's success field is "1".
 */
package net.quatenex.szxy.nx.android.asynctask.score;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给所有老师加分
 */
public class AddScoreForAllTeacherTask extends AbstractTask{

	public AddScoreForAllTeacherTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// The second parameter must hold an Integer; a null there fails on unboxing before the try
		// block is reached.
		int integralType = (Integer) params[1].getObject();
		String classIds = null;
		// A third parameter, when given, is sent as classId even if it holds null; with only two
		// parameters no classId key is sent at all.
		if(params.length >= 3) {
			classIds = (String) params[2].getObject();
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("integralType", ""+integralType);
		if(params.length >= 3) {
			requestParams.put("classId", classIds);
		}
		
		
		try{
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/addJF4Nx.htm", requestParams, loginedUser.getAccountId());
			if(Validators.isEmpty(jsonStr)) {
				return new Result(false, "连接服务器失败");
			}
			
			LogUtils.debug(jsonStr);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if("1".equals(jsonObject.getString("success"))) {
					return new Result(true, "添加成功");
				}else{
					// The server's message is not read here, so every non-"1" reply shows the same
					// data-error text.
					return new Result(false, "服务器返回数据错误");
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		}catch (Exception e) {
			LogUtils.error(e);
			return new Result(false, "请求异常");
		}
	}

}
