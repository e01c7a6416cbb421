package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.SendDailyPerformanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** Daily performance: the form refuses a send without a receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DailyPerformanceTest {
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void dailyPerformanceNeedsReceiver() {
		Msgs.login("wangfang");
		Activity send = Msgs.open(SendDailyPerformanceActivity.class, "etoh.msg.type", 12);
		Msgs.type(send, R.id.contentInput, "今天上课认真");
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
		assertTrue(!servers.app.requests().contains("/message/sendDailyPerformance.htm"));
	}
}
