/*
 * Stand-in server paths of the messages: class notices with templates, homework with replies, comments and shares,
 * the inbox and sent box, teacher-says, daily performance, scores, colleague messages, Tibetan SMS and the
 * activation list (tasks in asynctask/message, asynctask/template, and the sends posted by the message screens).
 * A send keeps one record in "sentMessages" (the sender's sent box) and one row per receiver in "messages" (the
 * receivers' inboxes, also counted by /message/getUnreadMessageNum.htm); homework replies live in "hwReplies".
 * Pictures and voice sent with a message or reply are kept under /files/msg/ and /files/hw/ ("pics" the small copies,
 * "voice" the .amr), and the answers give them under the keys each task reads.
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MessagePaths {
	private static final int PAGE = 20;
	private final AppServer s;

	MessagePaths(final AppServer s) {
		this.s = s;
		// ---- receivers and lists a teacher picks from ----
		// ClassListTask (notices): by the teacher's type as sent, a grade charge teacher's grades' classes and a class
		// charge teacher's charge classes; a school admin's, every class; otherwise the classes taught.
		s.on("/message/getClassListByTeaType.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			boolean grade = "true".equals(p.get("isGradeChargeTeacherStr"));
			boolean charge = "true".equals(p.get("isClassChargeTeacherStr")) && u.containsKey("chargeClassId");
			if (!grade && !charge && !u.getBooleanValue("isSchoolAdmin")) {
				return AppServer.ok().fluentPut("objectClassList", classes(u));
			}
			List<String> grades = new ArrayList<String>();
			for (Object id : u.getJSONArray("classIds")) {
				grades.add(s.clazz((String) id).getString("gradeId"));
			}
			List<String> ids = new ArrayList<String>();
			for (JSONObject c : s.list("classes")) {
				if (u.getBooleanValue("isSchoolAdmin") || grade && grades.contains(c.getString("gradeId"))
						|| charge && ("," + u.getString("chargeClassId") + ",").contains("," + c.getString("id") + ",")) {
					ids.add(c.getString("id"));
				}
			}
			return AppServer.ok().fluentPut("objectClassList", classes(ids));
		});
		// ClassListTask2 (Tibetan SMS): the classes of the teacher.
		s.on("/message/getClassList3.htm", p -> AppServer.ok().fluentPut("objectClassList", classes(s.user(p.get("accountId")))));
		s.on("/clazz/getClassesByTeacherID.htm", p -> {
			JSONArray list = classes(s.user(p.get("accountId")));
			for (Object c : list) {
				((JSONObject) c).put("teacherId", p.get("accountId"));
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		// GradeListTask: the school's grades, each with its classes.
		s.on("/message/getGradeList3.htm", p -> AppServer.ok().fluentPut("objectGradeList", grades(null)));
		s.on("/message/getSubjectClassList2.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject sub : s.list("subjects")) {
				if (sub.getString("accountId").equals(p.get("accountId"))) {
					List<String> ids = sub.getJSONArray("classIds").toJavaList(String.class);
					list.add(new JSONObject(true).fluentPut("subjectId", sub.get("id")).fluentPut("subjectName", sub.get("name"))
							.fluentPut("objectClassList", classes(ids)).fluentPut("objectGradeList", grades(ids)));
				}
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		s.on("/clazz/getStudentsByClassId.htm", p -> {
			JSONArray data = new JSONArray();
			for (JSONObject u : s.list("users")) {
				if (u.getIntValue("ownerType") == 1 && u.getJSONArray("classIds").contains(p.get("classsId"))) {
					data.add(new JSONObject(true).fluentPut("id", u.get("accountId")).fluentPut("n", u.get("name")));
				}
			}
			return AppServer.ok().fluentPut("data", data);
		});
		// ReceiverListTask: the parents of each class of the teacher.
		s.on("/message/getReceiverList2.htm", p -> {
			JSONArray list = new JSONArray();
			for (Object o : classes(s.user(p.get("accountId")))) {
				JSONObject c = (JSONObject) o;
				JSONArray users = new JSONArray();
				for (JSONObject u : parents(c.getString("classId"))) {
					users.add(person(u));
				}
				list.add(c.fluentPut("objectParentUserList", users));
			}
			return AppServer.ok().fluentPut("objectClassList", list);
		});
		// ColleagueListTask: one group, the school's teachers.
		s.on("/message/getColleagueList.htm", p -> {
			JSONArray teachers = new JSONArray();
			for (JSONObject u : s.list("users")) {
				if (u.getIntValue("ownerType") == 2) {
					teachers.add(person(u));
				}
			}
			JSONObject school = s.state.getJSONObject("school");
			return AppServer.ok().fluentPut("objectGroupList", new JSONArray().fluentAdd(new JSONObject(true)
					.fluentPut("groupId", school.get("id")).fluentPut("groupName", school.get("name") + "教师")
					.fluentPut("objectColleagueList", teachers)));
		});
		// ExamNameClassSubjectListTask: the seeded exams (examType 1) and quizzes (2), for each class of the teacher,
		// with the subjects scored.
		s.on("/message/getExamNameClassSubjectList2.htm", p -> {
			JSONArray exams = new JSONArray();
			JSONArray quizzes = new JSONArray();
			for (JSONObject e : s.list("exams")) {
				boolean quiz = e.getIntValue("examType") == 2;
				JSONArray classList = new JSONArray();
				for (Object o : classes(s.user(p.get("accountId")))) {
					JSONObject c = (JSONObject) o;
					classList.add(new JSONObject(c).fluentPut("objectSubjectList", subjects(e)));
					if (quiz) {
						quizzes.add(new JSONObject(true).fluentPut("quizId", e.get("examId")).fluentPut("quizName", e.get("examName"))
								.fluentPut("objectClass", new JSONObject(true).fluentPut("classId", c.get("classId"))
										.fluentPut("className", c.get("className")).fluentPut("objectSubject", subjects(e).get(0))));
					}
				}
				if (!quiz) {
					exams.add(new JSONObject(true).fluentPut("examId", e.get("examId")).fluentPut("examName", e.get("examName"))
							.fluentPut("objectClassList", classList));
				}
			}
			return AppServer.ok().fluentPut("objectExamList", exams).fluentPut("objectQuizList", quizzes);
		});

		// ---- templates (msgType 2 notice, 3 homework, 1 daily performance and colleague message) ----
		s.on("/message/getPersonalNoticeTemplateList.htm", p -> templates(p, 2));
		s.on("/message/getPersonalHomeworkTemplatesList.htm", p -> templates(p, 3));
		s.on("/message/getPersonalDailyPerfomanceTemplatesList.htm", p -> templates(p, 1));
		s.on("/message/modifyTemplate.htm", p -> {
			JSONObject t = s.find("templates", "id", p.get("templateId"));
			if (t == null) {
				return AppServer.fail("模板不存在");
			}
			t.put("content", p.get("content"));
			return AppServer.ok();
		});
		s.on("/message/removeTemplate.htm", p -> {
			JSONObject t = s.find("templates", "id", p.get("templateId"));
			return t != null && s.state.getJSONArray("templates").remove(t) ? AppServer.ok() : AppServer.fail("模板不存在");
		});

		// ---- sends ----
		s.on("/message/sendMultiClassNotice.htm", p -> {
			List<String> classIds = split(p.get("classIdsStr"));
			List<JSONObject> to = new ArrayList<JSONObject>();
			for (String id : classIds) {
				to.addAll(parents(id));
			}
			return sendAll(p, 2, "班级通知", to, classIds, null);
		});
		s.on("/message/sendDailyPerformance.htm", p -> sendAll(p, 12, "日常表现", users(p.get("receiverIdsStr")), null, null));
		s.on("/message/sendColleagueMessage.htm", p -> sendAll(p, 11, "同事留言", users(p.get("receiverIdsStr")), null, null));
		s.on("/message/sendTibetanMessage.htm", p -> {
			List<JSONObject> to = users(p.get("receiverIdsStr"));
			for (String id : split(p.get("classIdsStr"))) {
				to.addAll(parents(id));
			}
			return sendAll(p, 2, "藏文短信", to, null, null);
		});
		// SendScoreTask: each parent of the class gets the child's scores in the chosen subjects of the exam (examTypeStr
		// 1) or quiz (2); a zero score only when asked, the class average and the exam's remark when asked.
		s.on("/message/sendScore.htm", p -> {
			JSONObject exam = s.find("exams", "examId", p.get("examId"));
			if (exam == null || !String.valueOf(Math.max(1, exam.getIntValue("examType"))).equals(p.get("examTypeStr"))) {
				return AppServer.fail("考试不存在");
			}
			JSONObject sender = s.user(p.get("accountId"));
			JSONObject sent = sent(p, 5, exam.getString("examName") + "成绩", exam.getString("examName") + "成绩");
			for (JSONObject parent : parents(p.get("classId"))) {
				JSONObject student = s.user(parent.getString("studentId"));
				JSONObject score = exam.getJSONObject("scores").getJSONObject(student.getString("accountId"));
				StringBuilder text = new StringBuilder(student.getString("name")).append(" ").append(exam.get("examName")).append("：");
				for (String sid : split(p.get("subjectIdsStr"))) {
					String name = s.find("subjects", "id", sid).getString("name");
					if (score != null && score.containsKey(name) && score.getDoubleValue(name) == 0 && !"true".equals(p.get("isSendZeroScoreStr"))) {
						continue;
					}
					text.append(name).append(score == null || !score.containsKey(name) ? "缺考" : score.get(name) + "分");
					if ("true".equals(p.get("isSendAverageScoreStr"))) {
						text.append("（平均分").append(s.average(exam, name, p.get("classId"))).append("）");
					}
					text.append("；");
				}
				if ("true".equals(p.get("isSendRemarkStr")) && exam.containsKey("remark")) {
					text.append(exam.get("remark"));
				}
				deliver(sent, sender, parent, text.toString());
			}
			return AppServer.ok().fluentPut("message", "发送成功");
		});
		// SendMultiHomeworkActivity: one homework per class (or one for the chosen students), answered with the
		// message id made for each class.
		s.on("/message/sendMultiHomework.htm", p -> {
			JSONObject subject = s.find("subjects", "id", p.get("subjectId"));
			if (subject == null || str(p.get("content")).isEmpty()) {
				return AppServer.fail(subject == null ? "请选择科目" : "发送内容不能为空");
			}
			JSONArray made = new JSONArray();
			List<String> students = split(p.get("studentIds"));
			for (String classId : split(p.get("classId"))) {
				List<JSONObject> to = new ArrayList<JSONObject>();
				for (JSONObject parent : parents(classId)) {
					if (students.isEmpty() || students.contains(parent.getString("studentId"))) {
						to.add(parent);
					}
				}
				JSONObject sent = sent(p, 3, subject.getString("name") + "作业", p.get("content"));
				sent.fluentPut("classId", classId).fluentPut("receiveType", students.isEmpty() ? 1 : 0)
						.fluentPut("studentNames", names(students));
				for (JSONObject parent : to) {
					deliver(sent, s.user(p.get("accountId")), parent, p.get("content"));
				}
				made.add(new JSONObject(true).fluentPut("cId", classId).fluentPut("messageId", sent.get("id")));
			}
			return AppServer.ok().fluentPut("objectList", made);
		});

		// ---- inbox and sent box ----
		s.on("/message/inbox4Msg.htm", p -> {
			JSONArray data = new JSONArray();
			List<JSONObject> all = inbox(p.get("accountId"), p.get("msgType"));
			for (JSONObject m : page(all, p.get("pageIndex"))) {
				data.add(row(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("senderNameDesc", m.get("senderName"))
						.fluentPut("creationTimeStr", m.get("time")).fluentPut("title", m.get("title"))
						.fluentPut("content", m.get("content")).fluentPut("isRead", m.getBooleanValue("read"))
						.fluentPut("homeWorkType", 1), m));
			}
			return AppServer.ok().fluentPut("data", data).fluentPut("pi", pageIndex(p, all.size()));
		});
		s.on("/message/outbox4Msg.htm", p -> {
			JSONArray data = new JSONArray();
			List<JSONObject> all = outbox(p.get("accountId"), p.get("msgType"), null);
			for (JSONObject m : page(all, p.get("pageIndex"))) {
				data.add(row(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("receiverNameDesc", m.get("receiverNames"))
						.fluentPut("creationDateTime", m.get("time")).fluentPut("title", m.get("title"))
						.fluentPut("content", m.get("content")).fluentPut("readReport", readReport(m))
						.fluentPut("homeWorkType", 1), m));
			}
			return AppServer.ok().fluentPut("data", data).fluentPut("pi", pageIndex(p, all.size()));
		});
		s.on("/message/updateReceivingReadFlag.htm", p -> {
			JSONObject m = own(p.get("messageId"), p.get("accountId"));
			if (m == null) {
				return AppServer.fail("消息不存在");
			}
			m.put("read", true);
			return AppServer.ok();
		});
		// The screens send one id or several joined by commas.
		s.on("/android/removeMessages.htm", p -> {
			int removed = 0;
			for (String id : split(p.get("messageId"))) {
				removed += s.state.getJSONArray("messages").remove(own(id, p.get("accountId"))) ? 1 : 0;
			}
			return removed == 0 ? AppServer.fail("消息不存在") : AppServer.ok().fluentPut("message", "已删除" + removed + "条消息");
		});
		s.on("/android/removeSentMesgs.htm", p -> {
			for (String id : split(p.get("messageId"))) {
				JSONObject m = s.find("sentMessages", "id", id);
				if (m != null && m.getString("fromAccountId").equals(p.get("accountId"))) {
					m.put("deleted", true);
				}
			}
			return AppServer.ok();
		});
		// Teacher-says (parent): the inbox grouped by day.
		s.on("/message/getInbox4Parent.htm", p -> {
			List<JSONObject> all = inbox(p.get("accountId"), null);
			return AppServer.ok().fluentPut("messageArray", byDay(page(all, p.get("pageIndex")))).fluentPut("pi", pageIndex(p, all.size()));
		});
		// Teacher-says date filter: the day's messages (dateTime yyyy-MM-dd).
		s.on("/message/getMessageForDay.htm", p -> {
			List<JSONObject> day = new ArrayList<JSONObject>();
			for (JSONObject m : inbox(p.get("accountId"), null)) {
				if (m.getString("time").startsWith(str(p.get("dateTime")))) {
					day.add(m);
				}
			}
			return AppServer.ok().fluentPut("messageArray", byDay(day));
		});
		// Teacher-says (teacher): the latest message of each type received or sent.
		s.on("/message/getLatestMessage.htm", p -> {
			JSONArray list = new JSONArray();
			List<Integer> seen = new ArrayList<Integer>();
			for (JSONObject m : inbox(p.get("accountId"), null)) {
				if (!seen.contains(m.getInteger("messageType"))) {
					seen.add(m.getInteger("messageType"));
					list.add(latest(m, m.getString("senderName"), ""));
				}
			}
			for (JSONObject m : outbox(p.get("accountId"), null, null)) {
				if (!seen.contains(m.getInteger("messageType"))) {
					seen.add(m.getInteger("messageType"));
					list.add(latest(m, "", m.getString("receiverNames")));
				}
			}
			return AppServer.ok().fluentPut("objectMsgList", list);
		});
		s.on("/message/getHomeworkById.htm", p -> {
			JSONObject hw = homework(p.get("messageId"), p.get("accountId"));
			return hw == null ? AppServer.fail("作业不存在") : AppServer.ok().fluentPut("homework", new JSONObject(true)
					.fluentPut("title", hw.get("title")).fluentPut("content", hw.get("content"))
					.fluentPut("sender", hw.get("senderName")).fluentPut("sendTime", hw.get("time"))
					.fluentPut("imageUrlPre", "{base}/files/").fluentPut("picsUrl", str(hw.getString("pics")))
					.fluentPut("voiceUrl", voiceUrl(hw)).fluentPut("voiceLenght", hw.getIntValue("voiceLength")));
		});

		// ---- homework: teacher lists and detail, parent detail, replies, comments, shares ----
		s.on("/homework/outbox4Homework.htm", p -> {
			JSONArray data = new JSONArray();
			String receiveType = p.get("receiverType");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject m : outbox(p.get("accountId"), "3", str(p.get("classId")))) {
				if (receiveType == null || receiveType.equals(m.getString("receiveType"))) {
					all.add(m);
				}
			}
			for (JSONObject m : page(all, p.get("pageIndex"))) {
					data.add(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("t", m.get("time"))
							.fluentPut("tit", m.get("title")).fluentPut("c", m.get("content")).fluentPut("rt", m.get("receiveType"))
							.fluentPut("fk", replies(m.getString("id")).size() + "/" + m.getJSONArray("receiverIds").size())
							.fluentPut("pic", has(m, "pics")).fluentPut("v", has(m, "voice")));
			}
			return AppServer.ok().fluentPut("data", data).fluentPut("pi", pageIndex(p, all.size()));
		});
		s.on("/homework/detail.htm", p -> {
			JSONObject hw = s.find("sentMessages", "id", p.get("messageId"));
			if (hw == null || hw.getBooleanValue("deleted")) {
				return AppServer.fail("作业不存在");
			}
			return media(AppServer.ok().fluentPut("id", hw.get("id")).fluentPut("tit", hw.get("title")).fluentPut("rt", hw.get("receiveType"))
					.fluentPut("cls", s.find("classes", "id", hw.get("classId")).get("name")).fluentPut("stu", hw.get("studentNames"))
					.fluentPut("t", hw.get("time")).fluentPut("c", hw.get("content")), hw, "pp", "pic", "vp", "v", "vl");
		});
		s.on("/homework/detail4Parent.htm", p -> {
			JSONObject hw = homework(p.get("messageId"), p.get("accountId"));
			if (hw == null) {
				return AppServer.fail("作业不存在");
			}
			JSONObject reply = null;
			for (JSONObject r : replies(hw.getString("id"))) {
				if (r.getString("accountId").equals(p.get("accountId"))) {
					reply = r;
				}
			}
			JSONObject out = AppServer.ok().fluentPut("hid", hw.get("id")).fluentPut("ht", hw.get("time")).fluentPut("htit", hw.get("title"))
					.fluentPut("hc", hw.get("content")).fluentPut("hfn", hw.get("senderName")).fluentPut("hrt", hw.get("receiveType"))
					.fluentPut("share", shared(hw.getString("id")).isEmpty() ? 0 : 1).fluentPut("reply", reply == null ? 0 : 1);
			media(out, hw, "pp", "pic", "vp", "v", "vl");
			if (reply != null) {
				out.fluentPut("rid", reply.get("id")).fluentPut("rt", reply.get("time")).fluentPut("rc", reply.get("content"));
				media(out, reply, "rpp", "rpic", "rvp", "rv", "rvl");
				if (reply.containsKey("comment")) {
					out.fluentPut("dpc", reply.get("comment")).fluentPut("dpt", reply.get("commentTime")).fluentPut("dpdj", reply.get("degree"));
				}
			}
			return out;
		});
		s.on("/message/addReply.htm", p -> {
			JSONObject hw = homework(p.get("messageId"), p.get("accountId"));
			JSONObject u = s.user(p.get("accountId"));
			if (hw == null || u == null) {
				return AppServer.fail("作业不存在");
			}
			if (str(p.get("content")).isEmpty()) {
				return AppServer.fail("回复内容不能为空");
			}
			JSONObject reply = null;
			for (JSONObject r : replies(hw.getString("id"))) {
				if (r.getString("accountId").equals(u.getString("accountId"))) {
					reply = r;
				}
			}
			if (reply == null) {
				reply = new JSONObject(true).fluentPut("id", newId()).fluentPut("homeworkId", hw.get("id"))
						.fluentPut("accountId", u.get("accountId")).fluentPut("classId", hw.get("classId"))
						.fluentPut("name", s.user(u.getString("studentId")).get("name") + "家长");
				array("hwReplies").add(reply);
			}
			// The pictures sent (each with its "_big" copy) and the voice, kept under /files/hw/.
			List<String> files = s.keep(p, "fileItems", "hw/");
			reply.fluentPut("content", p.get("content")).fluentPut("time", now()).fluentPut("pics", AppServer.pictures(files))
					.fluentPut("voice", AppServer.first(files, ".amr")).fluentPut("voiceLength", voiceLength(p));
			return AppServer.ok().fluentPut("message", "回复成功");
		});
		s.on("/homework/replyList.htm", p -> {
			JSONArray data = new JSONArray();
			for (JSONObject r : replies(p.get("messageId"))) {
				data.add(new JSONObject(true).fluentPut("id", r.get("id")).fluentPut("n1", r.get("name")).fluentPut("t", r.get("time"))
						.fluentPut("cn", r.containsKey("comment") ? 1 : 0));
			}
			return AppServer.ok().fluentPut("data", data);
		});
		s.on("/homework/replyDetail.htm", p -> {
			JSONObject r = s.find("hwReplies", "id", p.get("messageId"));
			if (r == null) {
				return AppServer.fail("回复不存在");
			}
			JSONObject out = AppServer.ok().fluentPut("id", r.get("id")).fluentPut("n1", r.get("name")).fluentPut("t", r.get("time"))
					.fluentPut("c", r.get("content")).fluentPut("s", isShared(r) ? 1 : 0).fluentPut("cid", r.get("classId"))
					.fluentPut("pre", "{base}/files/").fluentPut("pic", str(r.getString("pics")))
					.fluentPut("vpre", "{base}/files/").fluentPut("v", str(r.getString("voice"))).fluentPut("vl", r.getIntValue("voiceLength"));
			if (r.containsKey("comment")) {
				out.fluentPut("dp", r.get("comment")).fluentPut("t3", r.get("commentTime")).fluentPut("dj", r.get("degree"))
						.fluentPut("dpid", r.get("id"));
			}
			return out;
		});
		s.on("/homework/addComment.htm", p -> {
			JSONObject r = s.find("hwReplies", "id", p.get("messageId"));
			if (r == null) {
				return AppServer.fail("回复不存在");
			}
			r.fluentPut("comment", p.get("content")).fluentPut("degree", Integer.parseInt(p.get("degree"))).fluentPut("commentTime", now());
			return AppServer.ok();
		});
		s.on("/homework/removeReply.htm", p -> {
			JSONObject r = s.find("hwReplies", "id", p.get("messageId"));
			return r != null && array("hwReplies").remove(r) ? AppServer.ok() : AppServer.fail("回复不存在");
		});
		s.on("/homework/addShare.htm", p -> {
			JSONObject r = s.find("hwReplies", "id", p.get("messageId"));
			if (r == null) {
				return AppServer.fail("回复不存在");
			}
			r.put("shared", true);
			return AppServer.ok().fluentPut("message", "分享成功");
		});
		s.on("/homework/removeShare.htm", p -> {
			for (JSONObject r : shared(p.get("homeworkId"))) {
				if (str(p.get("id")).isEmpty() || r.getString("id").equals(p.get("id"))) {
					r.put("shared", false);
				}
			}
			return AppServer.ok();
		});
		// With messageId: the shared replies of that homework; otherwise the class's homework that has shared replies.
		s.on("/homework/shareList.htm", p -> {
			JSONArray data = new JSONArray();
			if (!str(p.get("messageId")).isEmpty()) {
				for (JSONObject r : shared(p.get("messageId"))) {
					data.add(new JSONObject(true).fluentPut("id", r.get("id")).fluentPut("hid", r.get("homeworkId")).fluentPut("n1", r.get("name"))
							.fluentPut("sn", r.get("name")).fluentPut("t", r.get("time")).fluentPut("n2", r.get("content"))
							.fluentPut("d", r.getIntValue("degree")).fluentPut("pic", has(r, "pics")).fluentPut("v", has(r, "voice")));
				}
			} else {
				for (JSONObject hw : outbox(null, "3", str(p.get("classId")))) {
					int num = shared(hw.getString("id")).size();
					if (num > 0) {
						data.add(new JSONObject(true).fluentPut("id", hw.get("id")).fluentPut("hid", hw.get("id")).fluentPut("n1", hw.get("title"))
								.fluentPut("sn", hw.get("senderName")).fluentPut("t", hw.get("time")).fluentPut("n2", hw.get("content"))
								.fluentPut("num", num).fluentPut("pic", has(hw, "pics")).fluentPut("v", has(hw, "voice")));
					}
				}
			}
			return AppServer.ok().fluentPut("data", data).fluentPut("ps", 1);
		});
		s.on("/homework/shareDetail.htm", p -> {
			JSONObject r = s.find("hwReplies", "id", p.get("id"));
			JSONObject hw = r == null ? null : s.find("sentMessages", "id", r.get("homeworkId"));
			if (hw == null || !isShared(r)) {
				return AppServer.fail("分享不存在");
			}
			JSONObject out = AppServer.ok().fluentPut("id", r.get("id")).fluentPut("n1", r.get("name")).fluentPut("t1", hw.get("time"))
					.fluentPut("hc", hw.get("content")).fluentPut("t2", r.get("time")).fluentPut("c", r.get("content"))
					.fluentPut("pre", "{base}/files/").fluentPut("pic", str(r.getString("pics")));
			media(out, hw, "hpre", "hp", "hvp", "hv", "hl");
			if (r.containsKey("comment")) {
				out.fluentPut("dp", r.get("comment")).fluentPut("t3", r.get("commentTime")).fluentPut("dj", r.get("degree"));
			}
			return out;
		});

		// ActivateListActivity: the open-account applications of the teacher's classes.
		s.on("/feeService/getActivateList.htm", p -> {
			JSONArray list = new JSONArray();
			JSONObject t = s.user(p.get("accountId"));
			for (JSONObject a : s.list("activateApplies")) {
				if (t != null && t.getJSONArray("classIds").contains(a.get("clazzId"))) {
					list.add(a);
				}
			}
			return AppServer.ok().fluentPut("list", list);
		});
		// ActivateDetailActivity: the teacher's decision ("1" agree, "0" reject) on a pending application ("2").
		s.on("/feeService/verifyActivateApply.htm", p -> {
			JSONObject a = s.find("activateApplies", "keyId", p.get("keyId"));
			if (a == null || !"2".equals(a.getString("state"))) {
				return AppServer.fail(a == null ? "审核记录不存在" : "该申请已审核");
			}
			a.put("state", "1".equals(p.get("verify")) ? "1" : "0");
			return AppServer.ok().fluentPut("message", "审核成功");
		});
		// A decided application of one of the teacher's classes may be deleted.
		s.on("/feeService/deleteActivateApply.htm", p -> {
			JSONObject a = s.find("activateApplies", "keyId", p.get("keyId"));
			JSONObject t = s.user(p.get("accountId"));
			if (a == null || t == null || !t.getJSONArray("classIds").contains(a.get("clazzId"))) {
				return AppServer.fail("审核记录不存在");
			}
			s.state.getJSONArray("activateApplies").remove(a);
			return AppServer.ok().fluentPut("message", "删除成功");
		});
	}

	// ---- sends ----

	/** A send to the given receivers: one sent record, one inbox row each. */
	private JSONObject sendAll(Map<String, String> p, int type, String title, List<JSONObject> to, List<String> classIds, String content) {
		String text = content != null ? content : str(p.get("content"));
		if (text.isEmpty()) {
			return AppServer.fail("发送内容不能为空");
		}
		if (to.isEmpty()) {
			return AppServer.fail("请选择接收人");
		}
		JSONObject sender = s.user(p.get("accountId"));
		if (sender == null) {
			return AppServer.fail("帐号不存在");
		}
		JSONObject sent = sent(p, type, title, text);
		if (classIds != null) {
			sent.put("classIds", classIds);
		}
		for (JSONObject u : to) {
			deliver(sent, sender, u, text);
		}
		if ("true".equals(p.get("isSaveTemplateStr"))) {
			array("templates").add(new JSONObject(true).fluentPut("id", newId()).fluentPut("accountId", sender.get("accountId"))
					.fluentPut("msgType", type == 2 || type == 3 ? type : 1).fluentPut("content", text));
		}
		return AppServer.ok().fluentPut("message", "发送成功");
	}

	private JSONObject sent(Map<String, String> p, int type, String title, String content) {
		JSONObject sender = s.user(p.get("accountId"));
		String sign = str(p.get("smsSign"));
		JSONObject sent = new JSONObject(true).fluentPut("id", newId()).fluentPut("messageType", type)
				.fluentPut("fromAccountId", sender.get("accountId")).fluentPut("senderName", sign.isEmpty() ? sender.get("name") : sign)
				.fluentPut("title", title).fluentPut("content", content).fluentPut("time", now())
				.fluentPut("receiverIds", new JSONArray()).fluentPut("receiverNames", "");
		List<String> files = s.keep(p, "fileItems", "msg/");
		sent.fluentPut("pics", AppServer.pictures(files)).fluentPut("voice", AppServer.first(files, ".amr"))
				.fluentPut("voiceLength", voiceLength(p)).fluentPut("picTip", str(p.get("picTip")));
		array("sentMessages").add(sent);
		return sent;
	}

	private void deliver(JSONObject sent, JSONObject sender, JSONObject to, String content) {
		JSONArray ids = sent.getJSONArray("receiverIds");
		ids.add(to.get("accountId"));
		sent.put("receiverNames", (ids.size() > 1 ? sent.getString("receiverNames") + "," : "") + to.getString("name"));
		array("messages").add(new JSONObject(true).fluentPut("id", newId()).fluentPut("sentId", sent.get("id"))
				.fluentPut("messageType", sent.get("messageType")).fluentPut("fromAccountId", sender.get("accountId"))
				.fluentPut("toAccountId", to.get("accountId")).fluentPut("senderName", sent.get("senderName"))
				.fluentPut("title", sent.get("title")).fluentPut("content", content).fluentPut("time", sent.get("time"))
				.fluentPut("read", false).fluentPut("pics", sent.get("pics")).fluentPut("voice", sent.get("voice"))
				.fluentPut("voiceLength", sent.get("voiceLength")));
	}

	private static int voiceLength(Map<String, String> p) {
		return str(p.get("voiceLength")).isEmpty() ? 0 : Integer.parseInt(p.get("voiceLength"));
	}

	/** A list row's pictures and voice, the voice as a whole address. */
	private static JSONObject row(JSONObject out, JSONObject m) {
		return out.fluentPut("imageUrlPre", "{base}/files/").fluentPut("picsUrl", str(m.getString("pics")))
				.fluentPut("homeWorkVoiceUrl", voiceUrl(m)).fluentPut("homeWorkVoiceLength", m.getIntValue("voiceLength"));
	}

	/** A detail's pictures and voice under the keys its task reads: picture prefix, pictures, voice prefix, voice, length. */
	private static JSONObject media(JSONObject out, JSONObject m, String pre, String pics, String voicePre, String voice, String length) {
		return out.fluentPut(pre, "{base}/files/").fluentPut(pics, str(m.getString("pics"))).fluentPut(voicePre, "{base}/files/")
				.fluentPut(voice, str(m.getString("voice"))).fluentPut(length, m.getIntValue("voiceLength"));
	}

	private static String voiceUrl(JSONObject m) {
		return str(m.getString("voice")).isEmpty() ? "" : "{base}/files/" + m.getString("voice");
	}

	/** 1 when the record has the pictures or voice named, as the lists' flags. */
	private static int has(JSONObject m, String key) {
		return str(m.getString(key)).isEmpty() ? 0 : 1;
	}

	// ---- lookups ----

	/** Stored type t answers a request for type r; the screens ask "1" for every kind of short message. */
	private static boolean matches(String r, int t) {
		return r == null || r.equals(String.valueOf(t)) || "1".equals(r) && (t == 11 || t == 12 || t == 13)
				|| "13".equals(r) && t == 12;
	}

	private List<JSONObject> inbox(String accountId, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : s.list("messages")) {
			if (m.getString("toAccountId").equals(accountId) && matches(type, m.getIntValue("messageType"))) {
				out.add(0, m);
			}
		}
		return out;
	}

	private List<JSONObject> outbox(String accountId, String type, String classId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : s.list("sentMessages")) {
			if ((accountId == null || m.getString("fromAccountId").equals(accountId)) && !m.getBooleanValue("deleted")
					&& matches(type, m.getIntValue("messageType")) && (classId == null || classId.isEmpty() || classId.equals(m.get("classId")))) {
				out.add(0, m);
			}
		}
		return out;
	}

	/** An inbox row of the account, by its own id. */
	private JSONObject own(String id, String accountId) {
		JSONObject m = s.find("messages", "id", id);
		return m != null && m.getString("toAccountId").equals(accountId) ? m : null;
	}

	/** A homework by its id, or by the id of the parent's inbox row that carries it. */
	private JSONObject homework(String id, String accountId) {
		JSONObject m = own(id, accountId);
		JSONObject hw = s.find("sentMessages", "id", m != null ? m.get("sentId") : id);
		return hw != null && hw.getIntValue("messageType") == 3 ? hw : null;
	}

	private List<JSONObject> replies(String homeworkId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : s.list("hwReplies")) {
			if (r.getString("homeworkId").equals(homeworkId)) {
				out.add(r);
			}
		}
		return out;
	}

	private List<JSONObject> shared(String homeworkId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : replies(homeworkId)) {
			if (isShared(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Shared to "my share" (addShare) or to the class group over the IM server. */
	private boolean isShared(JSONObject r) {
		return r.getBooleanValue("shared") || s.im != null && s.im.sharedToGroup(r.getString("id"));
	}

	private String readReport(JSONObject sent) {
		int read = 0;
		for (JSONObject m : s.list("messages")) {
			if (sent.get("id").equals(m.get("sentId")) && m.getBooleanValue("read")) {
				read++;
			}
		}
		return read + "/" + sent.getJSONArray("receiverIds").size();
	}

	private JSONObject latest(JSONObject m, String sender, String receivers) {
		return new JSONObject(true).fluentPut("type", m.getString("messageType")).fluentPut("sendTime", m.get("time"))
				.fluentPut("content", m.get("content")).fluentPut("senderNameDesc", sender).fluentPut("receiverNameDesc", receivers);
	}

	/** Inbox rows grouped by day, as teacher-says reads them. */
	private static JSONArray byDay(List<JSONObject> messages) {
		JSONArray days = new JSONArray();
		for (JSONObject m : messages) {
			String day = m.getString("time").substring(0, 10);
			JSONObject last = days.isEmpty() ? null : days.getJSONObject(days.size() - 1);
			if (last == null || !day.equals(last.getString("date"))) {
				last = new JSONObject(true).fluentPut("date", day).fluentPut("message", new JSONArray());
				days.add(last);
			}
			last.getJSONArray("message").add(row(new JSONObject(true).fluentPut("messageId", m.get("id"))
					.fluentPut("messageType", m.get("messageType")).fluentPut("senderName", m.get("senderName"))
					.fluentPut("title", m.get("title")).fluentPut("content", m.get("content"))
					.fluentPut("time", m.getString("time").substring(11, 16)).fluentPut("needSms", false)
					.fluentPut("read", m.getBooleanValue("read")).fluentPut("homeWorkType", 1), m));
		}
		return days;
	}

	/** The subjects scored in the exam, as new objects. */
	private JSONArray subjects(JSONObject exam) {
		JSONArray out = new JSONArray();
		for (JSONObject sub : s.list("subjects")) {
			if (scored(exam, sub.getString("name"))) {
				out.add(new JSONObject(true).fluentPut("subjectId", sub.get("id")).fluentPut("subjectName", sub.get("name")));
			}
		}
		return out;
	}

	private static boolean scored(JSONObject exam, String subject) {
		for (Object score : exam.getJSONObject("scores").values()) {
			if (((JSONObject) score).containsKey(subject)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject templates(Map<String, String> p, int msgType) {
		JSONArray list = new JSONArray();
		for (JSONObject t : s.list("templates")) {
			if (t.getString("accountId").equals(p.get("accountId")) && t.getIntValue("msgType") == msgType) {
				list.add(new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("content", t.get("content")));
			}
		}
		return AppServer.ok().fluentPut("objectList", list);
	}

	private JSONArray classes(JSONObject teacher) {
		return teacher == null ? new JSONArray() : classes(teacher.getJSONArray("classIds").toJavaList(String.class));
	}

	private JSONArray classes(List<String> ids) {
		JSONArray out = new JSONArray();
		for (String id : ids) {
			JSONObject c = s.find("classes", "id", id);
			out.add(new JSONObject(true).fluentPut("classId", c.get("id")).fluentPut("className", c.get("name")));
		}
		return out;
	}

	/** Grades of the given classes (all classes when null), each with objectClassList and objectGradeClassList. */
	private JSONArray grades(List<String> classIds) {
		JSONArray out = new JSONArray();
		for (JSONObject c : s.list("classes")) {
			if (classIds != null && !classIds.contains(c.getString("id"))) {
				continue;
			}
			JSONObject grade = null;
			for (Object g : out) {
				if (((JSONObject) g).get("gradeId").equals(c.get("gradeId"))) {
					grade = (JSONObject) g;
				}
			}
			if (grade == null) {
				grade = new JSONObject(true).fluentPut("gradeId", c.get("gradeId")).fluentPut("gradeName", c.get("gradeName"))
						.fluentPut("objectClassList", new JSONArray()).fluentPut("objectGradeClassList", new JSONArray());
				out.add(grade);
			}
			// Fresh objects in each list: the answer is written without fastjson's "$ref" for repeats.
			for (String key : new String[] { "objectClassList", "objectGradeClassList" }) {
				grade.getJSONArray(key).add(new JSONObject(true).fluentPut("classId", c.get("id")).fluentPut("className", c.get("name")));
			}
		}
		return out;
	}

	private List<JSONObject> parents(String classId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : s.list("users")) {
			if (u.getIntValue("ownerType") == 3 && u.getJSONArray("classIds").contains(classId)) {
				out.add(u);
			}
		}
		return out;
	}

	/** Receivers named by accountId or user id, separated by ";", "," or spaces. */
	private List<JSONObject> users(String ids) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : split(ids)) {
			JSONObject u = s.user(id) != null ? s.user(id) : s.find("users", "id", id);
			if (u != null && !out.contains(u)) {
				out.add(u);
			}
		}
		return out;
	}

	private String names(List<String> ids) {
		StringBuilder out = new StringBuilder();
		for (JSONObject u : users(String.join(",", ids))) {
			out.append(out.length() > 0 ? "," : "").append(u.get("name"));
		}
		return out.toString();
	}

	private static JSONObject person(JSONObject u) {
		return new JSONObject(true).fluentPut("id", u.get("accountId")).fluentPut("name", u.get("name")).fluentPut("phone", u.get("phone"))
				.fluentPut("headIcon", str(u.getString("headIcon"))).fluentPut("subject", "");
	}

	private static List<JSONObject> page(List<JSONObject> all, String pageIndex) {
		int from = (Math.max(1, pageIndex == null || pageIndex.isEmpty() ? 1 : Integer.parseInt(pageIndex)) - 1) * PAGE;
		return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** The page answered, or -1 when it is the last (the lists then stop asking for more). */
	private static int pageIndex(Map<String, String> p, int total) {
		String pi = p.get("pageIndex");
		int page = pi == null || pi.isEmpty() ? 1 : Integer.parseInt(pi);
		return page * PAGE < total ? page : -1;
	}

	private static List<String> split(String s) {
		List<String> out = new ArrayList<String>();
		for (String part : str(s).split("[;,\\s]+")) {
			if (!part.isEmpty()) {
				out.add(part);
			}
		}
		return out;
	}

	private JSONArray array(String key) {
		if (!s.state.containsKey(key)) {
			s.state.put(key, new JSONArray());
		}
		return s.state.getJSONArray(key);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
