/*
 * Stand-in server paths of the start and the main frame: splash picture, columns, tab data, unread counts, class
 * groups, module ids, the upgrade check with its website_config CSV and APK, and the files under /files/ (the seed's
 * pictures, made once as small plain PNGs, and the uploads the areas keep).
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class StartPaths {
	/** A picture the seed names: "{base}/files/<name>", or a bare name read with a "{base}/files/" prefix. */
	private static final Pattern SEED_PICTURE = Pattern.compile("^(?:\\{base\\}/files/)?([\\w.-]+\\.(?:png|jpg))$");
	private static final int[] MESSAGE_TYPES = { 1, 2, 3, 4, 5, 11, 12, 13, 14, -1 };

	StartPaths(final AppServer s) {
		// GetAppBannerAndIntPicTask reads short keys; types 1409 banner, 1410 alert, 1411 start picture.
		s.on("/column/getAppBannerAndInitPic.htm", p -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : s.list("columns")) {
				int t = c.getIntValue("columnType");
				if (t == 1409 || t == 1410 || t == 1411) {
					list.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("t", t).fluentPut("c", str(c, "content"))
							.fluentPut("s", str(c, "source")).fluentPut("a", str(c, "sourceAuthor")).fluentPut("r", str(c, "remark"))
							.fluentPut("p", str(c, "pictureUrl")).fluentPut("to", c.getIntValue("needToken"))
							.fluentPut("o", c.getIntValue("orderNum")).fluentPut("ti", str(c, "title")).fluentPut("cp", 0)
							.fluentPut("h", AppServer.md5(c.toJSONString())));
				}
			}
			return AppServer.ok().fluentPut("prefix", "{base}/files/").fluentPut("columnList", list);
		});
		// GetEtohColumnMapTask: one package per requested type.
		s.on("/column/getColumnsV2.htm", p -> {
			JSONArray packages = new JSONArray();
			for (String type : str(p.get("columnTypesStr")).split(",")) {
				if (type.trim().isEmpty()) {
					continue;
				}
				// The region's columns (a column without regionId is everyone's), at most num of a type when num is given.
				JSONArray columns = new JSONArray();
				for (JSONObject c : s.list("columns")) {
					if (type.trim().equals(c.getString("columnType")) && (c.getString("regionId") == null || c.getString("regionId").startsWith(str(p.get("regionId"))))
							&& (str(p.get("num")).isEmpty() || "0".equals(p.get("num")) || columns.size() < Integer.parseInt(p.get("num")))) {
						columns.add(c);
					}
				}
				packages.add(new JSONObject(true).fluentPut("columnType", Integer.parseInt(type.trim())).fluentPut("columnArray", columns));
			}
			return AppServer.ok().fluentPut("urlPrefix", "{base}/files/").fluentPut("cpKind", s.state.get("cpKind"))
					.fluentPut("columnPackageArray", packages);
		});
		// GetInfoUrlPreTask: the interaction tab appends "userid=...&..." to this prefix.
		s.on("/api/getInformationUrlPre.htm", p -> AppServer.ok().fluentPut("prefix", "{base}/info/index.htm?"));
		s.on("/api/getAllHejyId.htm", p -> AppServer.ok().fluentPut("groupList", s.state.get("hejyGroups"))
				.fluentPut("applist", s.state.get("hejyApps")));
		// GetUnReadMsgNumTask: unread messages of the account, one member per type (MessageType value; -1 = all).
		s.on("/message/getUnreadMessageNum.htm", p -> {
			JSONObject counts = new JSONObject(true);
			for (int type : MESSAGE_TYPES) {
				counts.put(String.valueOf(type), 0);
			}
			for (JSONObject m : s.list("messages")) {
				if (m.getString("toAccountId").equals(p.get("accountId")) && !m.getBooleanValue("read")) {
					counts.put(m.getString("messageType"), counts.getIntValue(m.getString("messageType")) + 1);
					counts.put("-1", counts.getIntValue("-1") + 1);
				}
			}
			return AppServer.ok().fluentPutAll(counts);
		});
		// SystemGroupTask: one chat group per class of the account, members = its teachers and parents.
		s.on("/api/initSystemGroup.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONArray groups = new JSONArray();
			for (Object classId : u.getJSONArray("classIds")) {
				StringBuilder ids = new StringBuilder();
				for (JSONObject m : s.list("users")) {
					if (m.getIntValue("ownerType") != 1 && m.getJSONArray("classIds").contains(classId)) {
						ids.append(ids.length() > 0 ? "," : "").append(m.getString("accountId"));
					}
				}
				groups.add(new JSONObject(true).fluentPut("groupId", classId)
						.fluentPut("groupName", s.clazz((String) classId).getString("name"))
						.fluentPut("memberHash", ChatPaths.memberHash(ChatPaths.members(s, (String) classId)))
						.fluentPut("accountIds", ids.toString()));
			}
			return AppServer.ok().fluentPut("classGroupArray", groups);
		});
		s.on("/android/addAndroidUserNum.htm", p -> {
			s.state.put("androidUserNum", s.state.getIntValue("androidUserNum") + 1);
			return "1";
		});
		// GetMpModuleTask: module name "mn" to its id.
		s.on("/api/getMpModule.htm", p -> {
			JSONArray data = new JSONArray();
			JSONArray modules = s.state.getJSONArray("modules");
			for (int i = 0; i < modules.size(); i++) {
				data.add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("mn", modules.get(i)));
			}
			return AppServer.ok().fluentPut("data", data);
		});
		// Upgrade check (Main, util/UpgradeThread): a properties file.
		s.on("/m/szxy-update-nx.html", p -> {
			JSONObject l = s.state.getJSONObject("latest");
			return "versionCode=" + l.get("versionCode") + "\nsecondaryVersionCode=" + l.get("secondaryVersionCode")
					+ "\nversionName=" + l.get("versionName") + "\nupdateTime=" + l.get("updateTime")
					+ "\ndownloadUrl={base}/download/szxy.apk\nupdateText=" + l.get("updateText") + "\n";
		});
		// R.string.dbconfig_update_url: website_config rows in the order of WebsiteConfig(String[]).
		s.on("/dbconfig.csv", p -> {
			StringBuilder csv = new StringBuilder("# region_id,region_name,passport_url,verify_key,server_id,etoh_url,office_url,weixin_server_url\n");
			for (JSONObject e : s.list("editions")) {
				csv.append(e.get("regionId")).append(',').append(e.get("regionName")).append(',').append(e.get("passportUrl"))
						.append(',').append(e.get("verifyKey")).append(',').append(e.get("serverId")).append(',')
						.append(e.get("etohUrl")).append(',').append(e.get("officeUrl")).append(',').append(e.get("weixinServerUrl"))
						.append('\n');
			}
			return csv.toString();
		});
		s.on("/download/szxy.apk", p -> {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.closeEntry();
			zip.close();
			return apk.toByteArray();
		});
		// Uploads kept by the areas and the seed's pictures; any other name is not there.
		for (Object value : values(s.state, new ArrayList<Object>())) {
			Matcher m = SEED_PICTURE.matcher(String.valueOf(value));
			if (m.matches() && !s.files.containsKey(m.group(1))) {
				s.files.put(m.group(1), placeholder(m.group(1)));
			}
		}
		s.on("/files/*", p -> s.files.get(p.get(AppServer.PATH).substring("/files/".length())));
	}

	/** Every value in the seed, nested ones included. */
	private static List<Object> values(Object o, List<Object> out) {
		if (o instanceof Map) {
			for (Object v : ((Map<?, ?>) o).values()) {
				values(v, out);
			}
		} else if (o instanceof Iterable) {
			for (Object v : (Iterable<?>) o) {
				values(v, out);
			}
		} else {
			out.add(o);
		}
		return out;
	}

	/** A small plain PNG for a seed picture, its colour taken from its name. */
	private static byte[] placeholder(String name) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String str(JSONObject o, String key) {
		return str(o.getString(key));
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
