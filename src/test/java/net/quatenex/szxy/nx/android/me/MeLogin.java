/*
 * Puts the app into the logged-in state for a seeded account and lands on the Me tab, and also
 * lets tests tap a row found by its text. meTab clears the memory caches and runs the app's own
 * after-login step from a bare activity. It then follows the activity that step starts and clears
 * the consent prompt before switching tab. tapRow climbs from each view showing the text until it
 * finds a view that can be clicked.
 */
package net.quatenex.szxy.nx.android.me;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.robolectric.Robolectric;

import standin.Screens;

/** Logs a seeded account in as the app does after login (LoginHelper.doLoginAfter with the server's user info) and opens the Me tab. */
final class MeLogin {
	/**
	 * Seeded account ids known to the test servers; the tests use the teacher one for the
	 * head-icon upload and the parent one elsewhere.
	 */
	static final String TEACHER = "acct1000000000000000000000000000";
	static final String PARENT = "accp1000000000000000000000000000";

	private MeLogin() {
	}

	static FrameMainActivity meTab(String accountId) {
		// A new process: the app's memory caches start empty.
		CacheUtils.clearAll();
		// A plain built activity serves only as the context handed to the login helper.
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		LoginedUser user = new LoginedUser();
		user.setAccountId(accountId);
		// Only the account id is filled in before the app's own after-login step runs.
		LoginHelper.instance(start).doLoginAfter(user, true);
		// follow waits for the next started activity, which must be the main frame or this cast
		// fails.
		FrameMainActivity frame = (FrameMainActivity) Screens.follow(Screens.WAIT_MS);
		// The 同意并继续 prompt is dismissed before the 我的 tab is tapped.
		Screens.click(frame, "同意并继续");
		Screens.click(frame, "我的");
		return frame;
	}

	/** Taps the row that shows text: the nearest view around it that has a click listener. */
	static void tapRow(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// Climbs from the matched view toward the root and stops once a parent is no longer a
			// View.
			for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
				View button = row.findViewById(R.id.itemButton);
				// A view counts as the row if it has its own click listener or holds an itemButton
				// child that does; when both do, the row itself is clicked.
				if (row.hasOnClickListeners() || button != null && button.hasOnClickListeners()) {
					(row.hasOnClickListeners() ? row : button).performClick();
					// Gives the screen or dialog that the tap starts a moment to appear before the
					// caller continues.
					Screens.idle(300);
					return;
				}
			}
		}
		// The message includes a dump of the screen, so a changed label is easy to spot.
		throw new AssertionError("no row " + text + " in\n" + Screens.describe(activity));
	}
}
