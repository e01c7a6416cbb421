/*
 * Drives the e-mail edit screen straight from an intent, after MeLogin has logged a parent in, and
 * presses the save button twice on the same field. A malformed address must show the refusal
 * toast, and no profile request may reach the server. A well-formed address must show the prompt
 * panel and end up in the server's stored record for that parent.
 */
package net.quatenex.szxy.nx.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.meset.EmailActivity;
import net.quatenex.szxy.nx.android.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** The e-mail page (by its manifest entry; no screen starts it): an invalid address is refused, a valid one saved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1600dp")
public class EmailTest extends WithServers {

	@Test
	public void invalidEmailRefusedValidSaved() {
		// The login has to come first so that the save request is made as the parent account whose
		// server record is read back at the end.
		MeLogin.meTab(MeLogin.PARENT);
		Account account = new Account();
		account.setSex(1);
		// Both extras use EmailActivity's own key constants, so this intent stays in step if those
		// keys change.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
				.putExtra(EmailActivity.ACCOUNTSTR, account).putExtra(EmailActivity.EMAIL, "未知");
		Activity email = Robolectric.buildActivity(EmailActivity.class, intent).setup().get();
		EditText field = (EditText) email.findViewById(R.id.acTextView);

		// An address with no part after the host dot is expected to be refused before any request
		// is sent.
		field.setText("lijun@qq");
		Screens.click(email, "保存");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		// Checking the request log proves that the refused save never reached the network, not
		// only that a toast appeared.
		assertFalse(servers.app.requests().contains("/android/modifyProfileV3.htm"));

		field.setText("lijun@qq.com");
		Screens.click(email, "保存");
		// The save runs in the background, so idling lets the response arrive before the prompt
		// and the server record are checked.
		Screens.idle(1000);
		assertEquals(View.VISIBLE, email.findViewById(R.id.promptText).getVisibility());
		assertEquals("lijun@qq.com", servers.app.user(MeLogin.PARENT).getString("email"));
	}
}
