/*
 * Fetches a teacher's address book from the server and turns it into a list of classes, each
 * carrying its users. doHttpRequest takes the logged-in user from the first parameter and an
 * optional last-login time from the second, then posts them to the address endpoint. It parses the
 * JSON reply into Clazz objects holding EtohUser lists. Failures inside the request and parsing
 * come back as a Result with success false and a Chinese message rather than as exceptions, and
 * the success path returns the class list as the Result's data.
 */
package net.quatenex.szxy.nx.android.asynctask.personShare;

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
 * 教师通讯录
 */
public class TeacherAddressBookTask extends AbstractTask{

	public TeacherAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}
	
	@Override
	protected Result doHttpRequest(Params... params) {
		// The first parameter must hold a LoginedUser; this index and cast run before any try
		// block, so a missing or wrongly typed parameter throws instead of producing a failed
		// Result.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String lastLogintime = null;
		if(params.length > 1) {
			lastLogintime = (String) params[1].getObject();  //等于null获取所有,不为null获取至上次登陆时间后
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
		requestParams.put("isCourseChargeTeacherStr", String.valueOf(loginedUser.isCourseChargeTeacher()));
		
		// Only a non-null last-login time adds lastLogintime and needInviteInfo; otherwise the
		// request carries just the account id and the two charge-teacher flags, sent as the
		// strings "true" or "false".
		if(lastLogintime != null) {
			requestParams.put("lastLogintime", lastLogintime);
			requestParams.put("needInviteInfo", "true");
		}
		
		try{
			String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/address/getAllParentAndColleague.htm", requestParams, loginedUser.getAccountId());
			// A null or empty reply is treated as a connection failure before any JSON parsing is
			// tried.
			if(StringUtils.isEmpty(jsonStr)) {
				return new Result(false, "连接服务器失败");
			}
			
			LogUtils.debug(jsonStr);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Success is the string "1"; any other value returns the server's own message, and
				// a missing success or message key throws JSONException, which the inner catch
				// turns into a data-error Result.
				if("1".equals(jsonObject.getString("success"))) {
					List<Clazz> clazzList = new ArrayList<Clazz>();
					JSONArray objectArray = jsonObject.getJSONArray("objectClassList");
					
					for(int i = 0; i < objectArray.length(); i++){
						JSONObject clazzObject = objectArray.getJSONObject(i);
						Clazz clazz = new Clazz();
						clazz.setId(clazzObject.getString("classId"));
						clazz.setName(clazzObject.getString("className"));
						
						//用户列表
						JSONArray userArray = clazzObject.getJSONArray("objectUserList");
						// Classes with an empty objectUserList are dropped entirely, so a reply
						// with three classes holding 2, 0 and 5 users yields a list of two
						// classes.
						if(userArray.length() != 0) {
							List<EtohUser> etohUserList = new ArrayList<EtohUser>();
							for(int j = 0; j < userArray.length(); j++) {
								JSONObject userObject = userArray.getJSONObject(j);
								EtohUser etohUser = new EtohUser();
								etohUser.setUserId(userObject.getString("id"));
								etohUser.setName(userObject.getString("name"));
								etohUser.setPhone(userObject.getString("phone"));
								etohUser.setOwnerType(userObject.getInt("ownerType"));
								etohUser.setSex(userObject.getString("sex"));
								etohUser.setAccountId(userObject.getString("accountId"));
								// headIcon and isInvited are optional and default to "" and false;
								// every other user field is required, and one missing key aborts
								// the whole parse through JSONException.
								etohUser.setHeadIconUrl(userObject.has("headIcon") ? userObject.getString("headIcon") : "");
								etohUser.setInvited(userObject.has("isInvited") ? userObject.getBoolean("isInvited") : false);
								etohUserList.add(etohUser);
							}
							clazz.setEtohUserList(etohUserList);
							clazzList.add(clazz);
						}
					}
					
					
					// The list may be empty when no class has users; the message is null on
					// success.
					return new Result(true, null, clazzList);
				}else{
					return new Result(false, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		}catch (Exception e) {
			return new Result(false, "请求异常");
		}
	}
}
