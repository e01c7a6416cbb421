/*
 * Stand-in server paths of the apps, orders and payment (tasks in asynctask/cp, asynctask/pay, asynctask/column
 * GetFeeLimitDayTask and GetPayColumnTask, asynctask/user GetTokenTask and GetUserServiceTask, asynctask/extend
 * GetHejyAppUrlTask). Orders made here stay unpaid (state 0) until something outside the app confirms them.
 */
package standin.app;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class AppsPaths {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final AppServer s;

	AppsPaths(final AppServer s) {
		this.s = s;
		// GetTokenTask: a ticket the provincial app's page receives as "token".
		s.on("/api/createTicket.htm", p -> {
			JSONObject u = s.find("users", "id", p.get("userId"));
			if (u == null) {
				return new JSONObject(true).fluentPut("result", "0").fluentPut("errorMessage", "用户不存在");
			}
			String ticket = UUID.randomUUID().toString().replace("-", "");
			list("tickets").add(new JSONObject(true).fluentPut("ticket", ticket).fluentPut("accountId", u.get("accountId")));
			return new JSONObject(true).fluentPut("result", "1").fluentPut("ticket", ticket);
		});
		// GetHejyAppUrlTask: the web app of a group, served under /hejy/, for the terminal type asked (if any).
		s.on("/api/getHejyUrl.htm", p -> {
			JSONObject group = s.find("hejyGroups", "platProvinceTerminalId", p.get("pgroupId"));
			return group == null || s.user(p.get("accountId")) == null ? AppServer.fail("应用不存在")
					: AppServer.ok().fluentPut("url", "{base}/hejy/" + p.get("pgroupId") + ".htm?accountId=" + p.get("accountId")
							+ (p.containsKey("terminalType") ? "&terminalType=" + p.get("terminalType") : ""));
		});
		for (JSONObject group : s.list("hejyGroups")) {
			s.on("/hejy/" + group.getString("platProvinceTerminalId") + ".htm", p -> "<html><head><title>" + group.get("pgroupName")
					+ "</title></head><body><h3>" + group.get("pgroupName") + "</h3><p>" + group.get("pgroupDesc") + "</p></body></html>");
		}
		// Subscriptions of provincial apps: an order waits for the user's reply to the confirmation SMS.
		s.on("/feeService/addCpUserApply.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || cpColumn(p.get("serviceId")) == null) {
				return AppServer.fail(u == null ? "帐号不存在" : "业务不存在");
			}
			if (cpApply(p.get("accountId"), p.get("serviceId"), "order") != null) {
				return AppServer.fail("您已订购该业务");
			}
			list("cpApplies").add(new JSONObject(true).fluentPut("accountId", p.get("accountId")).fluentPut("serviceId", p.get("serviceId"))
					.fluentPut("type", "order").fluentPut("chargeNumber", p.get("chargeNumber")).fluentPut("state", "待确认"));
			return AppServer.ok().fluentPut("message", "订购请求已提交");
		});
		// GetHasOrderCpIdsTask (SelectCpMealActivity): the provincial apps the phone's accounts have ordered.
		s.on("/feeService/getHasOrderCpIdsByPhone.htm", p -> {
			if (str(p.get("phone")).isEmpty()) {
				return new JSONObject(true).fluentPut("success", "0").fluentPut("error", "手机号码不能为空");
			}
			StringBuilder ids = new StringBuilder();
			for (JSONObject u : s.byLogin(p.get("phone"))) {
				for (Object o : list("cpApplies")) {
					JSONObject a = (JSONObject) o;
					if (a.getString("accountId").equals(u.getString("accountId")) && "order".equals(a.getString("type"))) {
						ids.append(ids.length() > 0 ? "," : "").append(a.get("serviceId"));
					}
				}
			}
			return AppServer.ok().fluentPut("otherUserOrder", ids.toString());
		});
		s.on("/feeService/cancelCpUserApply.htm", p -> {
			JSONObject apply = cpApply(p.get("accountId"), p.get("serviceId"), "order");
			if (apply == null) {
				return AppServer.fail("您未订购该业务");
			}
			list("cpApplies").remove(apply);
			return AppServer.ok().fluentPut("message", "退订成功");
		});
		s.on("/feeService/addCpTYApply.htm", p -> {
			if (s.user(p.get("accountId")) == null || cpColumn(p.get("serviceId")) == null) {
				return AppServer.fail("业务不存在");
			}
			if (cpApply(p.get("accountId"), p.get("serviceId"), "trial") != null) {
				return AppServer.fail("您已体验过该业务");
			}
			list("cpApplies").add(new JSONObject(true).fluentPut("accountId", p.get("accountId")).fluentPut("serviceId", p.get("serviceId"))
					.fluentPut("type", "trial").fluentPut("state", "体验中"));
			return AppServer.ok().fluentPut("message", "体验开通成功");
		});
		// GetUserServiceTask: the fee services the account has ordered.
		s.on("/sx/getBusinessPaln.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONObject info = s.userInfo(u);
			JSONArray fees = new JSONArray();
			JSONArray items = new JSONArray();
			for (JSONObject o : orders(p.get("accountId"))) {
				fees.add(new JSONObject(true).fluentPut("name", o.get("wareName")).fluentPut("price", o.get("price")));
				for (Object type : o.getJSONArray("itemTypes")) {
					items.add(new JSONObject(true).fluentPut("serviceType", type));
				}
			}
			return AppServer.ok().fluentPut("userPhone", u.get("phone")).fluentPut("schoolName", info.get("schoolName"))
					.fluentPut("studentName", info.get("studentName")).fluentPut("className", info.get("className"))
					.fluentPut("feeServiceList", fees).fluentPut("feeServiceItemList", items)
					.fluentPut("familyGroup", u.containsKey("familyGroup") ? 1 : 2);
		});
		// GetFeeLimitDayTask: isAll=1 lists every order, otherwise those ending within 30 days (isLimit: renewable).
		s.on("/feeService/getFeeLimitDate.htm", p -> {
			if (s.user(p.get("accountId")) == null) {
				return AppServer.fail("帐号不存在");
			}
			JSONArray out = new JSONArray();
			for (JSONObject o : orders(p.get("accountId"))) {
				int days = o.getIntValue("endInDays");
				if (days <= 30 || "1".equals(p.get("isAll"))) {
					out.add(new JSONObject(true).fluentPut("serviceId", o.getInteger("serviceId")).fluentPut("wareName", o.get("wareName"))
							.fluentPut("limitDay", days).fluentPut("isLimit", days <= 30).fluentPut("endTime",
									new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * DAY))));
				}
			}
			return AppServer.ok().fluentPut("orders", out);
		});
		// GetPayColumnTask: the provincial app that sells a service.
		s.on("/column/getNewCpColumnByServiceId.htm", p -> {
			JSONObject column = cpColumn(p.get("serviceId"));
			return column == null ? AppServer.fail("未找到该业务的应用")
					: AppServer.ok().fluentPut("urlPrefix", "{base}/files/").fluentPut("column", column);
		});
		// GetPreOrderTask: an unpaid order; WeChat gets its pre-pay request, the phone bill waits for the SMS reply.
		s.on("/pay/getOrder.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			JSONObject column = cpColumn(p.get("serviceId"));
			if (u == null || column == null) {
				return AppServer.fail("套餐不存在");
			}
			Integer price = column.getJSONObject("priceMap").getInteger(p.get("serviceId"));
			if (price == null || Math.abs(price / 100.0 - Double.parseDouble(p.get("oldPrice"))) > 0.001) {
				return AppServer.fail("订单金额错误");
			}
			String payType = p.get("payType");
			if (!"wxPay".equals(payType) && !"phonePay".equals(payType)) {
				return AppServer.fail("不支持的支付方式");
			}
			list("payOrders").add(new JSONObject(true).fluentPut("payInfoId", p.get("payInfoId")).fluentPut("accountId", p.get("accountId"))
					.fluentPut("serviceId", p.get("serviceId")).fluentPut("amount", price).fluentPut("payType", payType)
					.fluentPut("chargeNumber", p.get("chargeNumber")).fluentPut("oldWareId", p.get("oldWareId")).fluentPut("state", 0));
			if ("phonePay".equals(payType)) {
				return AppServer.ok().fluentPut("message", "订购请求已提交，请回复二次确认短信");
			}
			JSONObject obj = new JSONObject(true).fluentPut("appid", "standin-wx-app").fluentPut("mchid", "standin-mch")
					.fluentPut("prepayid", "wx" + p.get("payInfoId")).fluentPut("package", "Sign=WXPay")
					.fluentPut("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("extralid", p.get("payInfoId"));
			// The sign here is an MD5 of this object's JSON text, and the prepayid is built from
			// payInfoId. WeChat Pay works differently: its prepay ids come from its own
			// unified-order call, and its classic app-pay sign is an MD5 of the sorted key=value
			// pairs with the merchant key appended.
			obj.put("sign", AppServer.md5(obj.toJSONString()));
			return AppServer.ok().fluentPut("obj", obj).fluentPut("oldWareId", p.containsKey("oldWareId") ? p.get("oldWareId") : p.get("serviceId"));
		});
		// QueryOrderTask: success only for an order whose payment was confirmed (state 1).
		s.on("/pay/queryOrder.htm", p -> {
			JSONObject order = s.find("payOrders", "payInfoId", p.get("payInfoId"));
			if (order == null || !order.getString("accountId").equals(p.get("accountId"))) {
				return AppServer.fail("订单不存在");
			}
			return order.getIntValue("state") == 1 ? AppServer.ok().fluentPut("message", "支付成功") : AppServer.fail("订单未支付");
		});
		// ChangeOrderStateTask: the app reports a failed payment ("0").
		s.on("/pay/applyResult.htm", p -> {
			JSONObject order = s.find("payOrders", "payInfoId", p.get("payInfoId"));
			if (order == null) {
				return AppServer.fail("订单不存在");
			}
			if (order.getIntValue("state") != 1) {
				order.put("state", Integer.parseInt(p.get("essResult")));
			}
			return AppServer.ok().fluentPut("message", "已更新");
		});
		// ServiceBusinessTask: a month's usage: short messages received, attendance notices of the child, family calls
		// (of the minutes the account's orders give).
		s.on("/sx/getCalledMinutes.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null) {
				return AppServer.fail("帐号不存在");
			}
			String month = String.format(Locale.CHINA, "%s-%02d", p.get("year"), Integer.parseInt(p.get("month")));
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
			int sms = 0;
			int stakeout = 0;
			int used = 0;
			int total = 0;
			for (JSONObject o : orders(u.getString("accountId"))) {
				total += o.getIntValue("familyMinutes");
			}
			for (JSONObject m : s.list("messages")) {
				sms += m.getString("toAccountId").equals(u.getString("accountId")) && m.getString("time").startsWith(month) ? 1 : 0;
			}
			for (JSONObject a : s.list("attendance")) {
				if (a.getString("studentId").equals(u.getString("studentId"))
						&& day.format(new Date(System.currentTimeMillis() - a.getIntValue("daysAgo") * DAY)).equals(month)) {
					stakeout += a.getJSONArray("records").size();
				}
			}
			for (JSONObject c : s.list("familyCalls")) {
				if (c.getString("accountId").equals(u.getString("accountId"))
						&& day.format(new Date(System.currentTimeMillis() - c.getIntValue("daysAgo") * DAY)).equals(month)) {
					used += c.getIntValue("minutes");
				}
			}
			return AppServer.ok().fluentPut("messageTypeSmsCount", sms).fluentPut("stakeoutSmsCount", stakeout)
					.fluentPut("totalFamilyPhoneTime", total).fluentPut("useredFamilyPhoneTime", used);
		});
		// CheckYzmTask type 1: the code sent to the new number makes it the account's (paying) phone.
		s.on("/api/checkChangePhone.htm", p -> {
			JSONObject u = s.user(p.get("accountId"));
			if (u == null || !String.valueOf(p.get("verifyCode")).equals(s.lastVerifyCode(p.get("phone")))) {
				return AppServer.fail(u == null ? "帐号不存在" : "验证码错误");
			}
			s.codes.remove(p.get("phone"));
			u.put("phone", p.get("phone"));
			return AppServer.ok().fluentPut("message", "修改成功");
		});
		// ColumnsByTypeAndPageTask: seeded columns of the requested types, newest first, one page.
		s.on("/column/getColumnsByTypeAndPage.htm", p -> {
			List<String> types = Arrays.asList(String.valueOf(p.get("columnTypesStr")).split(","));
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject c : s.list("columns")) {
				if (types.contains(c.getString("columnType"))) {
					all.add(c);
				}
			}
			all.sort((a, b) -> a.getIntValue("daysAgo") - b.getIntValue("daysAgo"));
			int size = Integer.parseInt(p.get("pageSize"));
			int from = Math.min(all.size(), (Integer.parseInt(p.get("pageIndex")) - 1) * size);
			JSONArray out = new JSONArray();
			for (JSONObject c : all.subList(from, Math.min(all.size(), from + size))) {
				out.add(new JSONObject(true).fluentPut("id", c.get("id")).fluentPut("title", c.get("title")).fluentPut("info", c.get("remark"))
						.fluentPut("so", c.get("source")).fluentPut("remark", c.get("remark")).fluentPut("time",
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() - c.getIntValue("daysAgo") * DAY))));
			}
			return AppServer.ok().fluentPut("columnList", out);
		});
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private JSONArray list(String key) {
		if (!s.state.containsKey(key)) {
			s.state.put(key, new JSONArray());
		}
		return s.state.getJSONArray(key);
	}

	private JSONObject cpApply(String accountId, String serviceId, String type) {
		for (Object o : list("cpApplies")) {
			JSONObject a = (JSONObject) o;
			if (a.getString("accountId").equals(accountId) && a.getString("serviceId").equals(serviceId) && a.getString("type").equals(type)) {
				return a;
			}
		}
		return null;
	}

	/** The provincial app (column type 1419) whose serviceId, one of its serviceIds or its yearServiceId is this id. */
	private JSONObject cpColumn(String serviceId) {
		for (JSONObject c : s.list("columns")) {
			if (c.getIntValue("columnType") == 1419 && serviceId != null && (serviceId.equals(c.getString("serviceId"))
					|| serviceId.equals(c.getString("yearServiceId"))
					|| Arrays.asList(String.valueOf(c.getString("serviceIds")).split(",")).contains(serviceId))) {
				return c;
			}
		}
		return null;
	}

	private List<JSONObject> orders(String accountId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : s.list("orders")) {
			if (o.getString("accountId").equals(accountId)) {
				out.add(o);
			}
		}
		return out;
	}
}
