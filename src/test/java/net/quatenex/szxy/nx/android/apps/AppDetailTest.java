/*
 * Opens the app detail screen with a Column extra built in the test, taps its order, cancel or
 * trial button, confirms the dialog and checks the message the server's answer brings. Each test
 * starts fresh servers and logs in first. The servers keep subscription and trial state across the
 * screens opened within one test, so a repeated cancel or trial gets the second, refusing answer.
 */
package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.quatenex.szxy.nx.android.activity.apps.AppDetailActivity;
import net.quatenex.szxy.nx.android.entity.Column;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.Servers;

/** The app detail screen (started by its manifest entry, as the app lists do): subscribe, cancel and trial. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppDetailTest {
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
		Screens.login("lijun");
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/**
	 * ordering is passed as true before a cancel and false before a subscribe or trial; the other
	 * Column fields name the app, its service id and its price.
	 */
	private static Activity detail(boolean ordering) {
		Column column = new Column();
		column.setSource("语文同步练");
		column.setServiceId("srv1");
		column.setPrice("5");
		column.setContent("");
		column.setOrdering(ordering);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class);
		intent.putExtra(AppDetailActivity.APP_DETAIL, column);
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}

	private static void confirm(Activity activity, String button) {
		assertTrue(Screens.click(activity, button));
		// The confirm click is asserted with the screen text as the message, so a missing dialog
		// fails showing what was on screen; the pause then lets the server's reply arrive and its
		// toast or notice appear.
		assertTrue(Screens.describe(activity), Screens.click(activity, "确定"));
		Screens.idle(1500);
	}

	@Test
	public void subscribeThenCancelChangesTheSubscription() {
		Activity app = detail(false);
		confirm(app, "订购");
		assertTrue(Screens.describe(app), Screens.describe(app).contains("您的请求已提交，请回复二次确认短信"));
		Screens.click(app, "确定");

		confirm(detail(true), "退订");
		assertEquals("退订成功 请重新登陆后查看", ShadowToast.getTextOfLatestToast());
		confirm(detail(true), "退订");
		assertEquals("您未订购该业务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trialIsGrantedOnce() {
		confirm(detail(false), "体验");
		assertEquals("体验开通成功请重新登陆后查看", ShadowToast.getTextOfLatestToast());
		confirm(detail(false), "体验");
		assertEquals("您已体验过该业务", ShadowToast.getTextOfLatestToast());
	}
}
