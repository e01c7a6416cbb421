/*
 * Base of the tests that run against the stand-in servers: starts them before each test (after Robolectric has
 * created the Application) and stops them after it, clearing the app's memory cache, which outlives a test in this
 * JVM as a process end would not let it.
 */
package standin;

import org.junit.After;
import org.junit.Before;

import net.quatenex.szxy.nx.android.util.CacheUtils;

public abstract class WithServers {
	protected Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
		CacheUtils.clearAll();
	}
}
