/*
 * Asks the server for the logged-in parent's child, class and teacher summary and returns it as a
 * string map inside a Result. Success is signalled by a "success" field equal to the string "1".
 * Any other value returns the server's "message" text as the failure reason.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.HashMap;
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
 * @ClassName: ParStuInfoTask 
 * @Description: 获取用户个人信息
 */
public class ParStuInfoTask extends AbstractTask {

	public ParStuInfoTask(Context context, Boolean needShowProgressDialog) {
		super(context, needShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> map = new HashMap<String,String>();
		map.put("accountId", loginedUser.getAccountId());
		String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getParStuClassTeaInfo.htm", map, loginedUser.getAccountId());
		if (StringUtils.isEmpty(response)) {
			return new Result(false, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
		}
		LogUtils.debug(response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Each of the four keys is read with getString. A reply with success "1" but any key
			// missing throws JSONException and ends in the generic data-error result instead of a
			// partial map.
			if ("1".equals(jsonObject.getString("success"))) {
				HashMap<String, String> content = new HashMap<String, String>();
				content.put("childName", jsonObject.getString("childName"));
				content.put("classGradeStr", jsonObject.getString("classGradeStr"));
				content.put("classStr", jsonObject.getString("classStr"));
				content.put("teacherCourseTeaStr", jsonObject.getString("teacherCourseTeaStr"));
				// A successful result carries no message; the four-entry map is passed as the
				// third argument.
				return new Result(true, null, content);
			} else {
				return new Result(false, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
		}
		// Reached only after a JSONException has been logged, for example for a non-JSON body or a
		// missing "success" field.
		return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
	}

}
