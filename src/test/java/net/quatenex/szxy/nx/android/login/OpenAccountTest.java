package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.ActivateUserActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.QueryBySchoolActivity;
import net.quatenex.szxy.nx.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.Servers;

/** Opening a new user and activating one from the login screen, each phone checked by an SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenAccountTest {
	private static final String PHONE = "13895000009";
	private Servers servers;

	@Before
	public void startServers() {
		servers = Servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
		// The app's memory cache outlives a test in this JVM; a process end would clear it.
		CacheUtils.clearAll();
	}

	@Test
	public void newUserPhoneIsCheckedByCode() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "开通账号");
		Activity guide = Screens.follow(Screens.WAIT_MS);
		assertEquals(OpenNewUserActivity.class, guide.getClass());
		guide.findViewById(R.id.openUserBtn).performClick();
		Activity first = Screens.follow(Screens.WAIT_MS);
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText(PHONE);
		Screens.click(first, "获取验证码");
		Screens.idle(2000);
		String code = servers.app.lastVerifyCode(PHONE);
		((EditText) first.findViewById(R.id.yzmInput)).setText("x" + code);
		Screens.click(first, "下一步");
		Screens.idle(2000);
		assertTrue(Screens.describe(first), Screens.describe(first).contains("验证码错误"));
		((EditText) first.findViewById(R.id.yzmInput)).setText(code);
		Screens.click(first, "下一步");
		Activity second = Screens.follow(Screens.WAIT_MS);
		assertEquals(OpenUserSecondActivity.class, second.getClass());
		assertEquals(PHONE, second.getIntent().getStringExtra("mobile.phone.number"));
	}

	@Test
	public void parentActivatesForAClass() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "激活账号");
		Activity first = Screens.follow(Screens.WAIT_MS);
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText("13895000002");
		Screens.click(first, "获取验证码");
		Screens.idle(2000);
		((EditText) first.findViewById(R.id.yzmInput)).setText(servers.app.lastVerifyCode("13895000002"));
		Screens.click(first, "下一步");
		Activity activate = Screens.follow(Screens.WAIT_MS);
		assertEquals(ActivateUserActivity.class, activate.getClass());

		activate.findViewById(R.id.schoolBtn).performClick();
		Activity query = Screens.follow(Screens.WAIT_MS);
		((EditText) query.findViewById(R.id.schoolNameInput)).setText("实验");
		Screens.click(query, "查询");
		Screens.idle(1000);
		Logins.tapRow(query, "银川市实验小学");
		shadowOf(activate).receiveResult(new Intent(activate, QueryBySchoolActivity.class), Activity.RESULT_OK,
				shadowOf(query).getResultIntent());
		pickFirst(activate, R.id.gradeText);
		pickFirst(activate, R.id.classText);
		pickFirst(activate, R.id.relationText);
		((EditText) activate.findViewById(R.id.studentNameInput)).setText("李小明");
		activate.findViewById(R.id.confirmBtn).performClick();
		Screens.idle(2000);
		String screen = Screens.describe(activate);
		assertTrue(screen, screen.contains("激活申请已提交"));
	}

	/** Opens the picker behind the view and picks its first entry. */
	private static void pickFirst(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		Screens.idle(1000);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		Screens.idle(300);
	}
}
