/*
 * Stand-in server paths of the growth photos (activity/ElecGrowPhoto*): the students of a class, a student's growth
 * entries with paging (kept as posted), a new entry, and the pictures uploaded for the entries.
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class GrowthPaths {
	/** Entries a page holds. */
	static final int PAGE = 10;
	private static final int PAGE_UP = 1;

	GrowthPaths(final AppServer s) {
		// GetStudentAndParentTask: the students of a class, with their accounts (the growth entries' owners).
		s.on("/clazz/getParentAndStudentByClassId.htm", p -> {
			if (s.find("classes", "id", p.get("classsId")) == null) {
				return AppServer.fail("班级不存在");
			}
			JSONArray list = new JSONArray();
			for (JSONObject u : s.list("users")) {
				if (u.getIntValue("ownerType") == 1 && u.getJSONArray("classIds").contains(p.get("classsId"))) {
					list.add(new JSONObject(true).fluentPut("accountId", u.get("accountId")).fluentPut("studentName", u.get("name"))
							.fluentPut("headIcon", u.containsKey("headIcon") ? u.get("headIcon") : ""));
				}
			}
			return AppServer.ok().fluentPut("objectList", list);
		});
		// AddElecGrowTask: a teacher's entry (text, pictures or video) for a student.
		s.on("/extend/addElecGrow.htm", p -> {
			JSONObject student = s.user(p.get("accountId"));
			if (student == null || student.getIntValue("ownerType") != 1 || s.user(p.get("teacherId")) == null) {
				return AppServer.fail("学生不存在");
			}
			if (p.get("content") == null || p.get("content").isEmpty()) {
				return AppServer.fail("内容为空");
			}
			entries(s).add(new JSONObject(true).fluentPut("id", p.get("id")).fluentPut("accountId", p.get("accountId"))
					.fluentPut("creationTime", p.get("creation_time")).fluentPut("type", Integer.parseInt(p.get("type")))
					.fluentPut("content", p.get("content")).fluentPut("teacherId", p.get("teacherId"))
					.fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("creation_time")).getTime()));
			return AppServer.ok();
		});
		// GetElecGrowTask: a student's entries (or a teacher's), newest first; eventType 1 asks for those older than salt.
		s.on("/extend/getElecGrowDetail.htm", p -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = entries(s).size() - 1; i >= 0; i--) {
				JSONObject e = entries(s).getJSONObject(i);
				boolean mine = p.containsKey("teacherId") ? e.getString("teacherId").equals(p.get("teacherId"))
						: e.getString("accountId").equals(p.get("accountId"));
				boolean inPage = !String.valueOf(PAGE_UP).equals(p.get("eventType"))
						|| e.getLongValue("time") < Long.parseLong(p.get("salt"));
				if (mine && inPage) {
					found.add(e);
				}
			}
			found.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			JSONArray list = new JSONArray();
			for (JSONObject e : found.subList(0, Math.min(PAGE, found.size()))) {
				JSONObject out = new JSONObject(true);
				out.putAll(e);
				out.remove("time");
				list.add(out.fluentPut("praiseList", new JSONArray()).fluentPut("commentList", new JSONArray()));
			}
			return new JSONObject(true).fluentPut("elecGrowArray", list);
		});
	}

	/** The growth entries posted, in order. */
	static JSONArray entries(AppServer s) {
		JSONArray list = s.state.getJSONArray("elecGrows");
		if (list == null) {
			list = new JSONArray();
			s.state.put("elecGrows", list);
		}
		return list;
	}
}
