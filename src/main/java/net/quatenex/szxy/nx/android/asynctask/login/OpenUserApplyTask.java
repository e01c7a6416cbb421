/*
 * Sends an open-user application (class, student name, wxOpenId, phone, sex) to the mpweb server
 * and wraps the reply in an OpenLoginUser. The constructor stores the form values and the website
 * config in fields, and doHttpRequest posts those fields without reading its params. When the
 * reply asks for an application, the method returns only the nickname and open id. Otherwise it
 * builds LoginedUser records much as the verify-code login does, downloads each user's head icon
 * to a local file and caches that file's path. Parsing failures end in a failed Result.
 */
package net.quatenex.szxy.nx.android.asynctask.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.OpenLoginUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenUserApplyTask extends AbstractTask {
	/**
	 * These form values are posted exactly as the constructor received them; nothing checks them
	 * for null or empty input.
	 */
	String classId = "";
	String studentName = "";
	String wxOpenId = "";
	String phone = "";
	String sex = "";
	/**
	 * Copied onto every LoginedUser built from the reply. The request URL does not come from it
	 * but from ApplicationConfigHelper.getMpwebUrl().
	 */
	public WebsiteConfig websiteConfig;
	public OpenUserApplyTask(Context context, boolean showProgress,
			String classId,String studentName,String wxOpenId,String phone,String sex,WebsiteConfig obj) {
		super(context, showProgress);
		this.classId = classId;
		this.studentName = studentName;
		this.wxOpenId = wxOpenId;
		this.phone = phone;
		this.sex = sex;
		this.websiteConfig = obj;
	}

	
	@Override
	protected Result doHttpRequest(Params... params) {
		Map<String, String> postParams = new HashMap<String, String>();
		
		postParams.put("classId", this.classId);
		postParams.put("studentName", this.studentName);
		postParams.put("wxOpenId", this.wxOpenId);
		postParams.put("phone", this.phone);
		postParams.put("sex", this.sex);
		
		String result = HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl()
				+ "/api/openUserApply.htm", postParams, "");
		
		// An empty or null reply counts as a failed connection and stops before parsing.
		if (StringUtils.isEmpty(result)) {
			LogUtils.error("连接登录服务器失败");
			return new Result(false, "连接服务器失败");
		}
		// 返回内容含有sessionId，只记录长度
		Log.d("sxzy", "response length: " + result.length());
		LogUtils.info("连接passport服务器返回的内容长度：" + result.length());

		try {
			JSONObject jsonObject = new JSONObject(result);
			if ("1".equals(jsonObject.getString("success"))) {
				// needApply is required whenever success is "1", and a missing key throws into the
				// catch. Only the value 1 takes the apply branch; any other number builds the user
				// list.
				int needApply = jsonObject.getInt("needApply");
				OpenLoginUser openLoginUser = new OpenLoginUser();
				if (needApply == 1    ) {
					openLoginUser.setWxName(jsonObject.has("nickname") ? jsonObject.getString("nickname"): "");
					openLoginUser.setWxOpenId(jsonObject.has("openId") ? jsonObject.getString("openId"): "");
					// needApply is set on the result only in this branch. The else branch leaves
					// it, and the nickname and open id, unset on the object.
					openLoginUser.setNeedApply(needApply);
				}else {
					
					List<LoginedUser> loginedUserList = new ArrayList<LoginedUser>();
					JSONArray array = jsonObject.getJSONArray("users");
					// users and sessionId are required in this branch, and every built user shares
					// the one sessionId.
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
						loginedUser.setSchoolSwipeCardMode(json.has("schoolSwipeCardMode") ? json.getInt("schoolSwipeCardMode") : 0);
						loginedUser.setPhone(getStringObjValue(json, "phone"));
						loginedUser.setFileUrlPrefix(json.has("fileUrlPrefix") ? json.getString("fileUrlPrefix") : "http://files.example/etoh/upload_images");
						loginedUser.setAboutNursery(getBooleanObjValue(json, "isAboutNursery"));
						loginedUser.setHejyId(json.has("hejyId")? json.getString("hejyId"): "");
						loginedUser.setHeadIcon(getStringObjValue(json, "headIcon"));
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
						// gradeNum defaults to "1". No password is set on these users because this
						// request carries none.
						loginedUser.setGradeNum(json.has("gradeNum") ? json.getString("gradeNum"): "1");
						loginedUser.setWebsiteConfig(this.websiteConfig);
						loginedUser.setRegionId(getStringObjValue(json, "realRegionId"));
						loginedUser.setSessionId(sessionId);
						loginedUser.setServiceId(json.has("newServiceIds") ? json.getString("newServiceIds"): "");
						loginedUser.setNxHejy0Service(getBooleanObjValue(json, "is0"));
						loginedUser.setNxHejy10Service(getBooleanObjValue(json, "is10"));
						// A user is locked only when state is present and equals 0.
						loginedUser.setLocked((json.has("state") ? json.getInt("state") : -1) == 0);
						//过滤学生账号，非学生账号添加到结果集
						if (ownerType != UserType.STUDENT.getValue()) {
							loginedUserList.add(loginedUser);
						}
						// This overwrites the value read from isAboutNursery, so an absent
						// aboutNursery key yields false.
						loginedUser.setAboutNursery(getBooleanObjValue(json, "aboutNursery"));
						// orderState has no has check; an entry without it throws and fails the
						// whole request.
						loginedUser.setApplyState((json.getInt("orderState") == 1 ? true : false));
						loginedUser.setHasBindWx(getBooleanObjValue(json, "hasWxBind"));
						//获取头像并保存到本地，缓存其路径
						final Bitmap bitmap = BitmapUtils.getHttpBitmap(loginedUser.getHeadIcon());
						// The file name is the account id plus .jpg under the profile image
						// folder; for example, accountId 42 gives IMAGE_PATH_PROFILE + "42.jpg".
						// Entries without an accountId share the name ".jpg".
						String imagePath = Constants.IMAGE_PATH_PROFILE + loginedUser.getAccountId() + ".jpg";
						if (bitmap != null) {
							BitmapUtils.saveBitmap2FileName(bitmap, imagePath);
						}
						// The path is cached under accountId + "*headIcon" whenever the file
						// exists, so a file saved earlier is still cached even when this download
						// returned null.
						File file = new File(imagePath);  
						if (file.exists()) {
							CacheUtils.setObjectToCache(loginedUser.getAccountId() + "*headIcon", imagePath);
						}
						
					}
					openLoginUser.setLoginedUserList(loginedUserList);
				}
				
				// Both branches return success with an empty message and the OpenLoginUser as the
				// data.
				return new Result(true, "", openLoginUser);
				
			} else {
				return new Result(false, jsonObject.getString("message"));
			}

		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}
	
	/**
	 * Returns "" for a missing key or a failing getString, so callers never get null.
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
	 * Returns false for a missing key or for a value getBoolean cannot convert.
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
