/*
 * Helpers the circle tests share for driving the app's screens through Screens. login grants
 * storage and phone-state permissions before logging a user in. open taps a home-grid module and
 * follows the activity it starts, and post goes through the circle's add button and the text edit
 * screen. waitFor polls a screen's description until some text appears or Screens.WAIT_MS passes.
 */
package net.quatenex.szxy.nx.android.circle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;

import org.robolectric.RuntimeEnvironment;

import standin.Screens;

/** Logs a seeded user in with the permissions the circle's screens ask for; posts to the circle; opens a module. */
final class Circle {
	private Circle() {
	}

	static Activity login(String username) {
		// Granted before the login, so none of the screens reached afterwards are held up by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		return Screens.login(username);
	}

	/** From the main frame: the circle module, then a text post through the edit screen; returns the circle again. */
	static Activity post(Activity frame, String words) {
		Activity circle = open(frame, "圈子");
		circle.findViewById(R.id.rightBtn).performClick();
		// Gives the menu that rightBtn opens time to appear before its "文字语音" item is clicked.
		Screens.idle(300);
		Screens.click(circle, "文字语音");
		Activity edit = Screens.follow(Screens.WAIT_MS);
		((EditText) edit.findViewById(R.id.shareContentText)).setText(words);
		edit.findViewById(R.id.rightBtn).performClick();
		Activity back = Screens.follow(Screens.WAIT_MS);
		// The screen followed after sending may not list the new post yet, so it is polled for the
		// post's words.
		return waitFor(back, words);
	}

	/** Waits (a bounded time) until the screen shows text; returns the screen. */
	static Activity waitFor(Activity screen, String text) {
		// Ends at the text or at the deadline without failing; if the text never shows, the screen
		// is returned after WAIT_MS and the caller's own assertion reports it.
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; !Screens.describe(screen).contains(text)
				&& System.currentTimeMillis() < end;) {
			Screens.idle(200);
		}
		return screen;
	}

	/** Taps a module of the home grid and returns the screen it opens. */
	static Activity open(Activity frame, String module) {
		Screens.tapItem(frame, module);
		return Screens.follow(Screens.WAIT_MS);
	}
}
