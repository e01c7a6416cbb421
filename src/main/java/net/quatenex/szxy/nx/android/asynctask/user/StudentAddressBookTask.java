/*
 * Fetches the student's address book of course teachers and returns it as a list of Clazz groups
 * holding EtohUser contacts. The JSON reply is walked group by group and contact by contact, and
 * each field is copied onto new objects. A "success" value of "1" selects this path; otherwise the
 * server's message becomes the failure text. Parse errors and other exceptions are caught at
 * separate levels and mapped to two different fixed messages.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.EtohUser;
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
 * @ClassName: StudentAddressBookTask 
 * @Description: 学生获取通讯录
 */
public class StudentAddressBookTask extends AbstractTask {

	public StudentAddressBookTask(Context context, boolean needShowProgressDialog) {
		super(context, needShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		// Any non-JSON exception thrown by the request or the mapping lands in the outer catch and
		// returns the fixed request-exception result.
		try {
			String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getCourseTeacher.htm", map, loginedUser.getAccountId());
			if (StringUtils.isEmpty(response)) {
				return new Result(false, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
			}
			LogUtils.debug(response);
			try {
				JSONObject jsonObj = new JSONObject(response);
				if ("1".equals(jsonObj.getString("success"))) {

					List<Clazz> clazzList = new ArrayList<Clazz>();
					JSONArray objectClassList = jsonObj.getJSONArray("objectClassList");
					for (int index = 0; index < objectClassList.length(); index++) {
						JSONObject clazzObject = objectClassList.getJSONObject(index);

						Clazz clazz = new Clazz();
						clazz.setId(clazzObject.getString("classId"));
						clazz.setName(clazzObject.getString("className"));

						JSONArray userList = clazzObject.getJSONArray("objectUserList");
						List<EtohUser> etohUserList = new ArrayList<EtohUser>();
						for (int i = 0; i < userList.length(); i++) {
							JSONObject etohUserObject = userList.getJSONObject(i);

							EtohUser etohUser = new EtohUser();
							// Only contacts in the group whose className exactly matches this
							// fixed literal get a subject; in other groups it is not set here.
							if ("\u4efb\u8bfe\u6559\u5e08".equals(clazzObject.getString("className"))) {
								etohUser.setSubject(etohUserObject.getString("subject"));
							}

							etohUser.setUserId(etohUserObject.getString("id"));
							etohUser.setName(etohUserObject.getString("name"));
							etohUser.setPhone(etohUserObject.getString("phone"));

							// getInt throws when ownerType is missing or not numeric, which fails
							// the whole reply rather than just this contact.
							etohUser.setOwnerType(etohUserObject.getInt("ownerType"));
							etohUser.setSex(etohUserObject.getString("sex"));
							etohUser.setAccountId(etohUserObject.getString("accountId"));
							// headIcon is optional here: a missing key yields an empty string
							// instead of a parse failure.
							etohUser.setHeadIconUrl(etohUserObject.has("headIcon") ? etohUserObject.getString("headIcon") : "");

							etohUserList.add(etohUser);
						}
						clazz.setEtohUserList(etohUserList);

						clazzList.add(clazz);
					}
					// Order follows the reply. An empty objectClassList still gives success with
					// an empty list.
					return new Result(true, null, clazzList);
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
			}
			return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
		} catch (Exception e) {
			return new Result(false, "\u8bf7\u6c42\u5f02\u5e38");
		}
	}

}
