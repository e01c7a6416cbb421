/*
 * Fetches a teacher's address book, sending the logged-in user's four role flags along with the
 * account id. The reply is rebuilt as a list of Clazz groups, each holding EtohUser contacts
 * copied field by field, in the server's order. A "success" of "1" yields the list, and any other
 * value returns the server's message. Parse errors and other exceptions map to two distinct fixed
 * messages.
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
 * @ClassName: TeacherAddressBookTask 
 * @Description: 老师获取通讯录
 */
public class TeacherAddressBookTask extends AbstractTask {

	public TeacherAddressBookTask(Context context, boolean needShowProgressDialog) {
		super(context, needShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		// Each flag is sent as the text "true" or "false", produced by String.valueOf on the
		// boolean, so all four keys are always present in the request.
		map.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
		map.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
		map.put("isCourseChargeTeacherStr", String.valueOf(loginedUser.isCourseChargeTeacher()));
		map.put("isNormalTeacherStr", String.valueOf(loginedUser.isNormalTeacher()));
		// The outer catch turns any non-JSON exception during the request or the mapping into the
		// fixed request-exception result. JSON errors are handled first by the inner catch.
		try{
			String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getAllParentAndColleague2.htm", map, loginedUser.getAccountId());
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
							// Unlike the parent and student variants, no subject is set. Every key
							// read here except headIcon must exist, or the whole parse fails.
							etohUser.setUserId(etohUserObject.getString("id"));
							etohUser.setName(etohUserObject.getString("name"));
							etohUser.setPhone(etohUserObject.getString("phone"));

							etohUser.setOwnerType(etohUserObject.getInt("ownerType"));
							etohUser.setSex(etohUserObject.getString("sex"));
							etohUser.setAccountId(etohUserObject.getString("accountId"));
							// A missing headIcon becomes an empty string instead of an error.
							etohUser.setHeadIconUrl(etohUserObject.has("headIcon") ? etohUserObject.getString("headIcon") : "");

							etohUserList.add(etohUser);
						}
						clazz.setEtohUserList(etohUserList);
						
						clazzList.add(clazz);
					}
					return new Result(true, null, clazzList);
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
			}
			// Reached only after a JSONException has been logged, for example for a non-JSON body
			// or a missing required key.
			return new Result(false, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u9519\u8bef");
		}catch (Exception e) {
			return new Result(false, "\u8bf7\u6c42\u5f02\u5e38");
		}
	}

}
