/*
 * Runs the teacher side of the chat in the app, while an ImPeer logged in as the parent sends and
 * receives directly on the IM server. Setup starts servers, logs in, then opens the peer; teardown
 * closes them in reverse order. The static helpers chat, type and send are also used by
 * ChatScreensTest, and incoming messages are checked on screen and in the local message table read
 * through MsgDetailDaoAdapter.
 */
package net.quatenex.szxy.nx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.chat.ChatActivity;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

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

/** Chat between the app's user (teacher 王芳) and a second user (parent 李军) on the IM stand-in, one to one and in the class group. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatTest {
	/**
	 * Account and group ids shared with the other chat tests.
	 */
	static final String TEACHER = "acct1000000000000000000000000000";
	static final String PARENT = "accp1000000000000000000000000000";
	static final String CLASS1 = "cls10000000000000000000000000000";

	private Servers servers;
	private ImPeer peer;

	@Before
	public void start() throws Exception {
		servers = Servers.start();
		ChatLogin.frameAs("wangfang");
		// The peer connects after the app's login, on the port from standin.imPort or 18090.
		peer = new ImPeer(Integer.getInteger("standin.imPort", 18090), PARENT);
	}

	@After
	public void stop() throws Exception {
		peer.close();
		MsgClient.getInstance().close();
		servers.stop();
	}

	static Activity chat(ToType toType, String toId) {
		// The chat target goes in as the ToType value and target id extras that ChatActivity
		// reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(ChatActivity.PARAM_TO_TYPE, toType.getValue()).putExtra(ChatActivity.PARAM_TO_ID, toId);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		Screens.idle(1000);
		return chat;
	}

	/** Types a text in the field beside the send button. */
	static void type(Activity chat, String text) {
		// The input field is found as an EditText beside the send button, so no id is needed for
		// it; every EditText in that bar gets the text.
		ViewGroup bar = (ViewGroup) chat.findViewById(R.id.sendBtn).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof EditText) {
				((EditText) bar.getChildAt(i)).setText(text);
			}
		}
	}

	/** Types a text (null: keeps what is typed) and taps send, as the user does. */
	static void send(Activity chat, String text) {
		if (text != null) {
			type(chat, text);
		}
		chat.findViewById(R.id.sendBtn).performClick();
		// Gives the message time to reach the server and the peer before the caller reads it.
		Screens.idle(1500);
	}

	@Test
	public void textsGoBothWaysAndAreSaved() throws Exception {
		Activity chat = chat(ToType.USER, PARENT);
		peer.send(new FromClientMsgMessage(PARENT, ToType.USER, TEACHER, MsgType.TEXT, "王老师好".getBytes(StandardCharsets.UTF_8), ""));
		Screens.idle(2000);
		String screen = Screens.describe(chat);
		assertTrue(screen, screen.contains("王老师好") && screen.contains("李军"));
		// The conversation is read oldest first: index 0 is the parent's greeting here, and index
		// 1 below is the teacher's reply.
		MsgDetail saved = new MsgDetailDaoAdapter().getMsgDetails(TEACHER, ToType.USER.getValue(), PARENT).get(0);
		assertEquals("王老师好", saved.getContent());

		send(chat, "您好，收到");
		ToClientMsgMessage got = peer.next();
		assertNotNull("the parent got nothing", got);
		assertEquals(TEACHER, got.getFromAccountId());
		assertEquals("您好，收到", new String(got.getContent(), StandardCharsets.UTF_8));
		// The reply's stored row is marked as sent.
		assertTrue(new MsgDetailDaoAdapter().getMsgDetails(TEACHER, ToType.USER.getValue(), PARENT).get(1).isSent());
	}

	@Test
	public void groupMessagesReachEachMember() throws Exception {
		Activity chat = chat(ToType.GROUP, CLASS1);
		peer.send(new FromClientMsgMessage(PARENT, ToType.GROUP, CLASS1, MsgType.TEXT, "明天几点到校？".getBytes(StandardCharsets.UTF_8), ""));
		Screens.idle(2000);
		String screen = Screens.describe(chat);
		assertTrue(screen, screen.contains("一年级(1)班") && screen.contains("明天几点到校？"));

		send(chat, "七点半");
		ToClientMsgMessage got = peer.next();
		// A group message reaches the peer with the group id set, as well as the text.
		assertEquals(CLASS1, got.getGroupId());
		assertEquals("七点半", new String(got.getContent(), StandardCharsets.UTF_8));
	}

	/** (Not drawn here: Constants.SDCARD keeps the first test's storage folder, which a later test's FileProvider refuses.) */
	@Test
	public void imageFromTheOtherUserIsStored() throws Exception {
		// An 8 by 8 bitmap, turned into bytes by FileUtils, is sent as an image with the jpg
		// format.
		byte[] jpg = FileUtils.getBitmapBytes(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		peer.send(new FromClientMsgMessage(PARENT, ToType.USER, TEACHER, MsgType.IMAGE, jpg, "jpg"));
		Screens.idle(2000);
		MsgDetail saved = new MsgDetailDaoAdapter().getMsgDetails(TEACHER, ToType.USER.getValue(), PARENT).get(0);
		assertEquals(MsgType.IMAGE.getValue(), saved.getMsgType());
		// For an image the stored content object is the path of the saved file, which has to exist
		// on disk.
		assertTrue(new File((String) saved.getContentObj()).exists());
	}
}
