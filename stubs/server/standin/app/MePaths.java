/*
 * Stand-in server paths of the Me pages: the profile (asynctask/account/GetAccountTask, asynctask/user/ModifyProfileV3Task),
 * the head icon upload (meset/ProfileActivity.uploadHead) and feedback (asynctask/extend/AddAdviceTask).
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

class MePaths {
	private static final String EMAIL = "^[a-zA-Z0-9_\\-.]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,4}$";
	private static final String[] SEXES = { "未知", "男", "女" };

	private final AppServer s;

	MePaths(final AppServer s) {
		this.s = s;
		// GetAccountTask: error "1" on failure; the password in the server's own encoding (Base64).
		s.on("/android/profileV2.htm", p -> {
			JSONObject u = signedUser(p);
			if (u == null) {
				return new JSONObject(true).fluentPut("error", "1").fluentPut("message", "帐号不存在");
			}
			JSONObject account = new JSONObject(true).fluentPut("username", u.get("username")).fluentPut("phone", u.get("phone"))
					.fluentPut("qq", str(u, "qq")).fluentPut("sex", u.getIntValue("sex")).fluentPut("email", str(u, "email"))
					.fluentPut("password", Base64.getEncoder().encodeToString(u.getString("password").getBytes(StandardCharsets.UTF_8)));
			return new JSONObject(true).fluentPut("error", "0").fluentPut("account", account);
		});
		// ModifyProfileV3Task: e-mail ("未知" = none) and the sex label; errors in actionErrors.
		s.on("/android/modifyProfileV3.htm", p -> {
			JSONObject u = signedUser(p);
			String email = p.get("email") == null || "未知".equals(p.get("email")) ? "" : p.get("email").trim();
			int sex = java.util.Arrays.asList(SEXES).indexOf(p.get("sexstr"));
			String error = u == null ? "帐号不存在" : !email.isEmpty() && !email.matches(EMAIL) ? "邮箱格式不正确"
					: sex < 0 ? "性别不正确" : null;
			if (error != null) {
				return new JSONObject(true).fluentPut("actionErrors", new JSONArray().fluentAdd(error))
						.fluentPut("actionMessages", new JSONArray());
			}
			u.put("email", email);
			u.put("sex", sex);
			return new JSONObject(true).fluentPut("actionErrors", new JSONArray())
					.fluentPut("actionMessages", new JSONArray().fluentAdd("保存成功"));
		});
		// uploadHead: multipart accountId + fileItem (the cropped JPEG); the icon's address is what the login answers carry.
		s.on("/user/uploadHeadIcon.htm", p -> {
			JSONObject u = signedUser(p);
			byte[] image = p.containsKey("fileItem") ? p.get("fileItem").getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
			boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
			if (u == null || !jpeg) {
				return AppServer.fail(u == null ? "帐号不存在" : "图片格式不正确");
			}
			// Kept at the address every answer gives; the profile's preview asks its "_60" size, the same picture here.
			s.files.put("head/" + u.getString("accountId") + ".jpg", image);
			s.files.put("head/" + u.getString("accountId") + "_60.jpg", image);
			u.put("headIcon", "{base}/files/head/" + u.getString("accountId") + ".jpg");
			return AppServer.ok().fluentPut("message", "上传成功");
		});
		// AddAdviceTask: kept under "advices".
		s.on("/system/addAdvice.htm", p -> {
			JSONObject u = signedUser(p);
			String content = p.get("content") == null ? "" : p.get("content").trim();
			if (u == null || content.isEmpty()) {
				return AppServer.fail(u == null ? "帐号不存在" : "请输入内容");
			}
			if (!s.state.containsKey("advices")) {
				s.state.put("advices", new JSONArray());
			}
			s.state.getJSONArray("advices").add(new JSONObject(true).fluentPut("accountId", u.get("accountId"))
					.fluentPut("content", content).fluentPut("time", System.currentTimeMillis()));
			return AppServer.ok().fluentPut("message", "感谢您的反馈");
		});
	}

	/** The account of p.accountId when p.securyKey is the app's signature (SecurityUtils.getHttpParamsSecuryKey, key = accountId). */
	private JSONObject signedUser(Map<String, String> p) throws Exception {
		String accountId = p.get("accountId");
		TreeMap<String, String> signed = new TreeMap<String, String>(p);
		signed.remove("securyKey");
		for (String key : p.keySet()) {
			// Files (name, name.filename, name:file) and the server's own ":path" are not signed.
			if (key.contains(":")) {
				signed.remove(key);
			} else if (key.endsWith(".filename")) {
				signed.remove(key);
				signed.remove(key.substring(0, key.length() - ".filename".length()));
			}
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		boolean ok = accountId != null && AppServer.md5(text + accountId).equalsIgnoreCase(p.get("securyKey"));
		return ok ? s.user(accountId) : null;
	}

	private static String str(JSONObject o, String key) {
		return o.getString(key) == null ? "" : o.getString(key);
	}
}
