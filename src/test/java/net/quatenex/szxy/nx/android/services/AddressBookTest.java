package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.activity.contact.InvitedUserActivity;
import net.quatenex.szxy.nx.android.activity.contact.StudentSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Contacts from the home grid: the address book (teacher's classes and colleagues, parent's teachers), invitations by SMS and by the share sheet, the student picker. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddressBookTest extends WithServers {

	@Test
	public void teacherSeesClassParentsAndParentSeesTeachers() {
		Users.tap(Screens.login("wangfang"), "通讯录");
		Activity book = Screens.follow(Screens.WAIT_MS);
		assertEquals(AddressBookActivity.class, book.getClass());
		Screens.idle(1000);
		String screen = Screens.describe(book);
		assertTrue(screen, screen.contains("一年级(1)班") && screen.contains("李军") && screen.contains("同事"));

		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		Users.tap(Screens.login("lijun"), "通讯录");
		Activity parentBook = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		screen = Screens.describe(parentBook);
		assertTrue(screen, screen.contains("任课教师") && screen.contains("王芳"));
	}

	@Test
	public void teacherInvitesTheClassBySms() {
		Users.tap(Screens.login("wangfang"), "人人分享");
		Activity invite = Screens.follow(Screens.WAIT_MS);
		assertEquals(InvitedUserActivity.class, invite.getClass());
		Screens.idle(1000);
		assertTrue(Screens.describe(invite), Screens.describe(invite).contains("李军"));
		Screens.click(invite, "一键邀请");
		Screens.idle(1000);
		assertEquals("邀请短信已发送1条", ShadowToast.getTextOfLatestToast());

		// Sharing the invitation through the share sheet.
		invite.findViewById(R.id.moreInviteButton).performClick();
		assertTrue(Screens.describe(invite), Screens.describe(invite).contains("和教育全面升级啦"));
	}

	@Test
	public void studentSelectListsTheClass() {
		Screens.login("wangfang");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentSelectActivity.class)
				.putExtra("classId", "cls10000000000000000000000000000");
		Activity select = Robolectric.buildActivity(StudentSelectActivity.class, intent).setup().get();
		Screens.idle(1000);
		assertTrue(Screens.describe(select), Screens.describe(select).contains("李小明"));
	}
}
