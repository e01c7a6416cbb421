/*
 * Exercises the account pages against the test servers, each test starting from its own screen. It
 * covers the forgotten-password page reached from the login screen, the password and name pages
 * built directly after a login, switching account and school from the 我的 tab, and the teacher's
 * app list. Outcomes are checked both in the screen text through Screens.describe and in the
 * server's stored user record, read by account id; accp1000000000000000000000000000 is lijun's
 * record. typePasswords fills the three password fields of ModifyPswActivity.
 */
package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.user.ModifyPswActivity;
import net.quatenex.szxy.nx.android.activity.user.MyAppActivity;
import net.quatenex.szxy.nx.android.activity.user.NameChangeActivity;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** The account pages: forgotten password, change password and name, change account, change school and class. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountTest extends WithServers {

	@Test
	public void forgottenPasswordIsSentForTheSmsCode() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "密码登录");
		Screens.click(login, "忘记密码");
		Activity page = Screens.follow(Screens.WAIT_MS);
		((EditText) page.findViewById(R.id.phoneNumEditText)).setText("13895000002");
		Screens.click(page, "获取验证码");
		Screens.idle(2000);
		((EditText) page.findViewById(R.id.checkNumEditText)).setText("x" + servers.app.lastVerifyCode("13895000002"));
		page.findViewById(R.id.quHuiMMBtn).performClick();
		Screens.idle(2000);
		assertTrue(Screens.describe(page), Screens.describe(page).contains("验证码错误"));
		((EditText) page.findViewById(R.id.checkNumEditText)).setText(servers.app.lastVerifyCode("13895000002"));
		page.findViewById(R.id.quHuiMMBtn).performClick();
		Screens.idle(2000);
		assertTrue(Screens.describe(page), Screens.describe(page).contains("密码已通过短信发送到您的手机"));
	}

	@Test
	public void changedPasswordNeedsTheOldOneThenLogsOut() {
		Screens.login("lijun");
		Activity page = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		// 111111 is not lijun's current password, so saving must fail with 原密码错误, and that dialog
		// is dismissed with 确定 before the retry.
		typePasswords(page, "111111", "abc123");
		Screens.click(page, "保存");
		Screens.idle(2000);
		assertTrue(Screens.describe(page), Screens.describe(page).contains("原密码错误"));
		Screens.click(page, "确定");
		// 123456 is lijun's current password. After saving and confirming, the page must lead to
		// LoginActivity and the server must now store abc123.
		typePasswords(page, "123456", "abc123");
		Screens.click(page, "保存");
		Screens.idle(2000);
		Screens.click(page, "确定");
		assertEquals(LoginActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
		assertEquals("abc123", servers.app.user("accp1000000000000000000000000000").getString("password"));
	}

	@Test
	public void parentChangesName() {
		Screens.login("lijun");
		// The page receives the child's name 李小明 as the name extra. After 爸爸 is typed, the server
		// stores 李小明的爸爸: the child's name, 的 and the typed text joined.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameChangeActivity.class).putExtra("name", "李小明");
		Activity page = Robolectric.buildActivity(NameChangeActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.nameEdit)).setText("爸爸");
		page.findViewById(R.id.confimBtn).performClick();
		Screens.idle(2000);
		assertTrue(Screens.describe(page), Screens.describe(page).contains("修改成功"));
		assertEquals("李小明的爸爸", servers.app.user("accp1000000000000000000000000000").getString("name"));
	}

	@Test
	public void changeAccountLogsInTheOtherAccountOfThePhone() {
		Activity frame = Screens.login("wangfang");
		Screens.click(frame, "我的");
		// The phone of wangfang also carries the account wangfang2. Picking it and confirming
		// opens a new frame, and the saved last user must then be
		// acct2000000000000000000000000000.
		Screens.tap(frame, "切换账号");
		Activity page = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		Screens.tap(page, "wangfang2");
		Screens.click(page, "确定");
		frame = Screens.follow(Screens.WAIT_MS);
		assertEquals(FrameMainActivity.class, frame.getClass());
		assertEquals("acct2000000000000000000000000000", ApplicationConfigHelper.getLastLoginedUserInfo(frame).getAccountId());
	}

	@Test
	public void parentChangesSchoolThenClass() {
		Activity frame = Screens.login("lijun");
		Screens.click(frame, "我的");
		Screens.tap(frame, "换学校");
		Activity page = Screens.follow(Screens.WAIT_MS);
		((EditText) page.findViewById(R.id.schoolNameInput)).setText("第二");
		Screens.click(page, "查询");
		Screens.idle(1000);
		Screens.tap(page, "银川市第二小学");
		Screens.click(page, "确定");
		page = Screens.follow(Screens.WAIT_MS);
		System.out.println(Screens.describe(page));
		page.findViewById(R.id.gradeInput).performClick();
		Screens.pick(0);
		Screens.click(page, "提交");
		Screens.click(page, "确定");
		assertEquals(FrameMainActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
		// The server records the requested change on lijun's user as changeClassId, which must be
		// cls30000000000000000000000000000.
		assertEquals("cls30000000000000000000000000000", servers.app.user("accp1000000000000000000000000000").getString("changeClassId"));
	}

	@Test
	public void myAppsListsTheTeachersApps() {
		Screens.login("wangfang");
		Activity page = Robolectric.buildActivity(MyAppActivity.class).setup().get();
		// Waits for the app list to load from the server; both 和教育云课堂 and 趣味数学 must be listed for
		// wangfang.
		Screens.idle(2000);
		String screen = Screens.describe(page);
		assertTrue(screen, screen.contains("和教育云课堂") && screen.contains("趣味数学"));
	}

	/**
	 * Types the old password and puts the same new one into both new-password fields, so a
	 * mismatch between the two is never the reason the page refuses.
	 */
	private static void typePasswords(Activity page, String old, String nw) {
		((EditText) page.findViewById(R.id.oldPswEditText)).setText(old);
		((EditText) page.findViewById(R.id.newPsw1EditText)).setText(nw);
		((EditText) page.findViewById(R.id.newPsw2EditText)).setText(nw);
	}
}
