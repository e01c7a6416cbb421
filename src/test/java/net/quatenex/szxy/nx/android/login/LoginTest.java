/*
 * Exercises the login screen against the test servers: password login, SMS-code login and the
 * WeChat paths, each from a freshly built LoginActivity or through Screens.typePassword. Success
 * is judged by the activity Screens.follow returns and by the last logged-in user saved by
 * ApplicationConfigHelper. Failure is judged by the screen text and by which requests the server
 * logged. 13895000002 is the phone of the account named 李军, and 13895000001 is shared by two
 * accounts.
 */
package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.login.VerifyPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Screens;
import standin.WithServers;

/** Login by password, by SMS code and by WeChat, through the login screen's fields and buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginTest extends WithServers {

	@Test
	public void passwordLoginWithTwoAccountsOnThePhoneOffersAChoice() {
		Activity login = Screens.typePassword("13895000001", "123456");
		Screens.click(login, "登录");
		Screens.idle(2000);
		// Two accounts on 13895000001 make the app offer a choice, shown as an AlertDialog list
		// with one row per account.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, choice.getListView().getAdapter().getCount());
		// Row 1, the second account, is tapped. The saved user must then be
		// acct2000000000000000000000000000, and the login must have been reported through
		// logLogin.htm.
		choice.getListView().performItemClick(null, 1, 1);
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		assertEquals("acct2000000000000000000000000000", ApplicationConfigHelper.getLastLoginedUserInfo(frame).getAccountId());
		assertTrue(servers.app.requests().toString(), servers.app.requests().contains("/api/logLogin.htm"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity login = Screens.typePassword("wangfang", "654321");
		Screens.click(login, "登录");
		Screens.idle(2000);
		String screen = Screens.describe(login);
		assertTrue(screen, screen.contains("用户名或密码错误"));
		// A refused password must stop the flow before the user's details are requested, so
		// getLoginUserInfo.htm must be absent from the request log.
		assertFalse(servers.app.requests().contains("/api/getLoginUserInfo.htm"));
	}

	@Test
	public void smsCodeLoginReachesMainFrame() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.textUsername)).setText("13895000002");
		Screens.click(login, "获取验证码");
		Screens.idle(2000);
		// The code is taken from what the server recorded for the phone, so the test never needs
		// the SMS itself.
		String code = servers.app.lastVerifyCode("13895000002");
		((EditText) login.findViewById(R.id.yzmInput)).setText(code);
		Screens.click(login, "登录");
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		assertEquals("李军", ApplicationConfigHelper.getLastLoginedUserInfo(frame).getName());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.textUsername)).setText("13895000002");
		Screens.click(login, "获取验证码");
		Screens.idle(2000);
		((EditText) login.findViewById(R.id.yzmInput)).setText("000000".equals(servers.app.lastVerifyCode("13895000002")) ? "111111" : "000000");
		Screens.click(login, "登录");
		Screens.idle(2000);
		String screen = Screens.describe(login);
		assertTrue(screen, screen.contains("验证码错误"));
	}

	@Test
	public void weixinLoginWithoutWeixinAppStaysOnLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Without the WeChat app the click must send nothing. The request count taken before the
		// click is compared with the count after a one-second idle, and the login screen must stay
		// open.
		int asked = servers.app.requests().size();
		login.findViewById(R.id.weixinLogin).performClick();
		Screens.idle(1000);
		assertEquals(asked, servers.app.requests().size());
		assertFalse(login.isFinishing());
	}

	@Test
	public void weixinPhoneVerificationLogsInThePhonesAccount() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class).putExtra("type", 4)
				.putExtra("wxOpenId", "wx-open-1").putExtra("wxName", "李军");
		Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
		((EditText) verify.findViewById(R.id.mobilePhoneInput)).setText("13895000002");
		verify.findViewById(R.id.btnGetYzm).performClick();
		Screens.idle(2000);
		((EditText) verify.findViewById(R.id.yzmInput)).setText(servers.app.lastVerifyCode("13895000002"));
		verify.findViewById(R.id.btnNext).performClick();
		Activity frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		// Verifying lijun's phone binds the WeChat id: the frame opens, and the server's record
		// for accp1000000000000000000000000000 must now carry wx-open-1 as wxOpenId.
		assertEquals("wx-open-1", servers.app.user("accp1000000000000000000000000000").getString("wxOpenId"));
	}
}
