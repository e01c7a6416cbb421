package net.quatenex.szxy.nx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.socket.MsgClient;

import org.robolectric.Robolectric;

import standin.Screens;

/** Logs in by password through the app's login screen; returns the main frame once its IM connection is up. */
final class ChatLogin {
	private ChatLogin() {
	}

	static Activity frameAs(String username) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((RadioButton) login.findViewById(R.id.loginTabBtn1)).setChecked(true);
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		for (long end = System.currentTimeMillis() + Screens.WAIT_MS; !MsgClient.getInstance().isLogined()
				&& System.currentTimeMillis() < end;) {
			Screens.idle(100);
		}
		assertTrue("IM login", MsgClient.getInstance().isLogined());
		Screens.idle(1000);
		return frame;
	}
}
