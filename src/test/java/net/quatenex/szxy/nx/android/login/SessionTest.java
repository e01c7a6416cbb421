/*
 * Covers what happens to a session after login, using the test servers and the IM socket. Leaving
 * the main frame reports the logout. A second login of the same account over the IM socket forces
 * the frame back to LoginActivity. A frame started later rechecks the saved user against the
 * server. Server-side records are changed directly through servers.app.user to provoke each
 * start-up refusal, and startFrameAndConfirm builds the frame, waits for its check and returns the
 * class of the screen it starts.
 */
package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;

import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.weixinserver.message.common.MessageCodec;
import net.quatenex.weixinserver.message.LoginMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** After login: logout, kicked out by a login elsewhere, and the main frame's check of the saved user on start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SessionTest extends WithServers {
	/**
	 * wangfang's account id, used both for the IM login message and for the user-record changes.
	 */
	private static final String WANGFANG = "acct1000000000000000000000000000";

	@Test
	public void logoutClosesTheLoginRecord() {
		Activity frame = Screens.login("wangfang");
		((FrameMainActivity) frame).onBackPress();
		((FrameMainActivity) frame).onBackPress();
		Screens.idle(2000);
		assertTrue(servers.app.requests().toString(), servers.app.requests().contains("/api/updateLoginLog.htm")
				&& servers.app.requests().contains("/passport/api/clientExit.htm"));
		assertTrue(frame.isFinishing());
	}

	@Test
	public void loginElsewhereKicksOutToLogin() throws Exception {
		Activity frame = Screens.login("wangfang");
		Screens.idle(2000);
		// The IM port comes from the standin.imPort system property, or 18090 if it is unset. A
		// second LoginMessage for the same account from other-device, with the MD5 of the account
		// id as its last argument, is what forces the first session off.
		try (Socket other = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.imPort", 18090))) {
			MessageCodec.write(other.getOutputStream(), MessageCodec.newId(),
					new LoginMessage(WANGFANG, "other-device", 0, SecurityUtils.encodeByMD5(WANGFANG)));
			// Reading one reply waits for the server to answer the other login, so the idle that
			// follows starts only after that login was handled.
			MessageCodec.read(new DataInputStream(other.getInputStream()));
			Screens.idle(2000);
			String screen = Screens.describe(frame);
			assertTrue(screen, screen.contains("您已被迫下线"));
			Screens.click(frame, "确定");
			assertEquals(LoginActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
			assertTrue(servers.app.requests().contains("/api/updateLoginLog.htm"));
		}
	}

	@Test
	public void changedPasswordOrLockedUserIsSentToLoginOnStart() {
		Screens.login("wangfang");
		// Changing the stored password behind the app makes the saved login stale, so a fresh
		// frame must show 您的密码已修改，请重新登录 and lead to login.
		servers.app.user(WANGFANG).put("password", "654321");
		assertEquals(LoginActivity.class.getName(), startFrameAndConfirm("您的密码已修改，请重新登录"));

		// Logging in again requires the new password 654321; after that, state 0 on the record
		// must produce the 暂被锁定 refusal.
		Screens.click(Screens.typePassword("wangfang", "654321"), "登录");
		Screens.follow(Screens.WAIT_MS);
		servers.app.user(WANGFANG).put("state", 0);
		assertEquals(LoginActivity.class.getName(), startFrameAndConfirm("暂被锁定"));
	}

	/** Starts the main frame as the launcher would, waits for its check, confirms its message; the screen it opens. */
	private static String startFrameAndConfirm(String message) {
		Activity frame = Robolectric.buildActivity(FrameMainActivity.class).setup().get();
		Screens.idle(2000);
		String screen = Screens.describe(frame);
		assertTrue(screen, screen.contains(message));
		Screens.click(frame, "确定");
		// Only the class name of the next started intent is returned, so callers compare it with
		// LoginActivity's name.
		return Screens.nextStarted(Screens.WAIT_MS).getComponent().getClassName();
	}
}
