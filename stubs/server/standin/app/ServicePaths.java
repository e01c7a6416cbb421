/*
 * Stand-in server paths of the school services: leave requests and their approval, the address book, timetable,
 * attendance, exam scores, into-school info, recipes, activities (entries uploaded and edited), the invitation
 * SMS and the short links of the invitations. Answers come from the seed's school data (courses, attendance, exams,
 * ...) and what was posted.
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ServicePaths {
	private final AppServer s;

	/** The activity entries posted so far (uuid, accountId, groupType, code, ...), for a test to read. */
	public static List<JSONObject> epEntries(AppServer s) {
		synchronized (s) {
			return s.list("epEntries");
		}
	}

	/** The invitation SMS sent so far (fromAccountId, phone, toAccountId, content), for a test to read. */
	public static List<JSONObject> invites(AppServer s) {
		synchronized (s) {
			return s.list("invites");
		}
	}

	ServicePaths(final AppServer s) {
		this.s = s;
		leave();
		addressBook();
		schoolInfo();
		activities();
	}

	// ---- leave (asynctask/exleave, exleave/AddExLeaveActivity) ----

	private void leave() {
		// GetLeaveParamsTask: the parent's child and the charge teacher of the child's class, who approves; for a
		// teacher, whether it charges a class (and so approves leaves).
		s.on("/extend/getChargeIdName.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u != null && u.getIntValue("ownerType") == 2) {
				return AppServer.ok().fluentPut("isCharged", u.containsKey("chargeClassId"));
			}
			JSONObject student = u == null || !u.containsKey("studentId") ? null : s.user(u.getString("studentId"));
			if (student == null) {
				return AppServer.fail("没有可请假的学生");
			}
			JSONObject teacher = null;
			for (JSONObject t : s.list("users")) {
				if (t.containsKey("chargeClassId") && ("," + t.getString("chargeClassId") + ",").contains("," + student.getJSONArray("classIds").getString(0) + ",")) {
					teacher = teacher == null ? t : teacher;
				}
			}
			if (teacher == null) {
				return AppServer.fail("该班级没有班主任");
			}
			return AppServer.ok().fluentPut("studentId", student.get("id")).fluentPut("appUserId", teacher.get("id"))
					.fluentPut("appUserName", teacher.get("name")).fluentPut("isCharged", false);
		});
		// AddExLeaveActivity: form fields (multipart when pictures are attached, each as an icon and its "_big" copy).
		s.on("/extend/addExLeave.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			if (empty(p.get("reasonText")) || empty(p.get("leaveStuUserId")) || empty(p.get("appUserId"))
					|| byId(p.get("leaveStuUserId")) == null || byId(p.get("appUserId")) == null) {
				return AppServer.fail("请填写完整相关信息");
			}
			Date start = minutes(p.get("startTime"));
			Date end = minutes(p.get("endTime"));
			if (start == null || end == null || !end.after(start)) {
				return AppServer.fail("结束时间应晚于开始时间");
			}
			JSONObject leave = new JSONObject(true).fluentPut("id", UUID.randomUUID().toString().replace("-", ""))
					.fluentPut("leaveUserId", u.get("id")).fluentPut("leaveStuId", p.get("leaveStuUserId"))
					.fluentPut("approveUserId", p.get("appUserId")).fluentPut("classId", p.get("classId"))
					.fluentPut("reasonText", p.get("reasonText")).fluentPut("startTimeStr", p.get("startTime"))
					.fluentPut("endTimeStr", p.get("endTime")).fluentPut("creationTimeStr", format(new Date()))
					.fluentPut("approveResult", 0).fluentPut("isDel", 0)
					.fluentPut("pics", AppServer.pictures(s.keep(p, "fileItems", "leave/")));
			array("leaves").add(leave);
			return AppServer.ok();
		});
		s.on("/extend/getExListByUserId.htm", p -> leaveList("leaveUserId", p.get("leaveUserId"), null));
		s.on("/extend/getExListByStuUserId.htm", p -> leaveList("leaveStuId", p.get("leaveStuUserId"), null));
		s.on("/extend/getExListByAppIdResult.htm", p -> leaveList("approveUserId", p.get("appUserId"), p.get("approveResult")));
		s.on("/extend/getExLeaveById.htm", p -> {
			JSONObject l = s.find("leaves", "id", p.get("id"));
			if (l == null || l.getIntValue("isDel") == 1) {
				return AppServer.fail("请假记录不存在");
			}
			JSONObject student = byId(l.getString("leaveStuId"));
			JSONObject approver = byId(l.getString("approveUserId"));
			JSONObject clazz = s.find("classes", "id", l.getString("classId"));
			JSONObject data = new JSONObject(true).fluentPutAll(l).fluentPut("leaveStuName", student.get("name"))
					.fluentPut("approveName", approver.get("name")).fluentPut("className", clazz == null ? "" : clazz.get("name"));
			return AppServer.ok().fluentPut("headIconPrefix", "{base}/files/").fluentPut("imageFileUrlPre", "{base}/files")
					.fluentPut("data", data);
		});
		// ExLeaveDetailActivity cancel: only the parent who asked, while it waits for approval.
		s.on("/extend/changeExLeaveDel.htm", p -> {
			JSONObject l = s.find("leaves", "id", p.get("id"));
			JSONObject u = s.user(p.get("accountId"));
			if (l == null || u == null || !u.getString("id").equals(l.getString("leaveUserId"))) {
				return AppServer.fail("请假记录不存在");
			}
			if (l.getIntValue("approveResult") != 0) {
				return AppServer.fail("已审批，不能撤销");
			}
			l.put("isDel", Integer.parseInt(p.get("isDel")));
			return AppServer.ok();
		});
		// Approval: only by the approver, 1 = approved, 2 = refused.
		s.on("/extend/changeApproveResult.htm", p -> {
			JSONObject l = s.find("leaves", "id", p.get("id"));
			JSONObject u = s.user(p.get("accountId"));
			if (l == null || u == null || !u.getString("id").equals(l.getString("approveUserId"))) {
				return AppServer.fail("请假记录不存在");
			}
			if (!"1".equals(p.get("approveResult")) && !"2".equals(p.get("approveResult"))) {
				return AppServer.fail("审批结果错误");
			}
			if (l.getIntValue("approveResult") != 0) {
				return AppServer.fail("该请假已审批");
			}
			l.put("approveResult", Integer.parseInt(p.get("approveResult")));
			l.put("approveTimeStr", format(new Date()));
			return AppServer.ok().fluentPut("message", "审批成功");
		});
	}

	/** Leaves (not cancelled) whose field is value, newest first, optionally of the given results ("0", "1,2"). */
	private JSONObject leaveList(String field, String value, String results) {
		JSONArray data = new JSONArray();
		for (JSONObject l : s.list("leaves")) {
			if (l.getIntValue("isDel") == 0 && l.getString(field).equals(value)
					&& (results == null || ("," + results + ",").contains("," + l.getIntValue("approveResult") + ","))) {
				data.add(0, new JSONObject(true).fluentPut("id", l.get("id")).fluentPut("st", l.get("startTimeStr"))
						.fluentPut("et", l.get("endTimeStr")).fluentPut("ct", l.get("creationTimeStr"))
						.fluentPut("sn", byId(l.getString("leaveStuId")).get("name")).fluentPut("hi", "")
						.fluentPut("an", byId(l.getString("approveUserId")).get("name")).fluentPut("ar", l.get("approveResult")));
			}
		}
		return AppServer.ok().fluentPut("headIconPrefix", "{base}/files/").fluentPut("data", data);
	}

	// ---- address book (asynctask/user/*AddressBookTask, asynctask/personShare) ----

	private void addressBook() {
		// Teacher: one group per class taught (its parents), then the colleagues.
		s.on("/address/getAllParentAndColleague2.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONArray groups = new JSONArray();
			for (Object classId : u.getJSONArray("classIds")) {
				List<JSONObject> parents = new ArrayList<JSONObject>();
				for (JSONObject m : s.list("users")) {
					if (m.getIntValue("ownerType") == 3 && m.getJSONArray("classIds").contains(classId)) {
						parents.add(m);
					}
				}
				groups.add(group(String.valueOf(classId), s.clazz(String.valueOf(classId)).getString("name"), parents, null));
			}
			List<JSONObject> colleagues = new ArrayList<JSONObject>();
			for (JSONObject m : s.list("users")) {
				if (m.getIntValue("ownerType") == 2 && m != u) {
					colleagues.add(m);
				}
			}
			groups.add(group("colleague", "同事", colleagues, null));
			return AppServer.ok().fluentPut("objectClassList", groups);
		});
		s.on("/address/getAllParentAndColleague.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			return u == null ? AppServer.fail("帐号不存在") : inviteBook(u);
		});
		// GetSmsContentTask: the invitation text that follows the sender's name.
		s.on("/api/getClientInvite.htm", p -> s.user(p.get("accountId")) == null ? AppServer.fail("帐号不存在")
				: AppServer.ok().fluentPut("content", "邀请您加入" + s.state.getJSONObject("school").get("name") + "的班级群，点击链接开通："));
		// GetShortTask (the shorturl.url setting): a short address per long URL, in the Weibo API's answer shape.
		s.on("/short_url/shorten.json", p -> {
			if (empty(p.get("url_long"))) {
				return new JSONObject(true).fluentPut("error", "url_long is empty");
			}
			JSONObject link = s.find("shortUrls", "url_long", p.get("url_long"));
			if (link == null) {
				link = new JSONObject(true).fluentPut("url_short", s.base + "/s/" + Integer.toString(array("shortUrls").size() + 1, 36))
						.fluentPut("url_long", p.get("url_long")).fluentPut("type", 0);
				array("shortUrls").add(link);
			}
			return new JSONObject(true).fluentPut("urls", new JSONArray().fluentAdd(link));
		});
		// A short address redirects to its long URL.
		s.on("/s/*", p -> {
			JSONObject link = s.find("shortUrls", "url_short", s.base + p.get(AppServer.PATH));
			return link == null ? null : java.net.URI.create(link.getString("url_long"));
		});
		// SendInventSmsTask: one SMS per phone, kept as sent; a link ending in an empty toAccountId= gets the account.
		s.on("/android/inviteSxOpenSendSms.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || empty(p.get("phoneStrs")) || empty(p.get("sendContent"))) {
				return AppServer.fail("发送手机号或内容不能为空");
			}
			String[] phones = p.get("phoneStrs").split(",");
			String[] ids = str(p.get("toAccountIdStr")).split(",");
			for (int i = 0; i < phones.length; i++) {
				array("invites").add(new JSONObject(true).fluentPut("fromAccountId", u.get("accountId")).fluentPut("phone", phones[i])
						.fluentPut("toAccountId", i < ids.length ? ids[i] : "").fluentPut("content", p.get("sendContent") + (i < ids.length && p.get("sendContent").endsWith("toAccountId=") ? ids[i] : "")));
				System.err.println("[AppServer] SMS to " + phones[i] + ": " + p.get("sendContent"));
			}
			return AppServer.ok().fluentPut("message", "邀请短信已发送" + phones.length + "条");
		});
		// Parent: the child's course teachers with their subjects, then the classmates' parents.
		s.on("/address/getClassmateParentAndTeacher.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			String classId = u.getJSONArray("classIds").getString(0);
			List<JSONObject> parents = new ArrayList<JSONObject>();
			for (JSONObject m : s.list("users")) {
				if (m.getIntValue("ownerType") == 3 && m != u && m.getJSONArray("classIds").contains(classId)) {
					parents.add(m);
				}
			}
			JSONArray groups = new JSONArray();
			groups.add(courseTeachers(classId));
			groups.add(group(classId, "同班同学的家长", parents, null));
			return AppServer.ok().fluentPut("objectClassList", groups);
		});
		// StudentAddressBookTask: a student's course teachers with their subjects.
		s.on("/address/getCourseTeacher.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			return u == null ? AppServer.fail("帐号不存在")
					: AppServer.ok().fluentPut("objectClassList", new JSONArray().fluentAdd(courseTeachers(u.getJSONArray("classIds").getString(0))));
		});
	}

	/** The group "任课教师": the teachers of a class's courses, each with the subject of its first course there. */
	private JSONObject courseTeachers(String classId) {
		List<JSONObject> teachers = new ArrayList<JSONObject>();
		List<String> subjects = new ArrayList<String>();
		for (JSONObject c : s.list("courses")) {
			JSONObject t = s.user(c.getString("teacherId"));
			if (c.getString("classId").equals(classId) && !teachers.contains(t)) {
				teachers.add(t);
				subjects.add(c.getString("subject"));
			}
		}
		return group("teacher", "任课教师", teachers, subjects);
	}

	/** The teacher's classes with their parents (InvitedUserActivity), each marked invited once an SMS went out. */
	private JSONObject inviteBook(JSONObject u) {
		JSONArray groups = new JSONArray();
		for (Object classId : u.getJSONArray("classIds")) {
			List<JSONObject> parents = new ArrayList<JSONObject>();
			for (JSONObject m : s.list("users")) {
				if (m.getIntValue("ownerType") == 3 && m.getJSONArray("classIds").contains(classId)) {
					parents.add(m);
				}
			}
			JSONObject g = group(String.valueOf(classId), s.clazz(String.valueOf(classId)).getString("name"), parents, null);
			for (Object o : g.getJSONArray("objectUserList")) {
				JSONObject m = (JSONObject) o;
				m.put("isInvited", s.find("invites", "toAccountId", m.get("accountId")) != null);
			}
			groups.add(g);
		}
		return AppServer.ok().fluentPut("objectClassList", groups);
	}

	private JSONObject group(String id, String name, List<JSONObject> users, List<String> subjects) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < users.size(); i++) {
			JSONObject m = users.get(i);
			list.add(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("accountId", m.get("accountId"))
					.fluentPut("name", m.get("name")).fluentPut("phone", m.get("phone")).fluentPut("ownerType", m.get("ownerType"))
					.fluentPut("sex", str(m.getString("sex"))).fluentPut("headIcon", str(m.getString("headIcon")))
					.fluentPut("subject", subjects == null ? "" : subjects.get(i)));
		}
		return new JSONObject(true).fluentPut("classId", id).fluentPut("className", name).fluentPut("objectUserList", list);
	}

	// ---- timetable, attendance, scores ----

	private void schoolInfo() {
		s.on("/courseSchedule/getParStuCurrentWeekCourseSchedule.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject c : s.list("courses")) {
				if (u.getJSONArray("classIds").contains(c.getString("classId"))) {
					for (Object slot : c.getJSONArray("slots")) {
						list.add(slot(c, (JSONArray) slot).fluentPut("teacherName", s.user(c.getString("teacherId")).get("name")));
					}
				}
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		s.on("/courseSchedule/getTeaCurrentWeekCourseSchedule.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : s.list("courses")) {
				if (c.getString("teacherId").equals(p.get("accountId"))) {
					for (Object slot : c.getJSONArray("slots")) {
						list.add(slot(c, (JSONArray) slot).fluentPut("className", s.find("classes", "id", c.get("classId")).get("name")));
					}
				}
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		// ParStudentMonthRecordTask: the child's swipe records of this month, one entry per day, newest first.
		s.on("/schedule/getParStuCurrentMonthSchedule.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject student = u == null || !u.containsKey("studentId") ? null : s.user(u.getString("studentId"));
			if (student == null) {
				return AppServer.fail("没有学生");
			}
			String month = new SimpleDateFormat("yyyy-MM").format(new Date());
			JSONArray list = new JSONArray();
			for (JSONObject a : s.list("attendance")) {
				String day = day(a.getIntValue("daysAgo"));
				if (a.getString("studentId").equals(student.getString("accountId")) && day.startsWith(month)) {
					JSONArray records = new JSONArray();
					for (Object r : a.getJSONArray("records")) {
						JSONArray rec = (JSONArray) r;
						records.add(new JSONObject(true).fluentPut("recordTimeStr", day + " " + rec.getString(0)).fluentPut("ioType", rec.get(1)));
					}
					list.add(new JSONObject(true).fluentPut("schoolSwipeCardType", "0").fluentPut("recordDateStr", day)
							.fluentPut("stuName", student.get("name")).fluentPut("recordList", records));
				}
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		s.on("/user/getParStuClassTeaInfo.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject student = u == null || !u.containsKey("studentId") ? null : s.user(u.getString("studentId"));
			if (student == null) {
				return AppServer.fail("没有学生");
			}
			JSONObject clazz = s.clazz(student.getJSONArray("classIds").getString(0));
			StringBuilder teachers = new StringBuilder();
			for (JSONObject c : s.list("courses")) {
				if (c.getString("classId").equals(clazz.getString("id"))) {
					teachers.append(teachers.length() > 0 ? "," : "").append(c.get("subject")).append(':')
							.append(s.user(c.getString("teacherId")).get("name"));
				}
			}
			return AppServer.ok().fluentPut("childName", student.get("name")).fluentPut("classGradeStr", clazz.get("gradeName"))
					.fluentPut("classStr", clazz.get("name")).fluentPut("teacherCourseTeaStr", teachers.toString());
		});
		// TeaAttendanceActivity: the teacher's charge classes, the day's swipe periods, and each period's counts.
		s.on("/clazz/getClassteacherClasses.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !u.containsKey("chargeClassId")) {
				return AppServer.fail("没有班级");
			}
			JSONArray list = new JSONArray();
			for (String classId : u.getString("chargeClassId").split(",")) {
				JSONObject clazz = s.find("classes", "id", classId);
				list.add(new JSONObject(true).fluentPut("classId", clazz.get("id")).fluentPut("className", clazz.get("name")));
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		s.on("/clazz/getAppointDayScheduleRecord.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject period : s.list("swipePeriods")) {
				list.add(new JSONObject(true).fluentPut("scheduleId", period.get("id")).fluentPut("scheduleName", period.get("name")));
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		// Per period: late, no swipe, normal, and the parents told (the app reads four counts in this order).
		s.on("/clazz/getClassEveryScheduleStatistics.htm", p -> {
			JSONArray list = new JSONArray();
			for (String periodId : str(p.get("scheduleIdsStr")).split(",")) {
				JSONObject period = s.find("swipePeriods", "id", periodId);
				if (period == null) {
					continue;
				}
				int late = 0, none = 0, normal = 0;
				for (JSONObject student : s.list("users")) {
					if (student.getIntValue("ownerType") != 1 || !student.getJSONArray("classIds").contains(p.get("classId"))) {
						continue;
					}
					String time = null;
					for (JSONObject a : s.list("attendance")) {
						if (a.getString("studentId").equals(student.getString("accountId")) && day(a.getIntValue("daysAgo")).equals(p.get("dateStr"))) {
							for (Object r : a.getJSONArray("records")) {
								if (((JSONArray) r).getIntValue(1) == period.getIntValue("ioType")) {
									time = ((JSONArray) r).getString(0);
								}
							}
						}
					}
					if (time == null) {
						none++;
					} else if (period.getIntValue("ioType") == 2 && time.compareTo(period.getString("time")) > 0) {
						late++;
					} else {
						normal++;
					}
				}
				JSONArray details = new JSONArray();
				details.add(count("迟到", late));
				details.add(count("未刷卡", none));
				details.add(count("正常", normal));
				details.add(count("已通知家长", late + none));
				list.add(new JSONObject(true).fluentPut("classScheduleDetailList", details));
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		// GetWeekRecipeTask: the school's recipe for each school day of the week holding dateStr (this week if empty);
		// a recipe is of the school and the week weeksAgo weeks before this one.
		s.on("/extend/getWeekRecipeByDay.htm", p -> {
			Calendar c = Calendar.getInstance();
			if (!empty(p.get("dateStr"))) {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(p.get("dateStr")));
			}
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Calendar thisWeek = Calendar.getInstance();
			thisWeek.setFirstDayOfWeek(Calendar.MONDAY);
			thisWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			long weeksAgo = Math.round((thisWeek.getTimeInMillis() - c.getTimeInMillis()) / (7 * 24 * 3600 * 1000.0));
			JSONArray week = new JSONArray();
			for (JSONObject r : s.list("recipes")) {
				if (!r.getString("schoolId").equals(p.get("schoolId")) || r.getLongValue("weeksAgo") != weeksAgo) {
					continue;
				}
				Calendar d = (Calendar) c.clone();
				d.add(Calendar.DAY_OF_MONTH, r.getIntValue("weekDay") - 1);
				week.add(new JSONObject(true).fluentPutAll(r).fluentPut("date", new SimpleDateFormat("yyyy-MM-dd").format(d.getTime())));
			}
			return AppServer.ok().fluentPut("weekRecipeArray", week);
		});
		// ColumnModel.getColumnListsV3 (EduNewsActivity): the columns of one type, newest first.
		s.on("/column/getColumnListV3.htm", p -> {
			JSONArray list = new JSONArray();
			List<JSONObject> columns = s.list("columns");
			columns.sort((a, b) -> a.getIntValue("daysAgo") - b.getIntValue("daysAgo"));
			for (JSONObject c : columns) {
				if (c.getString("columnType").equals(p.get("columnType"))) {
					String time = dayTime(-c.getIntValue("daysAgo"), "08:00:00");
					list.add(new JSONObject(true).fluentPutAll(c).fluentPut("publishTime", time).fluentPut("modifyTime", time)
							.fluentPut("type", c.getIntValue("columnType")));
				}
			}
			return AppServer.ok().fluentPut("columnList", list);
		});
		// The article page that NewsContentActivity shows.
		s.on("/column/getColumnDetailById.htm", p -> {
			JSONObject c = s.find("columns", "id", p.get("id"));
			return c == null ? null : "<html><head><title>" + c.get("title") + "</title></head><body><h3>" + c.get("title") + "</h3>"
					+ str(c.getString("content")) + "</body></html>";
		});
		// GetStudentByClassIdTask (StudentSelectActivity): the class's students ("classsId" as the app sends it).
		s.on("/clazz/getStudentsByClassId.htm", p -> {
			JSONArray data = new JSONArray();
			for (JSONObject m : s.list("users")) {
				if (m.getIntValue("ownerType") == 1 && m.getJSONArray("classIds").contains(p.get("classsId"))) {
					data.add(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("n", m.get("name")));
				}
			}
			return AppServer.ok().fluentPut("data", data);
		});
		// GetSchoolInfoTask: the school's introduction.
		s.on("/schoolInfo/getIntoSchoolExtend.htm", p -> {
			JSONObject school = s.state.getJSONObject("school");
			if (s.user(p.get("accountId")) == null || !school.getString("id").equals(p.get("schoolId"))) {
				return AppServer.fail("学校不存在");
			}
			return AppServer.ok().fluentPut("schoolId", school.get("id")).fluentPut("schoolName", school.get("name"))
					.fluentPutAll(s.state.getJSONObject("schoolExtend"));
		});
		// CheckAllExamByYearTask: the child's exams (not quizzes) of that year with each subject's score, its scale and the
		// average of the students of the child's class who sat it.
		s.on("/examScore/getExamByYear.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !u.containsKey("studentId")) {
				return new JSONObject().fluentPut("error", "1");
			}
			JSONArray result = new JSONArray();
			for (JSONObject e : s.list("exams")) {
				String date = day(e.getIntValue("daysAgo"));
				JSONObject mine = e.getJSONObject("scores").getJSONObject(u.getString("studentId"));
				if (!date.startsWith(p.get("yearStr")) || mine == null || e.getIntValue("examType") == 2) {
					continue;
				}
				JSONArray subjects = new JSONArray();
				for (String subject : mine.keySet()) {
					// The subject's scale (ExamScoreEnum's text) as the exam sets it, 百分制 unless set.
					JSONObject types = e.getJSONObject("scoreTypes");
					subjects.add(new JSONObject(true).fluentPut("subjectName", subject).fluentPut("score", mine.getString(subject))
							.fluentPut("avgScore", s.average(e, subject, s.user(u.getString("studentId")).getJSONArray("classIds").getString(0))).fluentPut("examScoreType",
									types != null && types.containsKey(subject) ? types.getString(subject) : "百分制"));
				}
				result.add(new JSONObject(true).fluentPut("examId", e.get("examId")).fluentPut("examName", e.get("examName"))
						.fluentPut("startTime", date).fluentPut("objectList", subjects));
			}
			Collections.reverse(result);
			return new JSONObject(true).fluentPut("error", "0").fluentPut("resultList", result);
		});
	}

	// ---- activities (asynctask/action, action/ActionUploadActivity, EpEditUploadActivity) ----

	private void activities() {
		// GetExAppActListTask: the acts of the region, a page at a time.
		s.on("/act/getExAppActList.htm", p -> {
			int num = Integer.parseInt(p.get("num"));
			int from = (Integer.parseInt(p.get("pageIndex")) - 1) * num;
			List<JSONObject> acts = s.list("acts");
			JSONArray page = new JSONArray();
			for (int i = from; i < acts.size() && i < from + num; i++) {
				JSONObject a = acts.get(i);
				page.add(new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("nm", a.get("name"))
						.fluentPut("wc", a.get("winnerCount")).fluentPut("bd", dayTime(a.getIntValue("beginDays"), "00:00:00"))
						.fluentPut("ed", dayTime(a.getIntValue("endDays"), "00:00:00")).fluentPut("bt", dayTime(a.getIntValue("beginDays"), "08:00:00"))
						.fluentPut("et", dayTime(a.getIntValue("endDays"), "18:00:00")).fluentPut("pic", a.get("pic"))
						.fluentPut("jt", a.get("joinType")).fluentPut("spu", a.get("spu")));
			}
			return AppServer.ok().fluentPut("prefix", "{base}/files/").fluentPut("currentServerTime", System.currentTimeMillis())
					.fluentPut("appActArray", page);
		});
		// The act's page: its button calls the app's JS bridge (WebViewActivity "eduapp") to upload an entry as the
		// account whose ticket (createTicket.htm) the page was opened with.
		s.on("/act/actDetail.htm", p -> {
			JSONObject a = s.find("acts", "id", p.get("actId"));
			JSONObject ticket = s.find("tickets", "ticket", p.get("token"));
			return a == null ? null : "<html><head><title>" + a.get("name") + "</title></head><body><h3>" + a.get("name") + "</h3><p>"
					+ a.get("intro") + "</p><button onclick=\"eduapp.gotoEpUploadActivity('" + (ticket == null ? "" : ticket.getString("accountId"))
					+ "','')\">上传作品</button></body></html>";
		});
		// My entries (ApplicationConfigHelper.getHBWebUrl): each with an edit button on the JS bridge.
		s.on("/app/myEntryList.htm", p -> {
			StringBuilder html = new StringBuilder("<html><head><title>我的作品</title></head><body><h3>我的作品</h3>");
			for (JSONObject e : s.list("epEntries")) {
				if (e.getString("accountId").equals(p.get("userId")) && e.containsKey("code")) {
					html.append("<p>作品编号").append(e.get("code")).append(" <button onclick=\"eduapp.gotoEditEpUploadActivity('")
							.append(e.get("uuid")).append("','").append(e.get("groupType")).append("','{base}/files/ep/").append(e.get("uuid")).append("','")
							.append(e.get("imgNum")).append("','").append(e.get("accountId")).append("')\">编辑</button></p>");
				}
			}
			return html.append("</body></html>").toString();
		});
		// The entry's pictures, sent before the entry itself (multipart), kept as /files/ep/<uuid>/<name> (1.jpg, 1_292.jpg, ...).
		s.on("/act/uploadeEpEntryFile.htm", p -> {
			if (s.user(p.get("accountId")) == null || empty(p.get("uuid")) || !p.containsKey("fileItems.filename")) {
				return AppServer.fail("请先选择图片");
			}
			JSONObject e = s.find("epEntries", "uuid", p.get("uuid"));
			if (e == null) {
				e = new JSONObject(true).fluentPut("uuid", p.get("uuid")).fluentPut("accountId", p.get("accountId"));
				array("epEntries").add(e);
			} else if (!e.getString("accountId").equals(p.get("accountId"))) {
				return AppServer.fail("作品不存在");
			}
			e.put("groupType", p.get("groupType"));
			e.put("files", s.keep(p, "fileItems", "ep/" + p.get("uuid") + "/"));
			return AppServer.ok().fluentPut("message", "图片上传成功");
		});
		s.on("/act/addEpEntry.htm", p -> {
			JSONObject e = s.find("epEntries", "uuid", p.get("uuid"));
			if (e == null || !e.getString("accountId").equals(p.get("accountId"))) {
				return AppServer.fail("作品图片未上传，请上传");
			}
			if (e.containsKey("code")) {
				return AppServer.fail("作品已提交");
			}
			int code = 0;
			for (JSONObject other : s.list("epEntries")) {
				code = Math.max(code, other.getIntValue("code"));
			}
			e.fluentPut("code", code + 1).fluentPut("groupType", p.get("groupType")).fluentPut("imgNum", p.get("imgNum"));
			return AppServer.ok().fluentPut("code", code + 1);
		});
		s.on("/act/modifyEpEntry.htm", p -> {
			JSONObject e = s.find("epEntries", "uuid", p.get("uuid"));
			if (e == null || !e.containsKey("code") || !e.getString("accountId").equals(p.get("accountId"))) {
				return AppServer.fail("作品不存在");
			}
			e.fluentPut("groupType", p.get("groupType")).fluentPut("imgNum", p.get("imgNum"));
			return AppServer.ok();
		});
	}

	private static String dayTime(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
	}

	private static JSONObject count(String description, int n) {
		return new JSONObject(true).fluentPut("description", description).fluentPut("count", String.valueOf(n));
	}

	private static JSONObject slot(JSONObject course, JSONArray slot) {
		return new JSONObject(true).fluentPut("dayOfweek", slot.get(0)).fluentPut("section", slot.get(1))
				.fluentPut("subjectName", course.get("subject"));
	}

	// ---- helpers ----

	private JSONObject byId(String id) {
		return s.find("users", "id", id);
	}

	private JSONArray array(String key) {
		if (!s.state.containsKey(key)) {
			s.state.put(key, new JSONArray());
		}
		return s.state.getJSONArray(key);
	}

	/** The day daysAgo days before today (yyyy-MM-dd), kept within this year. */
	private static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		if (c.get(Calendar.YEAR) != year) {
			c.set(year, Calendar.JANUARY, 1);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private static Date minutes(String s) {
		try {
			return s == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
