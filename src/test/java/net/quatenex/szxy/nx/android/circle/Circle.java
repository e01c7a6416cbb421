package net.quatenex.szxy.nx.android.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Screens;

/** Logs a seeded user in through the login screen, as a user would, and returns the main frame. */
final class Circle {
	private Circle() {
	}

	static Activity login(String username) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "密码登录");
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText("123456");
		Screens.click(login, "登录");
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		Screens.click(frame, "同意并继续");
		return frame;
	}

	/** From the main frame: the circle module, then a text post through the edit screen; returns the circle again. */
	static Activity post(Activity frame, String words) {
		Activity circle = open(frame, "圈子");
		circle.findViewById(R.id.rightBtn).performClick();
		Screens.idle(300);
		Screens.click(circle, "文字语音");
		Activity edit = Screens.follow(Screens.WAIT_MS);
		((EditText) edit.findViewById(R.id.shareContentText)).setText(words);
		edit.findViewById(R.id.rightBtn).performClick();
		Activity back = Screens.follow(Screens.WAIT_MS);
		return waitFor(back, words);
	}

	/** Waits (a bounded time) until the screen shows text; returns the screen. */
	static Activity waitFor(Activity screen, String text) {
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; !Screens.describe(screen).contains(text)
				&& System.currentTimeMillis() < end;) {
			Screens.idle(200);
		}
		return screen;
	}

	/** Taps a module of the home grid and returns the screen it opens. */
	static Activity open(Activity frame, String module) {
		module(frame, module);
		return Screens.follow(Screens.WAIT_MS);
	}

	/** Taps the module of the home grid whose label is text, as a user would. */
	static void module(Activity frame, String text) {
		assertTrue(text, tap(frame.getWindow().getDecorView(), text));
		Screens.idle(300);
	}

	private static boolean tap(View view, String text) {
		if (view instanceof AbsListView) {
			AbsListView grid = (AbsListView) view;
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (has(grid.getChildAt(i), text)) {
					return grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean has(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (has(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
