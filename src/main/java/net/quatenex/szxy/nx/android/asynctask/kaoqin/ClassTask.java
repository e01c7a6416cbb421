/*
 * Loads the classes of the logged-in class teacher as a list of Clazz id/name pairs. It is built
 * on the generic library AbstractTask, so params[0] is the LoginedUser itself and not a Params
 * wrapper. The reply is checked for emptiness, then for a success value of "1", and its objectList
 * array is then turned into Clazz objects in server order.
 */
package net.quatenex.szxy.nx.android.asynctask.kaoqin;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTask extends AbstractTask<ArrayList<Clazz>>{
	
	public ClassTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result<ArrayList<Clazz>> doHttpRequest(Object... params) {
		// Callers must pass the LoginedUser directly as the first argument. Passing a Params
		// wrapper here would fail the cast.
		LoginedUser loginedUser = (LoginedUser)params[0];
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassteacherClasses.htm";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		String respStr = HttpUtils.requestURLPost(url, map, loginedUser.getAccountId());
		
		if(StringUtils.isEmpty(respStr)) {
			return new Result<ArrayList<Clazz>>(false, "连接服务器失败");
		}
		LogUtils.debug(respStr);
		
		try {
			JSONObject jsonObj = new JSONObject(respStr);
			if(!"1".equals(jsonObj.getString("success"))) {
				return new Result<ArrayList<Clazz>>(false, jsonObj.getString("message"));
			}
			ArrayList<Clazz> resultArray = new ArrayList<Clazz>();
			// An empty objectList produces a successful Result with an empty list. A missing
			// objectList throws and becomes a data error.
			JSONArray jsonArray = jsonObj.getJSONArray("objectList");
			int len = jsonArray.length();
            for(int i = 0; i < len; i++) {
                JSONObject json = (JSONObject)jsonArray.get(i);
                // Each element must carry both classId and className. One missing field aborts the
                // whole list through the catch, so no partial list is returned.
                Clazz feedBack = new Clazz(json.getString("classId"), json.getString("className"));
                resultArray.add(feedBack);
            }
            return new Result<ArrayList<Clazz>>(true, null, resultArray);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<ArrayList<Clazz>>(false, "服务器返回数据错误");
		}
	}
}
