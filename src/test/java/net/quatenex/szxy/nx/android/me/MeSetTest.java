/*
 * Exercises the Me tab's settings screen and the standalone settings page. Each Me-tab test logs
 * the parent in, taps the settings row and asserts that MeSetActivity came up, then goes on into
 * feedback or edition info. The feedback test checks that an empty send is refused locally and a
 * filled one reaches the server. The edition test checks the version notes and that the upgrade
 * block stays hidden. The switch test builds SettingActivity directly and checks that the toggle
 * is written to the app's preferences.
 */
package net.quatenex.szxy.nx.android.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.meset.EditionActivity;
import net.quatenex.szxy.nx.android.activity.meset.FeedbackActivity;
import net.quatenex.szxy.nx.android.activity.meset.MeSetActivity;
import net.quatenex.szxy.nx.android.activity.meset.SettingActivity;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.model.PreferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** The settings page of the Me tab: feedback and the edition page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h1600dp")
public class MeSetTest extends WithServers {

	/**
	 * This is the shared entry for the Me-tab tests: a fresh login, the settings row tap and a
	 * class check, so a navigation failure shows up here and not in a later assertion.
	 */
	private Activity settings() {
		MeLogin.tapRow(MeLogin.meTab(MeLogin.PARENT), "设置");
		Activity set = Screens.follow(Screens.WAIT_MS);
		assertEquals(MeSetActivity.class, set.getClass());
		return set;
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackRefused() {
		MeLogin.tapRow(settings(), "意见反馈");
		Activity feedback = Screens.follow(Screens.WAIT_MS);
		assertEquals(FeedbackActivity.class, feedback.getClass());

		// Sending while the field is still empty must be stopped by a toast before any request is
		// made.
		Screens.click(feedback, "发送");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(servers.app.requests().contains("/system/addAdvice.htm"));

		((EditText) feedback.findViewById(R.id.adviceEditText)).setText("希望增加作业提醒");
		Screens.click(feedback, "发送");
		// Lets the add-advice request finish before the prompt panel and the request log are
		// checked.
		Screens.idle(1000);
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.promptText).getVisibility());
		assertTrue(servers.app.requests().contains("/system/addAdvice.htm"));
	}

	/** Edition test1 has no upgrade address (ApplicationConfigHelper.getUpGradeCheckUrl), so no upgrade is offered. */
	@Test
	public void editionShowsVersionAndNoUpgrade() {
		MeLogin.tapRow(settings(), "版本信息");
		Activity edition = Screens.follow(Screens.WAIT_MS);
		assertEquals(EditionActivity.class, edition.getClass());
		// The version notes load after the screen opens, so the screen is described only after
		// idling.
		Screens.idle(1000);
		String screen = Screens.describe(edition);
		// Passing the dump as the message shows the whole screen when the text is missing.
		assertTrue(screen, screen.contains("Android版V1.0主要更新"));
		assertEquals(View.GONE, edition.findViewById(R.id.updateLayOut).getVisibility());
	}

	/** The settings page of the login screen: a switch is kept in the app's preferences. */
	@Test
	public void settingSwitchIsKept() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = setting.getListView();
		// Finds the preference by its title rather than by a fixed index, so reordering the
		// preferences does not break the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("新消息振动".equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle()))) {
				// getChildAt counts laid-out children, so i matches the adapter position only
				// while the list is at its top, as it is right after setup.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		// The default of false passed here means the assertion also fails if the key was never
		// written.
		assertEquals(Boolean.TRUE, PreferenceModel.instance(setting).getSystemProperties("new_msg_shake", false, Types.BOOLEAN));
	}
}
