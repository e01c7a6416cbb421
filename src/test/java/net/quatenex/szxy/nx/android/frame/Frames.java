package net.quatenex.szxy.nx.android.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Screens;

/** Logs in by password through the app's login screen into the main frame; taps a module of the home grid. */
final class Frames {
	private Frames() {
	}

	static Activity loggedInAs(String username) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((RadioButton) login.findViewById(R.id.loginTabBtn1)).setChecked(true);
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		Screens.click(frame, "同意并继续");
		Screens.idle(500);
		return frame;
	}

	/** Taps the module cell named text, as a finger on the grid would (the grid's item click). */
	static void tapModule(Activity frame, String text) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop the screens started before the tap
		}
		assertTrue("no module " + text, tap(frame.getWindow().getDecorView(), text));
		Screens.idle(500);
	}

	private static boolean tap(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) view;
			for (int i = 0; i < grid.getChildCount(); i++) {
				TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.jxhdItemText);
				if (name != null && text.equals(name.getText().toString())) {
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
}
