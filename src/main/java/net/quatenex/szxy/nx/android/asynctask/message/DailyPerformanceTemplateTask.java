/*
 * Fetches the account's personal daily-performance templates and returns them as a list of
 * Template objects. It follows the same flow as the notice-template task: the LoginedUser comes
 * directly from the first argument, and the reply's objectList is mapped into Templates. Every
 * outcome is stored in one Result that is returned at the end.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Template;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyPerformanceTemplateTask extends AbstractTask<List<Template>> {

    public DailyPerformanceTemplateTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result<List<Template>> doHttpRequest(Object... params) {

        LoginedUser loginedUser = (LoginedUser) params[0];
    	Result<List<Template>> result = null;
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try{
	        // The account id is sent both as a form field and as the third argument to
	        // HttpUtils.requestURLPost.
	        String httpResult = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
	                + "/message/getPersonalDailyPerfomanceTemplatesList.htm",
	                paramsMap, loginedUser.getAccountId());
	
	        if (StringUtils.isEmpty(httpResult)) {
	        	result = new Result<List<Template>>(false, "连接服务器失败");
	        }else{
		        LogUtils.debug(httpResult);
		        JSONObject jsonObject =null;
		        try {
		            jsonObject = new JSONObject(httpResult);
		
		            // Only the exact string "1" counts as success; any other value returns the
		            // server's message as a failure.
		            boolean success = "1".equals(jsonObject.getString("success"));
		            if (success) {
		                List<Template> dailyTemplateList = new ArrayList<Template>();
		
		                JSONArray dailyBookTemplateJSONArray = jsonObject.getJSONArray("objectList");
		
		                for (int i = 0, len = dailyBookTemplateJSONArray.length(); i < len; i++) {
		                    // A non-object element throws ClassCastException, which bypasses the
		                    // JSON catch and is reported by the outer catch as a request
		                    // exception.
		                    JSONObject dailyBookTemplateJSONObject = (JSONObject) dailyBookTemplateJSONArray
		                            .get(i);
		
		                    Template dailyTemplate = new Template();
		
		                    // id and content are both required; a missing key raises JSONException
		                    // and discards the whole list.
		                    dailyTemplate.setId(dailyBookTemplateJSONObject.getString("id"));
		                    dailyTemplate.setContent(dailyBookTemplateJSONObject
		                            .getString("content"));
		                    dailyTemplateList.add(dailyTemplate);
		                }
		                // An empty objectList still counts as success and returns an empty list.
		                result = new Result<List<Template>>(true, null, dailyTemplateList);
		            } else {
		            	result = new Result<List<Template>>(false, jsonObject.getString("message"));
		            }
		        } catch (JSONException e) {
		            LogUtils.error(e);
		            result = new Result<List<Template>>(false, "服务器返回数据错误");
		        }
	        }
        }catch (Exception e) {
        	// Covers any other exception, including failures raised by the HTTP call, so the
        	// caller always gets a Result.
        	result = new Result<List<Template>>(false, "请求异常");
		}

        return result;
    }
}
