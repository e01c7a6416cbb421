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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.socket.MsgClient;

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

	/** The login screen with the password tab chosen and the user name and password typed, before 登录 is tapped. */
	public static Activity typePassword(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, "密码登录");
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		return login;
	}

	/**
	 * Logs a seeded user in as a user would: the login screen's password tab, the user name and password 123456, the
	 * login button; accepts the first-start notice of the main frame it opens and returns that frame.
	 */
	public static Activity login(String username) {
		typePassword(username, "123456").findViewById(R.id.btnLogin).performClick();
		Activity frame = follow(WAIT_MS);
		if (!(frame instanceof FrameMainActivity)) {
			throw new AssertionError("login as " + username + " gave\n" + describe(frame));
		}
		click(frame, "同意并继续");
		return frame;
	}

	/** Taps the entry at position of the drop-down list (R.id.listView) the app showed last in a popup window. */
	public static void pick(int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null) {
			throw new AssertionError("no popup shown");
		}
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		list.performItemClick(list.getChildCount() > position ? list.getChildAt(position) : null, position, position);
		idle(300);
	}

	/** Waits (at most WAIT_MS) until the app's IM client has logged in to the IM server; whether it has. */
	public static boolean imLoggedIn() {
		for (long end = System.currentTimeMillis() + WAIT_MS; !MsgClient.getInstance().isLogined()
				&& System.currentTimeMillis() < end;) {
			idle(100);
		}
		return MsgClient.getInstance().isLogined();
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

	private static boolean click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			return false;
		}
		view.performClick();
		idle(300);
		return true;
	}

	/** The first visible text view whose text, trimmed, is text; null if none. */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the row showing text: the nearest view up from the text that has a click listener, or the item of the list
	 * it is in. A list row not laid out on the small test screen is made by the list's adapter, as scrolling to it would.
	 */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			view = rowOfList(activity.getWindow().getDecorView(), text);
		}
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				idle(300);
				return;
			}
			if (view.getParent() instanceof AdapterView && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				idle(300);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + describe(activity));
	}

	private static View rowOfList(View view, String text) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View found = find(list.getAdapter().getView(i, null, list), text);
				if (found != null) {
					return found;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = rowOfList(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps the laid-out item of a grid or list that shows text as a finger does (the list's item click, not the text's).
	 * The screens started before the tap are dropped first, so that the next one started is the tap's.
	 */
	public static void tapItem(Activity activity, String text) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// dropped
		}
		if (!tapItem(activity.getWindow().getDecorView(), text)) {
			throw new AssertionError("no item " + text + " in\n" + describe(activity));
		}
		idle(500);
	}

	private static boolean tapItem(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> items = (AdapterView<?>) view;
			for (int i = 0; i < items.getChildCount(); i++) {
				if (find(items.getChildAt(i), text) != null) {
					int position = items.getFirstVisiblePosition() + i;
					return items.performItemClick(items.getChildAt(i), position, items.getItemIdAtPosition(position));
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapItem(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
