/*
 * Test fixture: starts the stand-in app and IM servers on 127.0.0.1 and points the app's website_config row (edition
 * test1, the one setting that names the servers), the statistics reporter's edupexpress.url and the short-link
 * service's shorturl.url properties at them.
 * Ports: -Dstandin.appPort / -Dstandin.imPort (18080 / 18090), so that two runs on one machine can use their own.
 */
package standin;

import android.content.ContentValues;

import com.winupon.andframe.bigapple.db.BasicDao2;

import standin.app.AppServer;
import standin.app.ChatPaths;
import standin.im.ImServer;

public final class Servers {
	public final AppServer app;
	public final ImServer im;

	private Servers(int appPort, int imPort) {
		app = new AppServer(appPort);
		im = new ImServer(imPort);
		app.useIm(im);
	}

	/** Call after the Application is created (inside a Robolectric test). */
	public static Servers start() {
		int appPort = Integer.getInteger("standin.appPort", 18080);
		int imPort = Integer.getInteger("standin.imPort", 18090);
		Servers servers = new Servers(appPort, imPort);
		ChatPaths.join(servers.app, servers.im);
		try {
			servers.app.start();
			servers.im.start();
		} catch (Exception e) {
			servers.stop();
			throw new AssertionError("stand-in servers did not start", e);
		}
		String base = "http://127.0.0.1:" + appPort;
		System.setProperty("edupexpress.url", base + "/statistic/log/userBehaviorBatch");
		System.setProperty("shorturl.url", base + "/short_url/shorten.json");
		ContentValues values = new ContentValues();
		values.put("etoh_url", base);
		values.put("passport_url", base + "/passport");
		values.put("office_url", base + "/office");
		values.put("weixin_server_url", "127.0.0.1:" + imPort);
		new BasicDao2().update("website_config", values, "region_id=?", new String[] { "test1" });
		return servers;
	}

	public void stop() {
		im.stop();
		app.stop();
	}
}
