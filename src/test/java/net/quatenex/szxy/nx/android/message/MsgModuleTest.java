/*
 * Opens the teacher's message-module screen directly. It checks that the modules are listed with
 * the 暂无消息 placeholder when nothing has been sent, and that tapping the 同事留言 row starts
 * SendColleagueMessageActivity.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.quatenex.szxy.nx.android.activity.message.MsgModuleActivity;
import net.quatenex.szxy.nx.android.activity.message.SendColleagueMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/**
 * The teacher's message modules (started by its manifest entry: no screen opens it): a row a module with its latest
 * message; a row opens its send screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MsgModuleTest extends WithServers {

	@Test
	public void modulesListOpensSendScreen() {
		Screens.login("wangfang");
		Activity modules = Msgs.open(MsgModuleActivity.class, null, 0);
		assertTrue(Screens.describe(modules), Screens.describe(modules).contains("暂无消息"));
		// row climbs from the matching text to the nearest view with a click listener, which here
		// is the module row.
		Msgs.row(modules, "同事留言").performClick();
		assertEquals(SendColleagueMessageActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
	}
}
