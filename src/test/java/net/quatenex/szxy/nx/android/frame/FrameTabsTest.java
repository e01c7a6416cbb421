/*
 * Tests the main frame's tabs for a logged-in parent, against servers started fresh before each
 * test. Each test clicks a tab by its label and idles before reading the screen through
 * Screens.describe. Checks cover what the tab shows, the intent or web page it opens, and the app
 * server's request log. Requests are logged by path.
 */
package net.quatenex.szxy.nx.android.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Collections;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.Servers;

/** The main frame's tabs, each with its content from the stand-in server, for a logged-in parent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FrameTabsTest {
	private Servers servers;
	private Activity frame;

	@Before
	public void logIn() {
		servers = Servers.start();
		// Logging in during setup means every test begins on lijun's main frame.
		frame = Screens.login("lijun");
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void studyTabShowsColumnsAndOpensOne() {
		Screens.click(frame, "学习");
		Screens.idle(1000);
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("在线学习") && screen.contains("家庭教育"));

		ViewGroup grid = (ViewGroup) frame.findViewById(R.id.studyGridView);
		// The first study column's image starts a web page screen whose "webUrl" extra ends with
		// the column's page.
		grid.getChildAt(0).findViewById(R.id.studyItemImg).performClick();
		Intent page = Screens.nextStarted(Screens.WAIT_MS);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("webUrl"), page.getStringExtra("webUrl").endsWith("/info/study.htm"));
	}

	@Test
	public void interactionTabLoadsServerPageWithBridge() {
		Screens.click(frame, "互动");
		Screens.idle(1000);
		WebView web = (WebView) frame.findViewById(R.id.contentWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The interaction tab loads the server's index page with the logged-in parent's userid;
		// the port comes from standin.appPort, else 18080.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + Integer.getInteger("standin.appPort", 18080)
				+ "/info/index.htm?userid=usrp1000000000000000000000000000"));
		// The page gets a JavaScript bridge named "eduapp", the one the circle tests' link share
		// goes through.
		assertNotNull(shadowOf(web).getJavascriptInterface("eduapp"));
	}

	@Test
	public void homeTabAsksUnreadCountsAgainOnNewMessage() {
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("教师说") && screen.contains("成绩查询"));
		// Counts how often the unread counts were asked so far; at least once on opening the home
		// tab.
		int asked = Collections.frequency(servers.app.requests(), "/message/getUnreadMessageNum.htm");
		assertTrue(asked > 0);

		// This broadcast action must cause exactly one more unread-count request, so asked + 1 is
		// expected after the idle.
		frame.sendBroadcast(new Intent("action.new.weixin.message"));
		Screens.idle(1000);
		assertEquals(asked + 1, Collections.frequency(servers.app.requests(), "/message/getUnreadMessageNum.htm"));
	}

	@Test
	public void appTabShowsProvincialAndWebApps() {
		Screens.click(frame, "应用");
		Screens.idle(1000);
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("同步学习") && screen.contains("语文同步练"));

		// "全网应用" must ask the server for its list (getAllHejyId) before showing the web apps.
		Screens.click(frame, "全网应用");
		Screens.idle(1000);
		assertTrue(servers.app.requests().contains("/api/getAllHejyId.htm"));
		screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("在线学习") && screen.contains("语智通"));
	}

	@Test
	public void meTabShowsTheLoggedInUser() {
		Screens.click(frame, "我的");
		Screens.idle(500);
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("李军") && screen.contains("一年级(1)班"));
	}
}
