/*
 * Covers the contacts features reached from the home grid. The teacher's address book shows the
 * classes, the parents and colleagues, and its search accepts a bracket as literal text. The paid
 * parent's address book shows the teachers. The invitation screen sends SMS to the whole class, or
 * to one parent with a shortened link that the test resolves over HTTP to check its redirect. The
 * student picker, started with a class id, lists that class.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import standin.app.ServicePaths;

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
		// A bracket, as in a class name, is searched as text.
		((TextView) book.findViewById(R.id.keyWord)).setText("一年级(");
		// Typing a bracket must not break the search; the idle lets the filter run before the next
		// key word.
		Screens.idle(300);
		((TextView) book.findViewById(R.id.keyWord)).setText("李");
		Screens.idle(300);
		// Searching 李 still finds the parent's row after the bracket search.
		assertTrue(Screens.describe(book), Screens.describe(book).contains("李军"));

		// The parent's address book is a paid module, so this parent is marked as paid first.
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
		// One-tap invitation sends to every listed parent; the class has one, hence the count of 1
		// below.
		Screens.click(invite, "一键邀请");
		Screens.idle(1000);
		assertEquals("邀请短信已发送1条", ShadowToast.getTextOfLatestToast());

		// Sharing the invitation through the share sheet.
		invite.findViewById(R.id.moreInviteButton).performClick();
		// The share sheet text is read off the screen, so it must be shown in the same window.
		assertTrue(Screens.describe(invite), Screens.describe(invite).contains("和教育全面升级啦"));
	}

	@Test
	public void teacherInvitesOneParentWithAShortLink() throws Exception {
		Users.tap(Screens.login("wangfang"), "人人分享");
		Activity invite = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		// 李军's row's 邀请: the link is shortened before the send dialog shows.
		ListView rows = (ListView) invite.findViewById(R.id.addressListView);
		// Only rows that currently have views are searched; this parent's row is on screen in this
		// list.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.nameText);
			// Rows without a name view are skipped.
			if (name != null && "李军".equals(name.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.inviteBtn).performClick();
			}
		}
		Screens.idle(1000);
		// The send dialog appears only after the link has been shortened, so the wait comes before
		// clicking 发送.
		assertTrue(Screens.describe(invite), Screens.click(invite, "发送"));
		Screens.idle(1000);
		assertEquals("邀请短信已发送1条", ShadowToast.getTextOfLatestToast());

		// The app server keeps each invitation SMS; this one is the only one sent in this test.
		JSONObject sms = ServicePaths.invites(servers.app).get(0);
		assertEquals("accp1000000000000000000000000000", sms.getString("toAccountId"));
		// The short link has to be the last thing in the text: a local address, a /s/ path and a
		// word code.
		Matcher link = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/s/\\w+$").matcher(sms.getString("content"));
		assertTrue(sms.getString("content"), link.find());
		HttpURLConnection get = (HttpURLConnection) new URL(link.group()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be checked directly.
		get.setInstanceFollowRedirects(false);
		assertEquals(302, get.getResponseCode());
		// The short link points at the invitation login with the teacher's and the parent's
		// account ids.
		assertTrue(get.getHeaderField("Location"), get.getHeaderField("Location").endsWith(
				"/inventLogin/addInventReation.htm?accountId=acct1000000000000000000000000000&toAccountId=accp1000000000000000000000000000"));
	}

	@Test
	public void studentSelectListsTheClass() {
		Screens.login("wangfang");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentSelectActivity.class)
				.putExtra("classId", "cls10000000000000000000000000000");
		// Built directly with the class id, since this test does not go through any screen that
		// starts it.
		Activity select = Robolectric.buildActivity(StudentSelectActivity.class, intent).setup().get();
		Screens.idle(1000);
		assertTrue(Screens.describe(select), Screens.describe(select).contains("李小明"));
	}
}
