/*
 * Covers daily performance notes sent from a teacher to parents. Servers are started for each test
 * and the memory cache is cleared, because otherwise the form would reuse receivers from an
 * earlier send. The first test picks the first class's parents, sends, and expects the parent's
 * inbox of type 12 to show the text. The second types content but picks no receiver, and expects
 * the refusal toast with no send request.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.Servers;

/** Daily performance: the teacher picks a class's parents in SelectReceiverActivity and sends, the parent reads it; no send without a receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DailyPerformanceTest {
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
		// A new app process starts with an empty memory cache (the form keeps the last send's receivers there).
		CacheUtils.clearAll();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void dailyPerformanceReachesParentInbox() {
		Screens.login("wangfang");
		// Type 12 is passed both to the send form and to the parent's inbox below, so the two stay
		// in step.
		Activity send = Msgs.open(SendDailyPerformanceActivity.class, "etoh.msg.type", 12);
		// Selects every parent of the first class in the picker and hands the result back to the
		// form.
		Msgs.firstClassParents(send);
		Msgs.type(send, R.id.contentInput, "李小明今天上课认真");
		Msgs.send(send);

		Screens.login("lijun");
		Activity inbox = Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 12);
		assertTrue(Screens.describe(inbox), Screens.describe(inbox).contains("李小明今天上课认真"));
	}

	@Test
	public void dailyPerformanceNeedsReceiver() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendDailyPerformanceActivity.class, "etoh.msg.type", 12);
		Msgs.type(send, R.id.contentInput, "今天上课认真");
		// rightBtn is pressed directly rather than through Msgs.send, because that helper would
		// assert a success panel.
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
		// Even with content filled, a send without receivers must never reach the send address.
		assertTrue(!servers.app.requests().contains("/message/sendDailyPerformance.htm"));
	}
}
