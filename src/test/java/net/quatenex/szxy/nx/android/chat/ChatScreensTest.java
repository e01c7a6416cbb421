/*
 * Logs in as the teacher account before each test and checks the chat screens reached from the
 * main frame or started directly. Rows are found by their shown name through row. Some tests reuse
 * ChatTest's helpers and ids, and the @ picker test adds an ImPeer logged in as the parent to see
 * what is sent. Teardown closes the app's shared IM client before the servers stop.
 */
package net.quatenex.szxy.nx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.activity.chat.ClassChatMsgActivity;
import net.quatenex.szxy.nx.android.activity.chat.GroupAtSelectActivity;
import net.quatenex.szxy.nx.android.activity.clazz.SystemGroupListActivity;
import net.quatenex.szxy.nx.android.activity.user.UserDetailActivity;
import net.quatenex.szxy.nx.android.activity.user.UserListActivity;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Screens;
import standin.Servers;

/** The chat screens of the teacher 王芳: class groups, the share-to-group list, the @ picker, members and a member's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatScreensTest {
	/**
	 * Id of the second class group, expected as the chat target opened from the system group list.
	 */
	private static final String CLASS2 = "cls20000000000000000000000000000";

	private Servers servers;
	private Activity frame;

	@Before
	public void start() {
		servers = Servers.start();
		frame = ChatLogin.frameAs("wangfang");
	}

	@After
	public void stop() {
		MsgClient.getInstance().close();
		servers.stop();
	}

	/** The row of the list whose name is name. */
	private static View row(ListView list, String name) {
		// Only the list's current child views are searched, so the row has to be laid out; a name
		// not found fails the test with an AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameText = (TextView) list.getChildAt(i).findViewById(R.id.nameText);
			TextView nameTextForOne = (TextView) list.getChildAt(i).findViewById(R.id.nameTextForOne);
			// A row matches when its nameText equals the name, or when it also has a
			// nameTextForOne equal to it; a row without nameText never matches.
			if (nameText != null && (name.equals(nameText.getText().toString()) || nameTextForOne != null && name.equals(nameTextForOne.getText().toString()))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void classGroupsListedAndDeletingOneLeavesIt() {
		Screens.tapItem(frame, "班级群聊");
		Activity groups = Screens.follow(Screens.WAIT_MS);
		assertEquals(ClassChatMsgActivity.class, groups.getClass());
		ListView list = (ListView) groups.findViewById(R.id.contentList);
		row(list, "一年级(2)班");
		// Long-pressing the first class's row opens the menu whose delete item makes the teacher
		// leave that group, as the server check below shows.
		row(list, "一年级(1)班").performLongClick();
		Screens.click(groups, "删除");
		Screens.idle(1500);
		assertFalse(servers.im.groupMembers(ChatTest.CLASS1).contains(ChatTest.TEACHER));
		assertFalse(Screens.describe(groups).contains("一年级(1)班"));
	}

	@Test
	public void systemGroupListOpensTheGroupChat() {
		// Started by an explicit intent rather than from another screen, then given a second to
		// load its groups.
		Activity groups = Robolectric.buildActivity(SystemGroupListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemGroupListActivity.class)).setup().get();
		Screens.idle(1000);
		row((ListView) groups.findViewById(R.id.contentList), "一年级(2)班").performClick();
		Activity chat = Screens.follow(Screens.WAIT_MS);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals(CLASS2, chat.getIntent().getStringExtra(ChatActivity.PARAM_TO_ID));
		assertTrue(Screens.describe(chat).contains("一年级(2)班"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked names are drawn as text images
	public void atPickerNamesWhoTheTextReminds() throws Exception {
		// The IM port comes from the standin.imPort system property, 18090 if unset; the peer is
		// logged in as the parent.
		ImPeer peer = new ImPeer(Integer.getInteger("standin.imPort", 18090), ChatTest.PARENT);
		try {
			Activity chat = ChatTest.chat(ToType.GROUP, ChatTest.CLASS1);
			ChatTest.type(chat, "@");
			// Typing @ makes the chat start the picker; the test takes that started intent and
			// builds the picker from it.
			Intent asked = Screens.nextStarted(Screens.WAIT_MS);
			Activity picker = Robolectric.buildActivity(GroupAtSelectActivity.class, asked).setup().get();
			Screens.idle(500);
			assertTrue(Screens.describe(picker).contains("李军"));
			row((ListView) picker.findViewById(R.id.addressListView), "李军").findViewById(R.id.selectCheckBox).performClick();
			picker.findViewById(R.id.confirmBtn).performClick();
			assertEquals(ChatTest.PARENT, shadowOf(picker).getResultIntent().getStringArrayListExtra("newSelectedIds").get(0));

			// Hands the picker's result back to the chat for the same intent, then sends the typed
			// text unchanged so the mention goes out.
			shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
			ChatTest.send(chat, null);
			ToClientMsgMessage got = peer.next();
			// The chosen parent's id has to be in the delivered message's extJson; the content
			// text serves as failure message.
			assertTrue(new String(got.getContent(), StandardCharsets.UTF_8), got.getExtJson().contains(ChatTest.PARENT));
		} finally {
			peer.close();
		}
	}

	@Test
	public void membersOfTheGroupAndAMembersDetail() {
		Activity chat = ChatTest.chat(ToType.GROUP, ChatTest.CLASS1);
		Screens.click(chat, "成员");
		Activity members = Screens.follow(Screens.WAIT_MS);
		assertEquals(UserListActivity.class, members.getClass());
		Screens.tapItem(members, "李军");
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(UserDetailActivity.class, detail.getClass());
		Screens.idle(1000);
		String screen = Screens.describe(detail);
		assertTrue(screen, screen.contains("李军") && screen.contains("lijun"));
		Screens.click(detail, "发消息");
		Activity chatWithHim = Screens.follow(Screens.WAIT_MS);
		// The send-message button opens a one-to-one chat whose target id is the parent's account.
		assertEquals(ChatTest.PARENT, chatWithHim.getIntent().getStringExtra(ChatActivity.PARAM_TO_ID));
	}
}
