/*
 * Robolectric tests that log in, open the apps tab and tap an app, then check which web page
 * screen follows and which URL its WebView last loaded. Because they extend WithServers, URLs
 * point at the local host, with the port matched only as digits.
 */
package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.webview.CpWebViewActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The apps tab: a provincial app opens its page with a ticket; a web app opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppsTest extends WithServers {

	@Test
	public void provincialAppOpensItsPage() {
		Activity frame = Screens.login("lijun");
		Screens.click(frame, "应用");
		Screens.idle(1000);
		Screens.tap(frame, "语文同步练");
		Activity page = Screens.follow(Screens.WAIT_MS);
		assertEquals(CpWebViewActivity.class, page.getClass());
		// Gives the page time to load before its WebView's URL is read.
		Screens.idle(1000);
		WebView web = page.findViewById(R.id.contentWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The token is only checked to be word characters, so any value the server issues passes.
		assertTrue(url, url.matches("http://127.0.0.1:\\d+/info/study.htm\\?token=\\w+"));
		// The page's video link opens the player and is not loaded as a page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "local://playVideo?videoUrl=127.0.0.1/v.mp4"));
		assertEquals("http://127.0.0.1/v.mp4", Screens.nextStarted(Screens.WAIT_MS).getStringExtra("vedio.url"));
	}

	@Test
	public void webAppOpensItsPage() {
		Activity frame = Screens.login("lijun");
		Screens.click(frame, "应用");
		Screens.click(frame, "全网应用");
		Screens.idle(1000);
		Screens.tap(frame, "语智通");
		Activity page = Screens.follow(Screens.WAIT_MS);
		assertEquals(WebViewActivity.class, page.getClass());
		String url = shadowOf((WebView) page.findViewById(R.id.contentWebView)).getLastLoadedUrl();
		// The accountId must begin with accp1, and terminalType is fixed at 2.
		assertTrue(url, url.matches("http://127.0.0.1:\\d+/hejy/hg3.htm\\?accountId=accp1\\w+&terminalType=2"));
	}
}
