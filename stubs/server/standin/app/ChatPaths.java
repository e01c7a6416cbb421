/*
 * Stand-in server paths of chat (activity/chat, clazz/SystemGroupListActivity, user/UserList and UserDetail): class
 * group members and group info, account lookups, file uploads, a teacher's groups, the videos the IM stand-in relayed;
 * and the IM stand-in's class groups (group id = class id, members = its teachers and parents).
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.im.ImServer;

public class ChatPaths {

	ChatPaths(final AppServer s) {
		// GetAccountIdsByClassIdTask: the members of a class group (its id is the class id).
		s.on("/clazz/getClassAccountsByClassId.htm", p -> {
			if (s.clazz(p.get("classsId")) == null) {
				return AppServer.fail("班级不存在");
			}
			return AppServer.ok().fluentPut("accountIds", members(s, p.get("classsId")));
		});
		// GetMpGroupTask: a class group's name, member hash, type (1 = class group) and muzzle state (as last set over IM).
		s.on("/group/getMpGroupById.htm", p -> {
			JSONObject clazz = s.clazz(p.get("groupId"));
			if (clazz == null) {
				return AppServer.fail("群组不存在");
			}
			return AppServer.ok().fluentPut("name", clazz.getString("name"))
					.fluentPut("memberhash", memberHash(members(s, clazz.getString("id")))).fluentPut("type", 1)
					.fluentPut("isMuzzled", s.im != null && s.im.muzzled(clazz.getString("id")) ? 1 : 0);
		});
		// SzxyHttpUtils.queryAccounts: the accounts of the comma-separated ids.
		s.on("/android/queryAccounts.htm", p -> {
			JSONArray list = new JSONArray();
			for (String id : p.get("ids").split(",")) {
				JSONObject u = s.user(id);
				if (u != null) {
					list.add(new JSONObject(true).fluentPut("accountId", u.get("accountId")).fluentPut("id", u.get("id"))
							.fluentPut("userName", u.get("username")).fluentPut("userRealName", u.get("name"))
							.fluentPut("ownerType", u.get("ownerType")).fluentPut("message", "")
							.fluentPut("headIcon", u.containsKey("headIcon") ? u.get("headIcon") : ""));
				}
			}
			return AppServer.ok().fluentPut("userList", list);
		});
		// ChatActivity.uploadFile: a file (or video) sent in chat; /user/upLoadImage.htm: a picture
		// (ElecGrowPhotoDetailActivity, ShareHelper); each kept with its fields, its bytes served as /files/<fileId>.<fileFormat>.
		AppServer.Handler upload = p -> {
			if (s.user(p.get("accountId")) == null || p.get("fileItem") == null) {
				return AppServer.fail("上传失败");
			}
			JSONArray uploads = s.state.getJSONArray("uploads");
			if (uploads == null) {
				uploads = new JSONArray();
				s.state.put("uploads", uploads);
			}
			uploads.add(new JSONObject(true).fluentPut("accountId", p.get("accountId")).fluentPut("fileId", p.get("fileId"))
					.fluentPut("fileFormat", p.get("fileFormat")).fluentPut("msgType", p.get("msgType"))
					.fluentPut("fileName", p.get("fileItem.filename")).fluentPut("size", p.get("fileItem").length()));
			s.files.put(p.get("fileId") + "." + p.get("fileFormat"), p.get("fileItem").getBytes(StandardCharsets.ISO_8859_1));
			return AppServer.ok();
		};
		s.on("/user/uploadFile.htm", upload);
		s.on("/user/upLoadImage.htm", upload);
		// A chat video: the app plays fileUrlPrefix ({base}/files) + the path the IM server relayed (/video/<name>).
		s.on("/files/video/*", p -> s.im == null ? null
				: s.im.video("/video/" + p.get(AppServer.PATH).substring("/files/video/".length())));
		// GroupTask (UserDetailActivity): the teacher groups the account belongs to and the subjects it teaches.
		s.on("/user/getTeaGroupAndCourseInfo.htm", p -> {
			StringBuilder groups = new StringBuilder();
			for (JSONObject g : s.list("teacherGroups")) {
				if (g.getJSONArray("accountIds").contains(p.get("accountId"))) {
					groups.append(groups.length() > 0 ? "," : "").append(g.getString("name"));
				}
			}
			StringBuilder subjects = new StringBuilder();
			for (JSONObject sub : s.list("subjects")) {
				if (sub.getString("accountId").equals(p.get("accountId"))) {
					subjects.append(subjects.length() > 0 ? "," : "").append(sub.getString("name"));
				}
			}
			return AppServer.ok().fluentPut("groupsStr", groups.toString()).fluentPut("subjectsStr", subjects.toString());
		});
	}

	/** Gives the IM stand-in the seed's class groups. */
	public static void join(AppServer s, ImServer im) {
		for (JSONObject clazz : s.list("classes")) {
			im.putGroup(clazz.getString("id"), clazz.getString("name"), members(s, clazz.getString("id")));
		}
	}

	/** The teachers and parents of a class, in seed order. */
	static List<String> members(AppServer s, String classId) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject u : s.list("users")) {
			if (u.getIntValue("ownerType") != 1 && u.getJSONArray("classIds").contains(classId)) {
				ids.add(u.getString("accountId"));
			}
		}
		return ids;
	}

	/** MD5 of the sorted account ids joined without separator, as the app and the IM stand-in compute it. */
	static String memberHash(List<String> ids) throws Exception {
		List<String> sorted = new ArrayList<String>(ids);
		Collections.sort(sorted);
		return AppServer.md5(String.join("", sorted));
	}
}
