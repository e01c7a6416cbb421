/*
 * Checks that a tile on the more-tools grid starts its module with the right arguments. The
 * teacher is logged in first, then MoreToolActivity is built directly and the intent started by
 * its tile is inspected.
 */
package net.quatenex.szxy.nx.android.frame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import net.quatenex.szxy.nx.android.activity.MoreToolActivity;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.enums.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The more-tools grid, started from its manifest entry: a tile opens its module's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreToolTest extends WithServers {

	@Test
	public void tileOpensItsModule() {
		Screens.login("wangfang");
		Activity more = Robolectric.buildActivity(MoreToolActivity.class).setup().get();
		Screens.tapItem(more, "班级通知详情");
		Intent inbox = Screens.nextStarted(Screens.WAIT_MS);
		assertEquals(EtohMsgActivity.class.getName(), inbox.getComponent().getClassName());
		// The message type must arrive as the ETOH_MSG_TYPE int extra; the -1 default stands for a
		// missing extra, so its absence fails the comparison with MessageType.NOTICE's value.
		assertEquals(MessageType.NOTICE.getValue(), inbox.getIntExtra(EtohMsgActivity.ETOH_MSG_TYPE, -1));
	}
}
