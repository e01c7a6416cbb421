/*
 * Stand-in server paths of the account pages: forgotten password, change password and name, the other accounts of the
 * same phone, regions, schools and the change of school and class, WeChat's phone verification and binding, opening
 * and activating a user, and the family network (tasks in asynctask/yzm, asynctask/passport, asynctask/user,
 * asynctask/openAccount, asynctask/clazz, asynctask/login, asynctask/familyGroup).
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountPaths {
	private final AppServer s;

	AccountPaths(final AppServer s) {
		this.s = s;
		// GetPasswordByYzmTask: the code sent by sendPhoneVerifyCode.htm; the passwords go to the phone by SMS.
		s.on("/android/getPasswordByVerifyPhone.htm", p -> {
			String phone = p.get("phone");
			if (phone == null || !str(p.get("verifyCode")).equals(s.codes.get(phone))) {
				return AppServer.fail("验证码错误");
			}
			s.codes.remove(phone);
			StringBuilder sms = new StringBuilder();
			for (JSONObject u : s.byLogin(phone)) {
				sms.append(sms.length() > 0 ? "，" : "").append(u.get("username")).append("的密码是").append(u.get("password"));
			}
			System.err.println("[AppServer] SMS to " + phone + ": " + sms);
			return AppServer.ok().fluentPut("message", "密码已通过短信发送到您的手机，请查收");
		});
		// ModifyPasswordTask: old and new password in Base64.
		s.on("/api/changePassword.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			if (!u.getString("password").equals(decode(p.get("oldPassword")))) {
				return AppServer.fail("原密码错误");
			}
			u.put("password", decode(p.get("newPassword")));
			return AppServer.ok().fluentPut("message", "修改密码成功");
		});
		// ModifyNameTask reads "error" on failure.
		s.on("/user/modifyName.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			String name = p.get("name") == null ? "" : p.get("name").trim();
			if (u == null || name.isEmpty()) {
				return new JSONObject(true).fluentPut("success", "0").fluentPut("error", u == null ? "帐号不存在" : "姓名不能为空");
			}
			u.put("name", name);
			return AppServer.ok().fluentPut("message", "修改成功");
		});
		// ChoiceOtherAccountTask: the other accounts of the same phone, passwords encoded as decodeBySelf reads them.
		s.on("/user/querySameAccountsByAccountId.htm", p -> {
			JSONObject me = s.user(p.get("accountId"));
			if (me == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONArray users = new JSONArray();
			for (JSONObject u : s.byLogin(me.getString("phone"))) {
				if (!u.getString("accountId").equals(me.getString("accountId"))) {
					users.add(new JSONObject(true).fluentPut("accountId", u.get("accountId")).fluentPut("name", u.get("name"))
							.fluentPut("username", u.get("username")).fluentPut("password", encode(u.getString("password")))
							.fluentPut("headIcon", u.containsKey("headIcon") ? u.get("headIcon") : "").fluentPut("state", u.get("state"))
							.fluentPut("userType", u.get("ownerType")));
				}
			}
			return AppServer.ok().fluentPut("users", users);
		});
		// GetRegionTask: provinces, their cities and counties.
		s.on("/sx/getProvinceRegions.htm", p -> {
			JSONArray regions = new JSONArray();
			for (JSONObject province : s.list("provinces")) {
				JSONObject copy = (JSONObject) province.clone();
				if (!copy.containsKey("cityList")) {
					copy.put("cityList", new JSONArray());
				}
				regions.add(copy);
			}
			return AppServer.ok().fluentPut("regions", regions);
		});
		// QuerySchoolTask: schools in the region (a region id matches the ids under it) whose name holds schoolName.
		s.on("/sx/getSchoolByRegionIdBySchoolName.htm", p -> {
			String region = str(p.get("regionId")).replaceAll("(00)+$", "");
			String name = str(p.get("schoolName"));
			JSONArray schools = new JSONArray();
			for (JSONObject school : schools()) {
				if (school.getString("regionId").startsWith(region) && school.getString("name").contains(name)) {
					schools.add(new JSONObject(true).fluentPut("schoolId", school.get("id")).fluentPut("schoolName", school.get("name"))
							.fluentPut("section", school.getIntValue("section")).fluentPut("regionId", school.get("regionId")));
				}
			}
			return AppServer.ok().fluentPut("schools", schools);
		});
		// ChangeSchoolTask: the change waits for a class to be chosen (state 1, see getChangeSchoolState.htm).
		s.on("/user/changeSchool.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject school = school(p.get("schoolId"));
			if (u == null || school == null) {
				return AppServer.fail(u == null ? "帐号不存在" : "学校不存在");
			}
			if (school.getString("id").equals(s.state.getJSONObject("school").getString("id"))) {
				return AppServer.fail("您已在该学校");
			}
			if (u.getIntValue("changeSchoolState") != 0) {
				return AppServer.fail("您已提交过换校申请");
			}
			u.put("changeSchoolState", 1);
			u.put("changeSchoolId", school.get("id"));
			return AppServer.ok().fluentPut("message", "换校成功，请选择班级").fluentPut("classId", "").fluentPut("className", "");
		});
		// GetGradeClassListTask: the school's grades and, by grade id, their classes.
		s.on("/sx/getGradeAndClassList.htm", p -> {
			JSONObject school = school(p.get("schoolId"));
			if (school == null) {
				return AppServer.fail("学校不存在");
			}
			Map<String, JSONObject> grades = new LinkedHashMap<String, JSONObject>();
			JSONObject byGrade = new JSONObject(true);
			for (Object o : school.getJSONArray("classes")) {
				JSONObject c = (JSONObject) o;
				if (!grades.containsKey(c.getString("gradeId"))) {
					grades.put(c.getString("gradeId"), new JSONObject(true).fluentPut("id", c.get("gradeId")).fluentPut("name", c.get("gradeName")));
					byGrade.put(c.getString("gradeId"), new JSONArray());
				}
				byGrade.getJSONArray(c.getString("gradeId")).add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("name", c.get("name")));
			}
			return AppServer.ok().fluentPut("gradeList", new JSONArray(new ArrayList<Object>(grades.values())))
					.fluentPut("gradeId2ClassList", byGrade);
		});
		// ChangeClassTask: a class of the school the account is in, or is changing to.
		s.on("/user/changeClass.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONObject school = school(u.containsKey("changeSchoolId") ? u.getString("changeSchoolId") : s.state.getJSONObject("school").getString("id"));
			for (Object o : school.getJSONArray("classes")) {
				if (((JSONObject) o).getString("id").equals(p.get("classId"))) {
					u.put("changeSchoolState", 2);
					u.put("changeClassId", p.get("classId"));
					// The account (and its child) is in that class from now on; a charge of another class ends.
					u.put("classIds", new JSONArray().fluentAdd(p.get("classId")));
					if (u.containsKey("studentId")) {
						s.user(u.getString("studentId")).put("classIds", new JSONArray().fluentAdd(p.get("classId")));
					}
					if (!p.get("classId").equals(u.get("chargeClassId"))) {
						u.remove("chargeClassId");
					}
					return AppServer.ok().fluentPut("message", "换班成功");
				}
			}
			return AppServer.fail("班级不存在");
		});
		openAccountPaths();
		familyPaths();
	}

	/** Opening a new user (mainPage/OpenNewUserActivity, openAccount/OpenUserFirstActivity). */
	private void openAccountPaths() {
		// GetJudgeDateTask: "true" on the month's last four days, the billing days when opening pauses.
		s.on("/extend/getDateJudge.htm", p -> {
			LocalDate today = LocalDate.now();
			return AppServer.ok().fluentPut("ds", String.valueOf(today.getDayOfMonth() > today.lengthOfMonth() - 4));
		});
		// GetYzmTask type 0: a code to any phone, for a user not yet opened.
		s.on("/sx/sendVerifyCodeByPhone.htm", p -> sendCode(str(p.get("phone"))));
		// CheckYzmTask type 0: the code is kept for the next step's login by code.
		s.on("/sx/checkVerifyCodeByPhone.htm", p -> str(p.get("verifyCode")).equals(s.codes.get(str(p.get("phone"))))
				? AppServer.ok() : AppServer.fail("验证码错误"));
		// GetWxLoginYzmTask (VerifyPhoneActivity), GetYzmTask type 1: a code to the phone.
		s.on("/api/sendVerifyCode.htm", p -> sendCode(str(p.get("phone"))));
		// CheckWxLoginVerifyTask: the code binds the WeChat id to the phone's accounts; a phone with none must apply.
		s.on("/api/checkVerifyPhone.htm", p -> {
			String phone = str(p.get("phone"));
			if (!str(p.get("verifyCode")).equals(s.codes.get(phone))) {
				return AppServer.fail("验证码错误");
			}
			s.codes.remove(phone);
			List<JSONObject> accounts = s.byLogin(phone);
			if (accounts.isEmpty()) {
				return AppServer.ok().fluentPut("needApply", 1);
			}
			JSONArray users = new JSONArray();
			for (JSONObject u : accounts) {
				u.put("wxOpenId", p.get("wxOpenId"));
				users.add(s.userInfo(u).fluentPut("hasWxBind", true));
			}
			return AppServer.ok().fluentPut("needApply", 0).fluentPut("sessionId", UUID.randomUUID().toString()).fluentPut("users", users);
		});
		// GetOpenTokenTask: WeChat's code stands for the WeChat user (its openId); the accounts bound to it log in, an
		// unbound one must verify a phone first.
		s.on("/api/getWxLogin.htm", p -> {
			if (str(p.get("wxCode")).isEmpty()) {
				return AppServer.fail("微信授权失败");
			}
			// The openId here is only an MD5 of the code the app sends, so one code always maps to
			// one openId. WeChat's OAuth behaves differently: it issues a new single-use code for
			// each authorization and exchanges it for the user's openid, which stays the same
			// across logins.
			String openId = AppServer.md5(p.get("wxCode"));
			JSONArray users = new JSONArray();
			for (JSONObject u : s.list("users")) {
				if (openId.equals(u.getString("wxOpenId"))) {
					users.add(s.userInfo(u));
				}
			}
			return users.isEmpty() ? AppServer.ok().fluentPut("needVerifyPhone", 1).fluentPut("openId", openId).fluentPut("nickname", "微信用户")
					: AppServer.ok().fluentPut("needVerifyPhone", 0).fluentPut("sessionId", UUID.randomUUID().toString()).fluentPut("users", users);
		});
		// BindWxTask (the profile's 微信绑定): the WeChat user of the code is bound to the phone's accounts, as a phone
		// verification binds it.
		s.on("/api/bindWx.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !u.getString("phone").equals(p.get("phone")) || str(p.get("wxCode")).isEmpty()) {
				return AppServer.fail(u == null ? "帐号不存在" : str(p.get("wxCode")).isEmpty() ? "微信授权失败" : "手机号不正确");
			}
			String openId = AppServer.md5(p.get("wxCode"));
			JSONObject other = s.find("users", "wxOpenId", openId);
			if (other != null && !other.getString("phone").equals(u.getString("phone"))) {
				return AppServer.fail("该微信已绑定其他手机号");
			}
			for (JSONObject a : s.byLogin(u.getString("phone"))) {
				a.put("wxOpenId", openId);
			}
			return AppServer.ok().fluentPut("message", "绑定成功");
		});
		// UnbindWxTask: the phone's accounts are unbound from the account's WeChat user; isLive says the account can still
		// log in (by its password), else the app logs out.
		s.on("/api/untyingWxLogin.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !u.containsKey("wxOpenId")) {
				String error = u == null ? "帐号不存在" : "未绑定微信";
				return AppServer.fail(error).fluentPut("error", error);
			}
			Object openId = u.remove("wxOpenId");
			for (JSONObject a : s.byLogin(u.getString("phone"))) {
				a.remove("wxOpenId", openId);
			}
			return AppServer.ok().fluentPut("error", "").fluentPut("isLive", !str(u.getString("password")).isEmpty());
		});
		// OpenUserApplyTask (WeChat login of a phone with no account): a parent and child account for the class, bound
		// to the WeChat id, logged in at once.
		s.on("/api/openUserApply.htm", p -> {
			String phone = str(p.get("phone"));
			JSONObject clazz = s.clazz(p.get("classId"));
			if (!phone.matches("1\\d{10}") || clazz == null || str(p.get("studentName")).trim().isEmpty()) {
				return AppServer.fail(!phone.matches("1\\d{10}") ? "请输入正确的手机号码" : clazz == null ? "班级不存在" : "请输入学生姓名");
			}
			if (!s.byLogin(phone).isEmpty()) {
				return AppServer.fail("该手机号码已开通");
			}
			String n = UUID.randomUUID().toString().replace("-", "");
			String password = String.valueOf(100000 + (int) (Math.random() * 900000));
			JSONObject student = new JSONObject(true).fluentPut("accountId", "accs" + n).fluentPut("id", "usrs" + n).fluentPut("username", phone + "s")
					.fluentPut("phone", phone).fluentPut("password", password).fluentPut("name", p.get("studentName").trim()).fluentPut("ownerType", 1)
					.fluentPut("sex", p.get("sex")).fluentPut("classIds", new JSONArray().fluentAdd(clazz.get("id"))).fluentPut("state", 1).fluentPut("orderState", 0);
			JSONObject parent = new JSONObject(true).fluentPut("accountId", "accp" + n).fluentPut("id", "usrp" + n).fluentPut("username", phone)
					.fluentPut("phone", phone).fluentPut("password", password).fluentPut("name", p.get("studentName").trim() + "家长").fluentPut("ownerType", 3)
					.fluentPut("classIds", new JSONArray().fluentAdd(clazz.get("id"))).fluentPut("studentId", student.get("accountId"))
					.fluentPut("wxOpenId", p.get("wxOpenId")).fluentPut("state", 1).fluentPut("orderState", 0);
			s.state.getJSONArray("users").fluentAdd(student).fluentAdd(parent);
			if (s.im != null) {
				s.im.putUser(parent.getString("accountId"), parent.getString("id"), parent.getString("name"));
			}
			System.err.println("[AppServer] SMS to " + phone + ": " + phone + "的密码是" + password);
			return AppServer.ok().fluentPut("needApply", 0).fluentPut("sessionId", UUID.randomUUID().toString())
					.fluentPut("users", new JSONArray().fluentAdd(s.userInfo(parent)));
		});
		// GetGradeTask, GetClazzTask: a school's grades, and a grade's classes.
		s.on("/sx/getGradesBySchoolId.htm", p -> {
			JSONObject school = school(p.get("schoolId"));
			if (school == null) {
				return AppServer.fail("学校不存在");
			}
			JSONArray grades = new JSONArray();
			for (Object o : school.getJSONArray("classes")) {
				JSONObject c = (JSONObject) o;
				JSONObject grade = new JSONObject(true).fluentPut("gradeId", c.get("gradeId")).fluentPut("gradeName", c.get("gradeName"));
				if (!grades.contains(grade)) {
					grades.add(grade);
				}
			}
			return AppServer.ok().fluentPut("grades", grades);
		});
		s.on("/sx/getClazzByGradeId.htm", p -> {
			JSONObject school = school(p.get("schoolId"));
			if (school == null) {
				return AppServer.fail("学校不存在");
			}
			JSONArray classes = new JSONArray();
			for (Object o : school.getJSONArray("classes")) {
				JSONObject c = (JSONObject) o;
				if (c.getString("gradeId").equals(p.get("gradeId"))) {
					classes.add(new JSONObject(true).fluentPut("classId", c.get("id")).fluentPut("className", c.get("name")));
				}
			}
			return AppServer.ok().fluentPut("clazzArray", classes);
		});
		// Get4GMealInfoListTask: the 4G meals an activation may order.
		s.on("/feeService/getNXOrderable4GServices.htm", p -> AppServer.ok().fluentPut("data", s.state.getJSONArray("orderable4G")));
		// ActivateApplyTask: an application of the phone's parent account for a class, shown to its teachers
		// (getActivateList.htm).
		s.on("/feeService/activateApply.htm", p -> {
			JSONObject parent = null;
			for (JSONObject u : s.byLogin(str(p.get("phone")))) {
				parent = u.getIntValue("ownerType") == 3 ? u : parent;
			}
			JSONObject clazz = s.find("classes", "id", p.get("classId"));
			if (parent == null || clazz == null) {
				return AppServer.fail(parent == null ? "该手机号码未开通" : "班级不存在");
			}
			if (str(p.get("studentName")).isEmpty()) {
				return AppServer.fail("请输入学生姓名");
			}
			s.state.getJSONArray("activateApplies").add(new JSONObject(true).fluentPut("keyId", UUID.randomUUID().toString())
					.fluentPut("accountId", parent.get("accountId")).fluentPut("studentName", p.get("studentName"))
					.fluentPut("gradeName", clazz.get("gradeName")).fluentPut("className", clazz.get("name"))
					.fluentPut("clazzId", clazz.get("id")).fluentPut("state", "2").fluentPut("wareType", p.get("wareType"))
					.fluentPut("submitTime", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
			return AppServer.ok().fluentPut("message", "激活申请已提交，请等待班主任审核");
		});
		// CheckPhoneTask (activation): the phone must belong to an account.
		s.on("/feeService/checkPhone.htm", p -> s.byLogin(str(p.get("phone"))).isEmpty() ? AppServer.fail("该手机号码未开通")
				: AppServer.ok());
		// GetMixMealListTask (SelectMixMealActivity): the mixed meals of the section, less those the phone has applied for.
		s.on("/feeService/getNXOrderableMixServices.htm", p -> {
			JSONArray meals = new JSONArray();
			for (JSONObject meal : s.list("nxMixMeals")) {
				boolean applied = false;
				for (JSONObject apply : s.list("nxUserApplies")) {
					applied |= apply.getString("phone").equals(p.get("phone")) && apply.getString("mealName").equals(meal.getString("name"));
				}
				if (meal.getString("section").equals(p.get("section")) && !applied) {
					meals.add(new JSONObject(true).fluentPut("name", meal.get("name")).fluentPut("code", meal.get("code")));
				}
			}
			return AppServer.ok().fluentPut("data", meals);
		});
		// GetMealInfoListTask (QueryByMealActivity): the meals of the grade's section.
		s.on("/feeService/getNxAllOrderService.htm", p -> {
			JSONArray meals = new JSONArray();
			for (JSONObject meal : s.list("nxMeals")) {
				if (meal.getString("section").equals(p.get("section"))) {
					JSONObject copy = (JSONObject) meal.clone();
					copy.remove("section");
					meals.add(copy);
				}
			}
			return AppServer.ok().fluentPut("data", meals);
		});
		// GetOrderFeeNameTask: what the phone has already applied for, by school and class.
		s.on("/feeService/getFeeServiceNameByPhone.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject apply : s.list("nxUserApplies")) {
				if (apply.getString("phone").equals(p.get("phone"))) {
					list.add(new JSONObject(true).fluentPut("userName", apply.get("studentName")).fluentPut("schoolName", apply.get("schoolName"))
							.fluentPut("className", apply.get("className")).fluentPut("feeServiceName", apply.get("mealName")));
				}
			}
			return AppServer.ok().fluentPut("hasFeeService", !list.isEmpty()).fluentPut("user2feeNameList", list);
		});
		// OpenAccountTask: a new user's application for a class with a meal (wareType, or the cp meal as serviceId),
		// kept until the user confirms it by SMS; one a phone and class.
		s.on("/feeService/addNxUserApply.htm", p -> {
			String phone = str(p.get("phone"));
			JSONObject school = null;
			JSONObject clazz = null;
			for (JSONObject sc : schools()) {
				for (Object o : sc.getJSONArray("classes")) {
					if (((JSONObject) o).getString("id").equals(p.get("classId"))) {
						school = sc;
						clazz = (JSONObject) o;
					}
				}
			}
			JSONObject meal = null;
			for (JSONObject m : s.list("nxMeals")) {
				boolean base = !str(p.get("wareType")).isEmpty() && str(p.get("wareType")).equals(m.getString("wareType"));
				boolean cp = !str(p.get("serviceId")).isEmpty() && str(p.get("serviceId")).equals(m.getString("cpWareType"));
				meal = base || cp ? m : meal;
			}
			if (!phone.matches("1\\d{10}") || clazz == null || meal == null || str(p.get("studentName")).trim().isEmpty()) {
				return AppServer.fail(!phone.matches("1\\d{10}") ? "请输入正确的手机号码" : clazz == null ? "班级不存在"
						: meal == null ? "请选择套餐" : "请输入学生姓名");
			}
			for (JSONObject apply : s.list("nxUserApplies")) {
				if (apply.getString("phone").equals(phone) && apply.getString("classId").equals(clazz.getString("id"))) {
					return AppServer.fail("您的号码目前在该班级已经订购了" + apply.get("mealName") + "，不允许重复订购！");
				}
			}
			s.state.getJSONArray("nxUserApplies").add(new JSONObject(true).fluentPut("phone", phone).fluentPut("classId", clazz.get("id"))
					.fluentPut("className", clazz.get("name")).fluentPut("schoolName", school.get("name"))
					.fluentPut("studentName", p.get("studentName")).fluentPut("studentSex", p.get("studentSex"))
					.fluentPut("parentName", p.get("parentName")).fluentPut("mealName", meal.get("name")).fluentPut("state", "0")
					.fluentPut("submitTime", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
			return AppServer.ok().fluentPut("message", "开通申请已提交，请回复二次确认短信完成开通");
		});
	}

	/** The family network of a parent (activity/invent, asynctask/familyGroup), kept on the account as "familyGroup". */
	private void familyPaths() {
		// GetFamilyGroupVerifyCodeTask: a code to the account's own phone; the answer carries the code sent.
		s.on("/sx/sendFamilyGroupCode.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONObject sent = sendCode(u.getString("phone"));
			return "1".equals(sent.getString("success")) ? sent.fluentPut("verifyCode", s.codes.get(u.getString("phone"))) : sent;
		});
		// CheckVerifyCodeTask
		s.on("/sx/verifyCodeByVerifyCode.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !str(p.get("verifyCode")).equals(s.codes.get(u.getString("phone")))) {
				return AppServer.fail("验证码错误");
			}
			s.codes.remove(u.getString("phone"));
			return AppServer.ok();
		});
		// OpenFamilyGroupTask: allParentPay 1 = the main number pays for all.
		s.on("/sx/openGroup.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			if (u.containsKey("familyGroup")) {
				return AppServer.fail("您已创建家庭网");
			}
			u.put("familyGroup", new JSONObject(true).fluentPut("allParentPay", "1".equals(p.get("allParentPay")))
					.fluentPut("members", new JSONArray()));
			return AppServer.ok().fluentPut("message", "家庭网创建成功");
		});
		// InviteGroupMemberTask
		s.on("/sx/openGroupMember.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject group = u == null ? null : u.getJSONObject("familyGroup");
			String phone = str(p.get("phone"));
			if (group == null) {
				return AppServer.fail("请先创建家庭网");
			}
			if (!phone.matches("1\\d{10}") || phone.equals(u.getString("phone"))) {
				return AppServer.fail("请输入正确的成员手机号");
			}
			for (Object m : group.getJSONArray("members")) {
				if (phone.equals(((JSONObject) m).getString("phone"))) {
					return AppServer.fail("该成员已在家庭网中");
				}
			}
			group.getJSONArray("members").add(new JSONObject(true).fluentPut("name", p.get("name")).fluentPut("relation", p.get("relation"))
					.fluentPut("phone", phone));
			return AppServer.ok().fluentPut("message", "邀请已发送");
		});
	}

	/** An SMS code to any well-formed phone, shown on stderr as the SMS would be. */
	private JSONObject sendCode(String phone) {
		if (!phone.matches("1\\d{10}")) {
			return AppServer.fail("请输入正确的手机号码");
		}
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		s.codes.put(phone, code);
		System.err.println("[AppServer] SMS to " + phone + ": " + code);
		return AppServer.ok().fluentPut("message", "验证码已发送");
	}

	/** The seeded school (its classes are "classes") and the other schools (with their own classes). */
	private List<JSONObject> schools() {
		JSONObject main = (JSONObject) s.state.getJSONObject("school").clone();
		main.put("section", 1);
		main.put("classes", s.state.getJSONArray("classes"));
		List<JSONObject> out = s.list("otherSchools");
		out.add(0, main);
		return out;
	}

	private JSONObject school(String id) {
		for (JSONObject school : schools()) {
			if (school.getString("id").equals(id)) {
				return school;
			}
		}
		return null;
	}

	/** The app's SecurityUtils.decodeBySelf reads Base64 of UTF-8; ModifyPasswordTask sends the same. */
	static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String s) {
		return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
