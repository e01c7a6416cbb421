/*
 * Test driver for the app under Robolectric: prints a screen (activity, its visible texts, shown dialogs, last toast)
 * and follows the activities the app starts, waiting a bounded time while the app's own threads run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public final class Screens {
	public static final long WAIT_MS = 15000;

	private Screens() {
	}

	/** The activity's class, then each visible text in its view tree and in every dialog on show. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), "  ", out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("  [dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
				texts(dialog.getWindow().getDecorView(), "    ", out);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("  [last toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = String.valueOf(((TextView) view).getText()).trim().replace('\n', ' ');
			if (!text.isEmpty()) {
				out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), indent, out);
			}
		}
	}

	/** Lets the main looper and its clock run for about ms (real time passes too, for the app's threads). */
	public static void idle(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most timeoutMs) until the app starts one of its own activities, and returns that intent. */
	public static Intent nextStarted(long timeoutMs) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end;) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg)) {
				return intent;
			}
			if (intent != null) {
				System.out.println("  [not followed] " + intent);
			}
			idle(100);
		}
		throw new AssertionError("no activity started within " + timeoutMs + " ms");
	}

	/** Waits for the next activity the app starts, creates it as Android would (create, start, resume), lets it load. */
	public static Activity follow(long timeoutMs) {
		Intent intent = nextStarted(timeoutMs);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(500);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError("started activity not found: " + intent, e);
		}
	}

	/** Clicks the visible view (activity or dialog on show) whose text is text; false if none. */
	public static boolean click(Activity activity, String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && click(dialog.getWindow().getDecorView(), text)) {
				return true;
			}
		}
		return click(activity.getWindow().getDecorView(), text);
	}

	private static boolean click(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			view.performClick();
			idle(300);
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (click(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
