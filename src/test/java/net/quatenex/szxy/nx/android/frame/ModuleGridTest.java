/*
 * Drives taps on the main frame's module grid through Robolectric against the servers set up by
 * WithServers, and checks which activity each tap starts. A logged-in user reaches the module's
 * screen. A user without the paid gate gets a dialog instead and is then sent on to the order
 * screen. A frame built without any login sends the tap to LoginActivity. Each test reads the
 * started intent's component class name rather than building the next activity.
 */
package net.quatenex.szxy.nx.android.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.quatenex.szxy.nx.android.activity.clazz.ScheduleActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OrderCpMealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** Taps on the home module grid: each opens its screen, behind the paid-user gate and the login of the trial edition. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ModuleGridTest extends WithServers {

	@Test
	public void moduleTapOpensItsScreen() {
		Activity frame = Screens.login("wangfang");
		Screens.tapItem(frame, "课程表");
		// The intent that Screens.nextStarted hands back within WAIT_MS is checked only by
		// component class name, so the target screen is asserted but its extras are not.
		assertEquals(ScheduleActivity.class.getName(), Screens.nextStarted(Screens.WAIT_MS).getComponent().getClassName());
	}

	@Test
	public void unpaidUserOnGatedModuleGetsOrderDialog() {
		Activity frame = Screens.login("lijun");
		Screens.tapItem(frame, "成绩查询");
		// For lijun the gated module must start nothing at all; the order question appears in the
		// frame itself and is read back through Screens.describe.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains("仅限和教育订购付费用户使用，是否去订购？"));

		Screens.click(frame, "去订购");
		Intent order = Screens.nextStarted(Screens.WAIT_MS);
		assertEquals(OrderCpMealActivity.class.getName(), order.getComponent().getClassName());
		// The order screen receives gradeNum as a string extra, which must be "1" for lijun.
		assertEquals("1", order.getStringExtra("gradeNum"));
	}

	@Test
	public void withoutLoginEveryModuleLeadsToLogin() {
		// The frame is built with no Screens.login call first, so it has no saved user and the tap
		// on 课程表 must go to LoginActivity instead of ScheduleActivity.
		Activity frame = Robolectric.buildActivity(FrameMainActivity.class).setup().get();
		Screens.tapItem(frame, "课程表");
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(Screens.WAIT_MS).getComponent().getClassName());
	}
}
