package net.quatenex.szxy.nx.android.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;

import org.robolectric.Robolectric;

import standin.Screens;

/** Logs in as a user would: the login screen's password tab, its fields and its button. */
final class Logins {
	private Logins() {
	}

	/** The login screen with the password tab chosen and the fields typed, before 登录 is clicked. */
	static Activity typePassword(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "密码登录");
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		return login;
	}

	/**
	 * Taps the row holding the text: the nearest view up from the text that has a click listener. A list row not laid
	 * out on the small test screen is made by the list's adapter, as scrolling to it would.
	 */
	static void tapRow(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			view = rowOfList(activity.getWindow().getDecorView(), text);
		}
		while (view != null && !view.hasOnClickListeners()) {
			if (view.getParent() instanceof AdapterView && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				Screens.idle(300);
				return;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no row " + text + " in\n" + Screens.describe(activity));
		}
		view.performClick();
		Screens.idle(300);
	}

	private static View rowOfList(View view, String text) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				View found = find(row, text);
				if (found != null) {
					return found;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowOfList(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in by password and returns the main frame the app opens. */
	static Activity byPassword(String username, String password) {
		Activity login = typePassword(username, password);
		Screens.click(login, "登录");
		return Screens.follow(Screens.WAIT_MS);
	}
}
