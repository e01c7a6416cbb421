/*
 * Drives the app's start under Robolectric against the servers that WithServers starts. On a first
 * run the launcher Main leads to the welcome pager, whose last page's jump button opens the main
 * frame; once the new_install preference is false, Main goes straight to the main frame. Each step
 * waits with Screens.follow for the next started activity and checks its class, then reads the
 * frame's text through Screens.describe.
 */
package net.quatenex.szxy.nx.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.dazzle.bigappleui.viewpage.ViewPage;

import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.WelcomeActivity;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.model.PreferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The start: launcher Main, the welcome pages on a first run, then the main frame with its home module grid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest extends WithServers {

	@Test
	public void firstRunShowsWelcomePagesThenMainFrame() {
		Robolectric.buildActivity(Main.class).setup();
		Activity welcome = Screens.follow(Screens.WAIT_MS);
		assertEquals(WelcomeActivity.class, welcome.getClass());

		ViewPage pages = (ViewPage) welcome.findViewById(R.id.viewPage);
		((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).findViewById(R.id.jumpText).performClick();
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		// The home tab's module grid, and the first start's notice.
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("班级相册") && screen.contains("同意并继续"));
	}

	@Test
	public void laterRunGoesStraightToMainFrame() {
		// Marks the install as not new before Main starts, so this run skips the welcome pages
		// that the first test sees.
		PreferenceModel.instance(RuntimeEnvironment.getApplication()).saveSystemProperties("new_install", false, Types.BOOLEAN);
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(FrameMainActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
	}

	@Test
	public void meTabOffersLoginWhenNobodyIsLoggedIn() {
		// Starts the frame directly with no login, so the me tab shows its logged-out state with
		// the login entry.
		Activity frame = Robolectric.buildActivity(FrameMainActivity.class).setup().get();
		Screens.click(frame, "我的");
		Screens.idle(500);
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("点击登录") && screen.contains("班级二维码"));
	}
}
