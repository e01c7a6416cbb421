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

/**
 * 家庭作业模板列表
 */
public class HomeworkTemplateTask extends AbstractTask<List<Template>> {

	public HomeworkTemplateTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result<List<Template>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		try {
			String httpResult = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
					+ "/message/getPersonalHomeworkTemplatesList.htm", paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(httpResult)) {
				return new Result<List<Template>>(false, "连接服务器失败");
			}
			LogUtils.debug(httpResult);
			try {
				JSONObject jsonObject = new JSONObject(httpResult);
				if ("1".equals(jsonObject.getString("success"))) {
					List<Template> templateList = new ArrayList<Template>();
					JSONArray templateJSONArray = jsonObject.getJSONArray("objectList");
					for (int i = 0, len = templateJSONArray.length(); i < len; i++) {
						JSONObject templateJSONObject = templateJSONArray.getJSONObject(i);
						Template template = new Template();
						template.setContent(templateJSONObject.getString("content"));
						template.setId(templateJSONObject.getString("id"));
						templateList.add(template);
					}
					return new Result<List<Template>>(true, null, templateList);
				} else {
					return new Result<List<Template>>(false, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<List<Template>>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			return new Result<List<Template>>(false, "请求异常");
		}
	}
}
