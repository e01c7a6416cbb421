/*
 * Checks that a statistics event queued while no server answers is sent later, together with the
 * next event. The test first polls the queue that EDUPExpressDB holds until the start event is in
 * it. It then starts the servers, logs in as wangfang and polls the batches the servers received
 * until one arrives. That batch must carry the queued event followed by the login event, and the
 * queue must then be empty.
 */
package net.quatenex.szxy.nx.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.andedu.EDUPExpressDB;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.Servers;
import standin.app.StatsPaths;

/**
 * Behaviour statistics: the app's start event, posted while no server listens, stays queued; the login's event post
 * carries both to the stand-in server. (One test: the reporter keeps its database in a static, so a class runs one.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatsTest {
	private Servers servers;

	@After
	public void stopServers() {
		// The servers start midway through the test, so a failure before that point leaves this
		// field null.
		if (servers != null) {
			servers.stop();
		}
	}

	@Test
	public void failedPostStaysQueuedUntilNextPost() {
		EDUPExpressDB db = new EDUPExpressDB(RuntimeEnvironment.getApplication());
		List<String> queued = db.getEDUPExpressTable();
		// Polls every 100 ms for up to Screens.WAIT_MS and stops as soon as the queue is
		// non-empty; if the queue stays empty, the size check below fails with 0.
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; queued.isEmpty() && System.currentTimeMillis() < end;) {
			Screens.idle(100);
			queued = db.getEDUPExpressTable();
		}
		assertEquals(1, queued.size());
		assertEquals("113001", JSONObject.parseObject(queued.get(0)).getString("actionId"));

		servers = Servers.start();
		Screens.login("wangfang");
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; StatsPaths.batches(servers.app).isEmpty()
				&& System.currentTimeMillis() < end;) {
			Screens.idle(100);
		}
		JSONArray batch = StatsPaths.batches(servers.app).get(0);
		// Order matters: index 0 is the queued start event, and index 1 is the login event posted
		// with it.
		assertEquals(2, batch.size());
		JSONObject start = batch.getJSONObject(0);
		assertEquals("113001", start.getString("actionId"));
		assertEquals("113", start.getString("appId"));
		assertEquals("640000", start.getString("province"));
		JSONObject login = batch.getJSONObject(1);
		assertEquals("108004", login.getString("actionId"));
		assertEquals("usrt1000000000000000000000000000", login.getString("userId"));
		assertEquals("1", login.getString("userType"));
		assertEquals("android", login.getString("termType"));
		assertTrue(login.getString("v2").length() > 0);
		// The successful post must also have removed the queued event.
		assertEquals(0, db.getEDUPExpressTable().size());
	}
}
