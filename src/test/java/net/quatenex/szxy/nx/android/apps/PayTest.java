/*
 * Reaches the payment screen the way an app's page script does, by calling gotoPayAct on the web
 * view activity, then choosing a pay type. The WeChat test checks the plan prices shown and that
 * the refusal sends no order request; the phone bill test checks the SMS notice and that the order
 * request was made. In both, the server's orderState stays 0.
 */
package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.pay.ChoosePayTypeActivity;
import net.quatenex.szxy.nx.android.activity.pay.PayActivity;
import net.quatenex.szxy.nx.android.activity.webview.CpWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Payment for a provincial app, by WeChat (the SDK reports no app installed) and by phone bill: the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PayTest extends WithServers {
	/**
	 * Account id of the logged-in user, the key for reading its orderState back from the server.
	 */
	private static final String LIJUN = "accp1000000000000000000000000000";

	/** From the app's page, as its script calls nxetoh.gotoPayAct, to the pay type and the payment screen. */
	private Activity payScreen(boolean wechat) {
		Activity frame = Screens.login("lijun");
		Screens.click(frame, "应用");
		Screens.tap(frame, "语文同步练");
		CpWebViewActivity page = (CpWebViewActivity) Screens.follow(Screens.WAIT_MS);
		// The page's bridge method is called directly with the plan code, in place of the call
		// from the page's script.
		page.gotoPayAct("CP001");
		Activity choose = Screens.follow(Screens.WAIT_MS);
		assertEquals(ChoosePayTypeActivity.class, choose.getClass());
		// WeChat is reached through the other-payment choice; the next button then opens the
		// payment screen.
		Screens.click(choose, wechat ? "其他支付" : "话费支付");
		Screens.click(choose, "下一步");
		Activity pay = Screens.follow(Screens.WAIT_MS);
		assertEquals(PayActivity.class, pay.getClass());
		return pay;
	}

	@Test
	public void weChatPaymentReportsNotInstalledAndUserStaysUnpaid() {
		Activity pay = payScreen(true);
		String screen = Screens.describe(pay);
		assertTrue(screen, screen.contains("15元/3个月") && screen.contains("50元/12个月"));
		pay.findViewById(R.id.payBtn).performClick();
		Screens.idle(1000);
		assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
		assertFalse(servers.app.requests().contains("/pay/getOrder.htm"));
		assertEquals(0, servers.app.user(LIJUN).getIntValue("orderState"));
	}

	@Test
	public void phoneBillOrderWaitsForSmsReplyAndUserStaysUnpaid() {
		Activity pay = payScreen(false);
		pay.findViewById(R.id.payBtn).performClick();
		// A longer pause than in the WeChat case, as this path waits for the server's answer to
		// the order request.
		Screens.idle(2000);
		String screen = Screens.describe(pay);
		assertTrue(screen, screen.contains("您的请求已提交，请回复二次确认短信"));
		assertTrue(servers.app.requests().contains("/pay/getOrder.htm"));
		assertEquals(0, servers.app.user(LIJUN).getIntValue("orderState"));
	}
}
