package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询各类未读信息个数。结果为 Map：键为消息类型值（MessageType.getValue() 的字符串，"-1" 为全部），值为未读个数
 */
public class GetUnReadMsgNumTask extends AbstractTask {

	public GetUnReadMsgNumTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
					+ "/message/getUnreadMessageNum.htm", paramsMap, loginedUser.getAccountId());
			if (StringUtils.isEmpty(ret)) {
				return new Result(false, "连接服务器失败");
			}
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					// Every numeric member besides "success" is one message type's count.
					Map<String, Integer> countInfo = new HashMap<String, Integer>();
					Iterator<String> keys = obj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = obj.get(key);
						if (!"success".equals(key) && value instanceof Number) {
							countInfo.put(key, ((Number) value).intValue());
						}
					}
					return new Result(true, null, countInfo);
				} else {
					return new Result(false, obj.optString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			return new Result(false, "请求异常");
		}
	}
}
