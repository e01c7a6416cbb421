/*
 * Covers app screens against the running servers: the usage query reached through the order
 * lookup, the change of paying phone by SMS code, and two column lists. Tests change the server's
 * user record through servers.app.user before logging in, and read back what the server recorded,
 * such as the last code sent to a number and the stored phone.
 */
package net.quatenex.szxy.nx.android.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.apps.QzPaperListActivity;
import net.quatenex.szxy.nx.android.activity.apps.ServiceQueryActivity;
import net.quatenex.szxy.nx.android.activity.apps.XwfdListActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.nx.android.activity.pay.ChangePayPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Usage query of the order lookup, change of the paying phone, and the column lists (parent paper, out-of-school tutoring). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreAppsTest extends WithServers {
	/**
	 * Account id of the user the tests log in as, the key of that user's record on the server.
	 */
	private static final String LIJUN = "accp1000000000000000000000000000";

	@Test
	public void usageQueryShowsTheMonthsFamilyCallMinutes() {
		// orderState 1 marks the user as paid, so the order lookup opens its search screen instead
		// of the order prompt.
		servers.app.user(LIJUN).put("orderState", 1);
		Activity frame = Screens.login("lijun");
		Screens.tap(frame, "订购查询");
		Activity search = Screens.follow(Screens.WAIT_MS);
		assertEquals(SearchOrderActivity.class, search.getClass());
		search.findViewById(R.id.serviceQueryBtn).performClick();
		Activity query = Screens.follow(Screens.WAIT_MS);
		assertEquals(ServiceQueryActivity.class, query.getClass());
		query.findViewById(R.id.yearInput).performClick();
		Screens.pick(1);
		query.findViewById(R.id.monthInput).performClick();
		// The month index comes from Calendar, which counts from zero: in May it is 4.
		Screens.pick(Calendar.getInstance().get(Calendar.MONTH));
		query.findViewById(R.id.queryBtn).performClick();
		Screens.idle(1000);
		String screen = Screens.describe(query);
		assertTrue(screen, screen.contains("亲情通话分钟数共100分钟，已使用亲情通话20分钟"));
	}

	@Test
	public void payPhoneChangesOnlyWithTheCodeSentToTheNewNumber() {
		Screens.login("lijun");
		// The current paying phone comes in as the phone extra, as the calling screen passes it;
		// the new number typed next differs from it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePayPhoneActivity.class).putExtra("phone", "13895000002");
		Activity change = Robolectric.buildActivity(ChangePayPhoneActivity.class, intent).setup().get();
		((EditText) change.findViewById(R.id.mobilePhoneInput)).setText("13895000009");
		change.findViewById(R.id.btnGetYzm).performClick();
		Screens.idle(1000);
		((EditText) change.findViewById(R.id.yzmInput)).setText("000000".equals(servers.app.lastVerifyCode("13895000009")) ? "111111" : "000000");
		change.findViewById(R.id.btnConfirm).performClick();
		Screens.idle(1000);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.yzmInput)).setText(servers.app.lastVerifyCode("13895000009"));
		change.findViewById(R.id.btnConfirm).performClick();
		Screens.idle(1000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change finishes the screen, hands the new number back in the payPhone
		// result extra, and the server stores it as the user's phone.
		assertTrue(change.isFinishing());
		assertEquals("13895000009", Shadows.shadowOf(change).getResultIntent().getStringExtra("payPhone"));
		assertEquals("13895000009", servers.app.user(LIJUN).getString("phone"));
	}

	@Test
	public void parentPaperListShowsItsIssuesUnderThePapersName() {
		Screens.login("lijun");
		Activity paper = Robolectric.buildActivity(QzPaperListActivity.class).setup().get();
		Screens.idle(1000);
		String screen = Screens.describe(paper);
		assertTrue(screen, screen.contains("宁夏亲子手机报") && screen.contains("亲子手机报第12期"));
	}

	@Test
	public void tutoringListShowsNewestFirst() {
		Screens.login("lijun");
		Activity tutoring = Robolectric.buildActivity(XwfdListActivity.class).setup().get();
		Screens.idle(1000);
		String screen = Screens.describe(tutoring);
		// Newest first is checked by position in the described screen text: the first course must
		// appear, and before the second.
		assertTrue(screen, screen.indexOf("青少年编程营") >= 0 && screen.indexOf("青少年编程营") < screen.indexOf("少儿书法班"));
	}
}
