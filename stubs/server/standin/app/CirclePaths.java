/*
 * Stand-in server paths of the class circle (asynctask/classShare): the share list with paging, a user's own shares by
 * day, the new comments and praises on one's shares, clearing them, deleting a share or a comment, and the pictures and
 * voices of the shares; and of the class album: upload, list, delete and its files. Posts, comments and praises arrive
 * over the IM socket and are kept by the ImServer; these paths read them from there (AppServer.useIm).
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CirclePaths {
	/** Shares a page holds. */
	static final int PAGE = 10;
	private static final String NO_TOP = "00000000000000000000000000000000";
	private static final int PAGE_UP = 1;
	private static final int SHARE_TYPE_COMMENT = 2;
	private static final int SHARE_TYPE_PRAISE = 3;

	private final AppServer s;
	/** Files of the class album, by path. */
	private final Map<String, byte[]> albumFiles = new HashMap<String, byte[]>();
	/** When each account last cleared its new comments and praises. */
	private final Map<String, Long> readUntil = new HashMap<String, Long>();

	CirclePaths(final AppServer s) {
		this.s = s;
		// ClassCircleShareTask: the newest page (eventType 2) or the page older than salt (eventType 1).
		s.on("/classCircle/getShareContentByUserId.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject share : page(visibleShares(p.get("accountId")), p)) {
				list.add(shareJson(share, false));
			}
			return AppServer.ok().fluentPut("classShareList", list);
		});
		// PersonalClassMsgTask: one user's shares, grouped by day.
		s.on("/classCircle/getPersonalClassShare.htm", p -> {
			List<JSONObject> own = new ArrayList<JSONObject>();
			for (JSONObject share : visibleShares(p.get("accountId"))) {
				if (share.getString("userId").equals(p.get("personalUserId"))) {
					own.add(share);
				}
			}
			Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
			for (JSONObject share : page(own, p)) {
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(share.getLongValue("creationTime")));
				if (!days.containsKey(day)) {
					days.put(day, new JSONArray());
				}
				days.get(day).add(shareJson(share, true));
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, JSONArray> day : days.entrySet()) {
				out.add(new JSONObject(true).fluentPut("dateStr", day.getKey()).fluentPut("shareContentArray", day.getValue()));
			}
			return AppServer.ok().fluentPut("allMyDayShareArray", out);
		});
		// GetNewClassMsgTask: comments and praises by others on the account's shares; isNew "1" = only the unread.
		s.on("/classCircle/getAllOrUnReadMessage.htm", p -> {
			String accountId = p.get("accountId");
			Long until = readUntil.get(accountId);
			List<JSONObject> news = new ArrayList<JSONObject>();
			Map<String, JSONObject> shares = new LinkedHashMap<String, JSONObject>();
			synchronized (s.im) {
				JSONObject circle = s.im.circle();
				for (String kind : new String[] { "comments", "praises" }) {
					JSONArray items = circle.getJSONArray(kind);
					for (int i = 0; i < items.size(); i++) {
						JSONObject item = items.getJSONObject(i);
						boolean comment = kind.equals("comments");
						String from = item.getString(comment ? "account_id" : "accountId");
						JSONObject share = share(item.getString(comment ? "top_id" : "topId"));
						long time = item.getLongValue(comment ? "creation_time" : "creationTime");
						boolean isNew = until == null || time > until;
						if (share == null || !share.getString("accountId").equals(accountId) || from.equals(accountId)
								|| ("1".equals(p.get("isNew")) && !isNew)) {
							continue;
						}
						JSONObject u = s.user(from);
						news.add(new JSONObject(true).fluentPut("headIconUrl", str(u.getString("headIcon"))).fluentPut("creationTime", time)
								.fluentPut("classId", classOf(share)).fluentPut("commentId", comment ? item.get("id") : "")
								.fluentPut("shareType", comment ? SHARE_TYPE_COMMENT : SHARE_TYPE_PRAISE)
								.fluentPut("commentContent", comment ? item.get("words") : "")
								.fluentPut("sharePieceType", piece(share)).fluentPut("sharePiece", pieceText(share))
								.fluentPut("userId", u.get("id")).fluentPut("userName", u.get("name"))
								.fluentPut("shareId", share.get("id")).fluentPut("isNew", isNew ? 1 : 0));
						shares.put(share.getString("id"), share);
					}
				}
			}
			if (news.isEmpty()) {
				return AppServer.ok();
			}
			Collections.sort(news, (a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
			JSONArray all = new JSONArray();
			for (JSONObject share : shares.values()) {
				all.add(new JSONObject(true).fluentPut("id", share.get("id")).fluentPut("shareContentObj", shareJson(share, true)));
			}
			return AppServer.ok().fluentPut("classShareNewNumList", news).fluentPut("allShareArray", all);
		});
		// ClearNewNumsTask
		s.on("/classCircle/clearAllNewNums.htm", p -> {
			readUntil.put(p.get("accountId"), System.currentTimeMillis());
			s.im.clearNewNum(p.get("accountId"));
			return AppServer.ok();
		});
		// DeletePersonalShareTask: shareType 1 a share (with its comments and praises), 2 a comment; one's own only.
		s.on("/classCircle/deletePersonalClassShare.htm", p -> {
			String id = p.get("shareId");
			String accountId = p.get("accountId");
			synchronized (s.im) {
				JSONObject circle = s.im.circle();
				if (String.valueOf(SHARE_TYPE_COMMENT).equals(p.get("shareType"))) {
					JSONArray comments = circle.getJSONArray("comments");
					for (int i = 0; i < comments.size(); i++) {
						JSONObject c = comments.getJSONObject(i);
						if (c.getString("id").equals(id) && c.getString("account_id").equals(accountId)) {
							comments.remove(i);
							return AppServer.ok();
						}
					}
					return AppServer.fail("评论不存在");
				}
				JSONObject share = share(id);
				if (share == null || !share.getString("accountId").equals(accountId)) {
					return AppServer.fail("分享不存在");
				}
				circle.getJSONArray("shares").remove(share);
				circle.getJSONArray("comments").removeIf(c -> id.equals(((JSONObject) c).getString("top_id")));
				circle.getJSONArray("praises").removeIf(c -> id.equals(((JSONObject) c).getString("topId")));
				return AppServer.ok();
			}
		});
		s.on("/circle/*", p -> s.im.circleFile(p.get(AppServer.PATH)));

		// Class album (ClassPhotoActivity): the upload sends the files as "fileItems", a picture as "x.jpg" then its
		// "x_small.jpg", a video then its thumbnail; the photo's content lists, in upload order, the URLs of the small
		// pictures, or of the video and its thumbnail.
		s.on("/api/uploadClassAlbum.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			StringBuilder content = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().startsWith("fileItems:")) {
					String name = e.getKey().substring("fileItems:".length());
					String path = "/album/" + name;
					albumFiles.put(path, e.getValue().getBytes(StandardCharsets.ISO_8859_1));
					if (!name.endsWith(".jpg") || !p.containsKey("fileItems:" + name.substring(0, name.length() - 4) + "_small.jpg")) {
						content.append(content.length() > 0 ? "," : "").append("{base}").append(path);
					}
				}
			}
			if (u == null || content.length() == 0) {
				return AppServer.fail("上传失败");
			}
			albums().add(new JSONObject(true).fluentPut("id", p.get("uuid")).fluentPut("userId", u.get("id"))
					.fluentPut("accountId", u.get("accountId")).fluentPut("classId", p.get("classId"))
					.fluentPut("userName", u.get("name")).fluentPut("ownerType", u.get("ownerType"))
					.fluentPut("type", Integer.parseInt(p.get("type"))).fluentPut("content", content.toString())
					.fluentPut("picTip", p.get("picTip")).fluentPut("creationTime", System.currentTimeMillis()));
			return AppServer.ok();
		});
		// GetClassPhotoTask: a class's photos, newest first, by page.
		s.on("/extend/getClassPhotoDetail.htm", p -> {
			List<JSONObject> photos = new ArrayList<JSONObject>();
			for (int i = albums().size() - 1; i >= 0; i--) {
				if (albums().getJSONObject(i).getString("classId").equals(p.get("classId"))) {
					photos.add(albums().getJSONObject(i));
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject photo : page(photos, p)) {
				out.add(((JSONObject) photo.clone()).fluentPut("creationTime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(photo.getLongValue("creationTime")))));
			}
			return AppServer.ok().fluentPut("classPhotoArray", out);
		});
		// DeleteClassPhotoTask: one's own photo only.
		s.on("/extend/deleteClassPhoto.htm", p -> {
			for (int i = 0; i < albums().size(); i++) {
				JSONObject photo = albums().getJSONObject(i);
				if (photo.getString("id").equals(p.get("id")) && photo.getString("accountId").equals(p.get("accountId"))) {
					albums().remove(i);
					return AppServer.ok();
				}
			}
			return AppServer.fail("相册不存在");
		});
		s.on("/album/*", p -> albumFiles.get(p.get(AppServer.PATH)));
		// AddScoreForAllTeacherTask (a circle post, praise or comment, an album praise or comment, a homework share): the
		// points of rule integralType (IntegralActivityEnum) for the account, kept under "integrals".
		s.on("/user/addJF4Nx.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || parse(p.get("integralType")) <= 0) {
				return AppServer.fail(u == null ? "帐号不存在" : "积分规则不存在");
			}
			((JSONArray) s.state.computeIfAbsent("integrals", k -> new JSONArray())).add(new JSONObject(true)
					.fluentPut("accountId", p.get("accountId")).fluentPut("integralType", parse(p.get("integralType")))
					.fluentPut("classId", str(p.get("classId"))).fluentPut("time", System.currentTimeMillis()));
			return AppServer.ok();
		});
	}

	/** The class album's photos, in the order they came. */
	private JSONArray albums() {
		if (!s.state.containsKey("classPhotos")) {
			s.state.put("classPhotos", new JSONArray());
		}
		return s.state.getJSONArray("classPhotos");
	}

	/** The shares of the users who share a class with the account, newest first. */
	private List<JSONObject> visibleShares(String accountId) {
		JSONArray classIds = s.user(accountId).getJSONArray("classIds");
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (s.im) {
			JSONArray shares = s.im.circle().getJSONArray("shares");
			for (int i = shares.size() - 1; i >= 0; i--) {
				JSONObject share = shares.getJSONObject(i);
				JSONObject poster = s.user(share.getString("accountId"));
				if (poster != null && !Collections.disjoint(poster.getJSONArray("classIds"), classIds)) {
					out.add(share);
				}
			}
		}
		return out;
	}

	/** One page of the newest-first list: the first page, or (eventType 1) the shares older than salt. */
	private static List<JSONObject> page(List<JSONObject> shares, Map<String, String> p) {
		long salt = PAGE_UP == parse(p.get("eventType")) ? Long.parseLong(p.get("salt")) : Long.MAX_VALUE;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject share : shares) {
			if (share.getLongValue("creationTime") < salt && out.size() < PAGE) {
				out.add(share);
			}
		}
		return out;
	}

	/** A share as the list tasks read it; the detail form (new messages, personal list) names some keys otherwise. */
	private JSONObject shareJson(JSONObject share, boolean detail) {
		JSONObject u = s.user(share.getString("accountId"));
		String pics = urls(share.getString("pics"));
		String sounds = urls(share.getString("sounds"));
		JSONArray praises = new JSONArray();
		JSONArray comments = new JSONArray();
		synchronized (s.im) {
			JSONObject circle = s.im.circle();
			JSONArray all = circle.getJSONArray("praises");
			for (int i = 0; i < all.size(); i++) {
				JSONObject pr = all.getJSONObject(i);
				if (pr.getString("topId").equals(share.getString("id"))) {
					JSONObject by = s.user(pr.getString("accountId"));
					praises.add(new JSONObject(true).fluentPut("classId", classOf(share)).fluentPut("creationTime", pr.get("creationTime"))
							.fluentPut("topId", pr.get("topId")).fluentPut("userId", by.get("id")).fluentPut("realName", by.get("name"))
							.fluentPut("sequence", praises.size() + 1));
				}
			}
			all = circle.getJSONArray("comments");
			for (int i = 0; i < all.size(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getString("top_id").equals(share.getString("id"))) {
					JSONObject by = s.user(c.getString("account_id"));
					JSONObject comment = new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("topId", c.get("top_id"))
							.fluentPut("userId", by.get("id")).fluentPut("realName", by.get("name")).fluentPut("words", c.get("words"))
							.fluentPut("creationTime", c.get("creation_time"));
					if (c.containsKey("reply_user_id")) {
						comment.fluentPut("replyUserId", c.get("reply_user_id")).fluentPut("replyName", c.get("reply_name"));
					}
					comments.add(comment);
				}
			}
		}
		return new JSONObject(true).fluentPut("id", share.get("id")).fluentPut("classId", classOf(share))
				.fluentPut("userId", u.get("id")).fluentPut("words", str(share.getString("words")))
				.fluentPut("shareType", share.get("classShareType")).fluentPut(detail ? "soundsUrl" : "sounds", sounds)
				.fluentPut("timeLength", share.getIntValue("timeLength")).fluentPut(detail ? "picsUrls" : "pics", pics)
				.fluentPut("topId", NO_TOP).fluentPut("creationTimeLong", share.get("creationTime"))
				.fluentPut("realName", u.get("name")).fluentPut("headIconUrl", str(u.getString("headIcon"))).fluentPut("picsTip", "")
				.fluentPut("videos", urls(share.getString("videos"))).fluentPut("videoTimeLength", share.getIntValue("videoLength"))
				.fluentPut("links", str(share.getString("links"))).fluentPut("linkTexts", str(share.getString("linkTexts")))
				.fluentPut(detail ? "praiseArray" : "praiseList", praises).fluentPut(detail ? "commentArray" : "commentList", comments);
	}

	private JSONObject share(String id) {
		JSONArray shares = s.im.circle().getJSONArray("shares");
		for (int i = 0; i < shares.size(); i++) {
			if (shares.getJSONObject(i).getString("id").equals(id)) {
				return shares.getJSONObject(i);
			}
		}
		return null;
	}

	/** The poster's own class (a class teacher's first charge class, else the first). */
	private String classOf(JSONObject share) {
		JSONObject u = s.user(share.getString("accountId"));
		return u.containsKey("chargeClassId") ? u.getString("chargeClassId").split(",")[0] : u.getJSONArray("classIds").getString(0);
	}

	/** SharePieceEnum: 1 words, 2 picture, 3 voice, 4 video, 5 link. */
	private static int piece(JSONObject share) {
		if (!str(share.getString("links")).isEmpty()) {
			return 5;
		} else if (share.containsKey("videoLength")) {
			return 4;
		} else if (!str(share.getString("words")).isEmpty()) {
			return 1;
		} else if (!str(share.getString("pics")).isEmpty()) {
			return 2;
		}
		return 3;
	}

	private String pieceText(JSONObject share) {
		switch (piece(share)) {
		case 1:
			return share.getString("words");
		case 2:
			return urls(share.getString("pics")).split(",")[0];
		case 5:
			return share.getString("linkTexts");
		default:
			return "";
		}
	}

	/** Paths kept by the ImServer as URLs of this server. */
	private static String urls(String paths) {
		StringBuilder out = new StringBuilder();
		for (String path : str(paths).split(",")) {
			if (!path.isEmpty()) {
				out.append(out.length() > 0 ? "," : "").append("{base}").append(path);
			}
		}
		return out.toString();
	}

	private static int parse(String n) {
		return n == null ? 0 : Integer.parseInt(n);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
