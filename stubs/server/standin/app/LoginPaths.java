/*
 * Stand-in server paths of login, logout and the validation of the logged-in user (tasks in asynctask/login,
 * asynctask/yzm, asynctask/passport, helper/LoginHelper, util/SzxyHttpUtils.logLogin).
 */
package standin.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class LoginPaths {
	private final AppServer s;

	LoginPaths(final AppServer s) {
		this.s = s;
		// GetLoginUserTask: password = MD5(verifyKey + serverId + username + password).
		s.on("/api/getLoginUserList.htm", p -> {
			JSONObject edition = s.find("editions", "serverId", p.get("serverId"));
			List<JSONObject> accounts = s.byLogin(p.get("username"));
			if (edition == null || accounts.isEmpty()) {
				return AppServer.fail("用户名或密码错误");
			}
			JSONArray users = new JSONArray();
			for (JSONObject u : accounts) {
				String expected = AppServer.md5(edition.getString("verifyKey") + edition.getString("serverId")
						+ p.get("username") + u.getString("password"));
				if (expected.equalsIgnoreCase(p.get("password"))) {
					users.add(new JSONObject(true).fluentPut("userType", u.get("ownerType")).fluentPut("accountId", u.get("accountId"))
							.fluentPut("username", u.get("username")).fluentPut("name", u.get("name"))
							.fluentPut("accountState", u.get("state")));
				}
			}
			return users.isEmpty() ? AppServer.fail("用户名或密码错误") : AppServer.ok().fluentPut("users", users);
		});
		s.on("/api/getLoginUserInfo.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			return u == null ? AppServer.fail("帐号不存在") : AppServer.ok().fluentPutAll(s.userInfo(u));
		});
		// GetLoginPhoneYzm: the code is kept for the login by code, and shown on stderr as the SMS would be.
		s.on("/api/sendPhoneVerifyCode.htm", p -> {
			String phone = p.get("phone");
			if (phone == null || s.find("users", "phone", phone) == null) {
				return AppServer.fail("该手机号码未开通");
			}
			String code = String.valueOf(100000 + (int) (Math.random() * 900000));
			s.codes.put(phone, code);
			System.err.println("[AppServer] SMS to " + phone + ": " + code);
			return AppServer.ok().fluentPut("message", "验证码已发送");
		});
		// LoginVerifyTask: username is Base64 (isEncode=true).
		s.on("/api/loginByVerifyCode.htm", p -> {
			String login = p.get("username");
			if (login != null && "true".equals(p.get("isEncode"))) {
				login = new String(Base64.getMimeDecoder().decode(login), StandardCharsets.UTF_8).trim();
			}
			List<JSONObject> accounts = s.byLogin(login);
			String phone = accounts.isEmpty() ? null : accounts.get(0).getString("phone");
			if (phone == null || !p.containsKey("verifyCode") || !p.get("verifyCode").equals(s.codes.get(phone))) {
				return AppServer.fail("验证码错误");
			}
			s.codes.remove(phone);
			JSONArray users = new JSONArray();
			for (JSONObject u : s.byLogin(phone)) {
				users.add(s.userInfo(u));
			}
			return AppServer.ok().fluentPut("sessionId", UUID.randomUUID().toString()).fluentPut("users", users);
		});
		// ValidateUserInfoTask: auth = MD5((phone or username) + password); a code login sends no password.
		s.on("/api/validateUserInfo.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			String auth = p.get("auth");
			boolean changed = !"true".equals(p.get("isVerifyLogin"))
					&& !AppServer.md5(u.getString("phone") + u.getString("password")).equalsIgnoreCase(auth)
					&& !AppServer.md5(u.getString("username") + u.getString("password")).equalsIgnoreCase(auth);
			return AppServer.ok().fluentPut("userInfo", s.userInfo(u).fluentPut("passwordChanged", changed));
		});
		s.on("/imei/saveImeiExtract.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			u.put("imei", p.get("imei"));
			return AppServer.ok();
		});
		s.on("/api/logLogin.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			String logId = UUID.randomUUID().toString();
			logins().add(new JSONObject(true).fluentPut("logId", logId).fluentPut("accountId", u.get("accountId"))
					.fluentPut("loginTime", System.currentTimeMillis()));
			return AppServer.ok().fluentPut("logId", logId);
		});
		s.on("/api/updateLoginLog.htm", p -> {
			for (Object o : logins()) {
				JSONObject log = (JSONObject) o;
				if (log.getString("logId").equals(p.get("logId")) && log.getString("accountId").equals(p.get("accountId"))) {
					log.put("logoutTime", System.currentTimeMillis());
					return AppServer.ok();
				}
			}
			return AppServer.fail("登录记录不存在");
		});
		s.on("/passport/api/clientExit.htm", p -> s.user(p.get("accountId")) == null ? AppServer.fail("帐号不存在")
				: AppServer.ok().fluentPut("message", "退出成功"));
		// The module and banner use records the app uploads at logout (ModuleMiningModel, BannerMiningModel).
		s.on("/api/uploadModuleMining.htm", p -> keep("moduleMinings", p));
		s.on("/datamining/uploadBannerMining.htm", p -> keep("bannerMinings", p));
		// GetChangeSchoolStateTask: 0 may change school, 1 school changed (its class to choose), 2 class changed.
		s.on("/user/getChangeSchoolState.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject school = s.state.getJSONObject("school");
			if (u != null && u.containsKey("changeSchoolId")) {
				school = s.find("otherSchools", "id", u.get("changeSchoolId"));
			}
			return u == null ? AppServer.fail("帐号不存在") : AppServer.ok().fluentPut("state", u.getIntValue("changeSchoolState"))
					.fluentPut("schoolId", school.get("id")).fluentPut("schoolName", school.get("name"));
		});
	}

	private JSONObject keep(String key, Map<String, String> p) {
		if (s.user(p.get("accountId")) == null) {
			return AppServer.fail("帐号不存在");
		}
		if (!s.state.containsKey(key)) {
			s.state.put(key, new JSONArray());
		}
		s.state.getJSONArray(key).addAll(JSON.parseArray(p.get("mListStr")));
		return AppServer.ok();
	}

	private JSONArray logins() {
		if (!s.state.containsKey("logins")) {
			s.state.put("logins", new JSONArray());
		}
		return s.state.getJSONArray("logins");
	}
}
