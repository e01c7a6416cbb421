/*
 * Exercises the home grid's order lookup for an unpaid and a paid user. The unpaid user gets a
 * prompt leading to the plan list and the pay screen; the paid user gets the search screen, the
 * renewal list and the pay screen. In both, the WeChat payment ends in the not-installed toast,
 * and the server is checked to show nothing was paid or ordered.
 */
package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.mainPage.OrderListActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OrderCpMealActivity;
import net.quatenex.szxy.nx.android.activity.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** The order lookup module of the home grid: closed to an unpaid user (order prompt), and its orders and renewal. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OrderTest extends WithServers {
	/**
	 * Account id of the logged-in user, the key of the server's user record read after the flow.
	 */
	private static final String LIJUN = "accp1000000000000000000000000000";

	@Test
	public void unpaidUserGetsOrderPromptAndWeChatPaymentLeavesItClosed() {
		Activity frame = Screens.login("lijun");
		Screens.tap(frame, "订购查询");
		// The prompt's button is asserted with the frame's text as failure message; only an unpaid
		// user gets this prompt.
		assertTrue(Screens.describe(frame), Screens.click(frame, "去订购"));
		Activity meals = Screens.follow(Screens.WAIT_MS);
		assertEquals(OrderCpMealActivity.class, meals.getClass());
		Screens.idle(1000);
		String screen = Screens.describe(meals);
		// An app without any WeChat plan ("0,0,0") is not offered.
		assertTrue(screen, screen.contains("语文同步练") && !screen.contains("趣味数学"));
		Screens.tap(meals, "语文同步练");
		Activity pay = Screens.follow(Screens.WAIT_MS);
		assertEquals(PayActivity.class, pay.getClass());
		pay.findViewById(R.id.payBtn).performClick();
		Screens.idle(500);
		assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

		// Tapping the module again shows the failed payment left the user unpaid: the prompt comes
		// back, and the server's orderState stays 0.
		Screens.tap(frame, "订购查询");
		assertTrue(Screens.describe(frame).contains("仅限和教育订购付费用户使用，是否去订购？"));
		assertEquals(0, servers.app.user(LIJUN).getIntValue("orderState"));
	}

	@Test
	public void paidUserListsOrdersAndRenewalReportsWeChatNotInstalled() {
		// orderState 1 marks the user as paid before login, so the lookup opens the search screen.
		servers.app.user(LIJUN).put("orderState", 1);
		Activity frame = Screens.login("lijun");
		Screens.tap(frame, "订购查询");
		Activity search = Screens.follow(Screens.WAIT_MS);
		assertEquals(SearchOrderActivity.class, search.getClass());
		Screens.idle(1000);
		String screen = Screens.describe(search);
		assertTrue(screen, screen.contains("语文同步练3个月套餐、和教育基础套餐") && screen.contains("13895000002"));

		Screens.click(search, "业务");
		Activity orders = Screens.follow(Screens.WAIT_MS);
		assertEquals(OrderListActivity.class, orders.getClass());
		screen = Screens.describe(orders);
		// Only the order ending within 30 days is listed for renewal.
		assertTrue(screen, screen.contains("语文同步练3个月套餐") && !screen.contains("和教育基础套餐"));
		Screens.click(orders, "订购");
		Activity pay = Screens.follow(Screens.WAIT_MS);
		assertEquals(PayActivity.class, pay.getClass());
		pay.findViewById(R.id.payBtn).performClick();
		Screens.idle(500);
		assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
		// No order request reached the server: the payment stopped in the app before asking for
		// one.
		assertFalse(servers.app.requests().contains("/pay/getOrder.htm"));
	}
}
