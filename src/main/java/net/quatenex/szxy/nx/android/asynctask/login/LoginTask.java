/*
 * Logs a user in with username and password against the passport server and turns its JSON reply
 * into LoginedUser records for the caller. doHttpRequest runs the whole path: it builds the POST
 * form, sends it, rejects an empty reply, checks the success flag, maps each entry of users
 * through the lenient readers getStringObjValue and getBooleanObjValue, drops student entries, and
 * caches the server clock offset before returning. Any JSON failure outside those readers ends in
 * a failed Result with a generic data-error message.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginUser;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AbstractTask {

	public LoginTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Only the first Params is read, and its object must be a LoginUser; otherwise the cast
		// throws, and calling with no params fails on the index.
		LoginUser loginUser = (LoginUser) params[0].getObject();
		
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("fromAndroid", "true");
		// The auth field is the MD5 of the username and password joined with no separator, so the
		// server must build the same string to match it.
		String auth = SecurityUtils.encodeByMD5(loginUser.getUsername()
			+ loginUser.getPassword());
		postParams.put("auth", auth);
		postParams.put("isEncode", "true");
		// The username is sent Base64-encoded alongside isEncode=true rather than as plain text.
		postParams.put("username", Base64.encodeToString(loginUser.getUsername().getBytes(), Base64.DEFAULT));
		
		LogUtils.debug("connecting passport by url["
			+ loginUser.getWebsiteConfig().getEtohUrl() + "/api/loginV2.htm]");
		String result = HttpUtils.requestURLPost(loginUser.getWebsiteConfig().getEtohUrl()
				+ "/api/loginV2.htm", postParams, null);
		// A null or empty reply is treated as a failed connection and returns a failed Result
		// before any parsing.
		if (StringUtils.isEmpty(result)) {
			LogUtils.error("连接登录服务器失败");
			return new Result(false, "连接服务器失败");
		}
		// 返回内容含有sessionId，只记录长度
		Log.d("sxzy", "response length: " + result.length());
		LogUtils.info("连接passport服务器返回的内容长度：" + result.length());

		try {
			JSONObject jsonObject = new JSONObject(result);
			// success is compared as the text "1", and org.json's getString also turns a numeric 1
			// into "1". Any other value returns the server's message instead, while a missing
			// success key throws into the catch.
			if ("1".equals(jsonObject.getString("success"))) {
				List<LoginedUser> loginedUserList = new ArrayList<LoginedUser>();
				// users and sessionId are required: if either is missing, the getter throws and
				// the whole login fails with the data-error Result. Every user built below shares
				// this one sessionId.
				JSONArray array = jsonObject.getJSONArray("users");
				String sessionId = jsonObject.getString("sessionId");
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					LoginedUser loginedUser = new LoginedUser();
					loginedUser.setAccountId(getStringObjValue(json, "accountId"));
					loginedUser.setSchoolId(getStringObjValue(json, "schoolId"));
					loginedUser.setUsername(getStringObjValue(json, "username"));
					loginedUser.setUserId(getStringObjValue(json, "id"));
					loginedUser.setName(getStringObjValue(json, "name"));
					loginedUser.setClassId(getStringObjValue(json, "classId"));
					loginedUser.setGradeId(getStringObjValue(json, "gradeId"));
					loginedUser.setClassName(getStringObjValue(json, "className"));
					loginedUser.setSchoolName(getStringObjValue(json, "schoolName"));
					// The optional keys read inline fall back to fixed defaults: swipe-card mode
					// 0, the built-in upload prefix, gradeNum "0" and an empty service id. Unlike
					// the reader helpers, a present key with an unusable type still throws here.
					loginedUser.setSchoolSwipeCardMode(json.has("schoolSwipeCardMode") ? json.getInt("schoolSwipeCardMode") : 0);
					loginedUser.setPhone(getStringObjValue(json, "phone"));
					loginedUser.setFileUrlPrefix(json.has("fileUrlPrefix") ? json.getString("fileUrlPrefix") : "http://files.example/etoh/upload_images");
					loginedUser.setAboutNursery(getBooleanObjValue(json, "isAboutNursery"));
					loginedUser.setHejyId(getStringObjValue(json, "hejyId"));
					loginedUser.setHeadIcon(getStringObjValue(json, "headIcon"));
					// ownerType stays -1 when the key is absent, and that value is both passed to
					// UserType.valueOf and compared with STUDENT below.
					int ownerType = -1;
					if (json.has("ownerType")) {
						ownerType = json.getInt("ownerType");
					}
					loginedUser.setUserType(UserType.valueOf(ownerType));
					loginedUser.setAllowReplySms(getBooleanObjValue(json, "isAllowReplySms"));
					loginedUser.setSchoolAdmin(getBooleanObjValue(json, "isSchoolAdmin"));
					loginedUser.setGradeChargeTeacher(getBooleanObjValue(json, "isGradeChargeTeacher"));
					loginedUser.setClassChargeTeacher(getBooleanObjValue(json, "isClassChargeTeacher"));
					loginedUser.setCourseChargeTeacher(getBooleanObjValue(json, "isCourseChargeTeacher"));
					loginedUser.setNormalTeacher(getBooleanObjValue(json, "isNormalTeacher"));
					loginedUser.setAllowSendTeacherSms(getBooleanObjValue(json, "isAllowSendTeacherSms"));
					loginedUser.setChargeClassId(getStringObjValue(json, "chargeClassId"));
					loginedUser.setGradeNum(json.has("gradeNum") ? json.getString("gradeNum"): "0");
					// The website config and password are copied from the request, not from the
					// reply.
					loginedUser.setWebsiteConfig(loginUser.getWebsiteConfig());
					loginedUser.setRegionId(getStringObjValue(json, "realRegionId"));
					loginedUser.setPassword(loginUser.getPassword());
					loginedUser.setSessionId(sessionId);
					loginedUser.setServiceId(json.has("service") ? json.getString("service"): "");
					loginedUser.setNxHejy0Service(getBooleanObjValue(json, "is0"));
					loginedUser.setNxHejy10Service(getBooleanObjValue(json, "is10"));
					
					//过滤学生账号，非学生账号添加到结果集
					if (ownerType != UserType.STUDENT.getValue()) {
						loginedUserList.add(loginedUser);
					}
					
				}
				// The value cached under time.difference is server time minus local time in
				// milliseconds. For example, a server time of 1000500 and a local time of 1000000
				// give 500. Without currentServerTime, the two Date calls give nearly equal
				// values, so the offset is about 0.
				long serverTime = jsonObject.has("currentServerTime") ? jsonObject.getLong("currentServerTime") : new Date().getTime(); 
				CacheUtils.setObjectToCache("time.difference", serverTime - new Date().getTime());
				return new Result(true, null, loginedUserList);
			} else {
				return new Result(false, jsonObject.getString("message"));
			}

		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}
	
	/**
	 * Returns "" for a missing key, and also when getString throws, because the exception is
	 * printed and the initial "" is kept; this method never returns null.
	 */
	private String getStringObjValue(JSONObject jsonObject, String key) {
		String value = "";
		try {
			value = jsonObject.has(key) ? jsonObject.getString(key) : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value ;
	}
	
	/**
	 * Returns false for a missing key or for a value getBoolean rejects. org.json's getBoolean
	 * also accepts the strings "true" and "false".
	 */
	private boolean getBooleanObjValue(JSONObject jsonObject, String key) {
		boolean value = false;
		try {
			value = jsonObject.has(key) ? jsonObject.getBoolean(key) : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value ;
	}
}
