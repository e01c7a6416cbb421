/*
 * Shared login helper for the chat tests: logs in through Screens, asserts the IM connection is up
 * and waits a second before returning the main frame.
 */
package net.quatenex.szxy.nx.android.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import standin.Screens;

/** Logs in by password through the app's login screen; returns the main frame once its IM connection is up. */
final class ChatLogin {
	private ChatLogin() {
	}

	static Activity frameAs(String username) {
		Activity frame = Screens.login(username);
		assertTrue("IM login", Screens.imLoggedIn());
		Screens.idle(1000);
		return frame;
	}
}
