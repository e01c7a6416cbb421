package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;

import org.robolectric.Robolectric;

import standin.Screens;

/** Test steps of this package: log in through the app's login screen, and tap a list or grid cell by its text. */
final class AppsLogin {
	private AppsLogin() {
	}

	/** Logs in by password against the stand-in server and accepts the first-start notice; returns the main frame. */
	static Activity as(String username) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "密码登录");
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		Screens.click(frame, "同意并继续");
		return frame;
	}

	/** Taps the cell that shows the text (its nearest clickable ancestor, or its list item); false if none. */
	static boolean tapCell(Activity activity, String text) {
		for (View view = find(activity.getWindow().getDecorView(), text); view != null;
				view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				view.performClick();
			} else if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				continue;
			}
			Screens.idle(300);
			return true;
		}
		return false;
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
}
