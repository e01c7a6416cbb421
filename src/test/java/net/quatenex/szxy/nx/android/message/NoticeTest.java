/*
 * Covers the class notice flow from both sides. The teacher sends a notice to the first class and
 * finds it in the sent box. The parent opens it from the inbox, which marks it read on the server,
 * and then deletes it with a long press. Two smaller tests check that a chosen template fills the
 * text, and that the form refuses to send without a class.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.EtohSentMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.MsgDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.SelectTemplateActivity;
import net.quatenex.szxy.nx.android.activity.message.SendClassNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Class notices: the teacher sends to a class, the parent reads it in the inbox, the teacher sees it in the sent box; the parent reads and deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NoticeTest extends WithServers {
	/**
	 * Used both as the typed content and as the text that locates the row in each list.
	 */
	private static final String NOTICE = "明天上午八点在操场举行运动会";

	@Test
	public void noticeReachesParentInboxAndTeacherSentBox() {
		Screens.login("wangfang");
		// Message type 2 opens the send form in its class notice mode; the same value opens the
		// matching sent box and inbox below.
		Activity send = Msgs.open(SendClassNoticeActivity.class, "etoh.msg.type", 2);
		send.findViewById(R.id.gradeClassSelect).performClick();
		// The first entry of the class picker, the class the parent's child is in.
		Msgs.pick(0);
		Msgs.type(send, R.id.contentInput, NOTICE);
		Msgs.send(send);

		Activity sent = Msgs.open(EtohSentMsgActivity.class, "etoh.msg.type", 2);
		assertTrue(Screens.describe(sent), Screens.describe(sent).contains(NOTICE));

		Screens.login("lijun");
		Activity inbox = Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 2);
		Msgs.row(inbox, NOTICE).performClick();
		// The row click starts the detail screen, and follow returns that started screen so its
		// class can be checked.
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(MsgDetailActivity.class, detail.getClass());
		assertTrue(Screens.describe(detail), Screens.describe(detail).contains(NOTICE));
		// The short idle gives the read flag request time to reach the app server before its
		// request log is checked.
		Screens.idle(500);
		assertTrue(servers.app.requests().contains("/message/updateReceivingReadFlag.htm"));

		// Delete from the inbox: a long press, then the parent's chooser.
		Msgs.row(inbox, NOTICE).performLongClick();
		// Screens.click returns false when no view with that text is found, so the assertion fails
		// if the delete choice never appeared.
		assertTrue(Screens.click(inbox, "删除"));
		Screens.idle(1000);
		assertTrue(servers.app.requests().contains("/android/removeMessages.htm"));
		// The inbox list has to be reloaded after the remove request for the notice's row to be
		// gone.
		assertTrue(Screens.describe(inbox), !Screens.describe(inbox).contains(NOTICE));
	}

	@Test
	public void chosenTemplateFillsNoticeText() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendClassNoticeActivity.class, "etoh.msg.type", 2);
		send.findViewById(R.id.noticeTemplateSelect).performClick();
		// Tapping the template selector opens a separate picker screen whose list loads from the
		// server, hence the idle before reading it.
		Activity templates = Screens.follow(Screens.WAIT_MS);
		assertEquals(SelectTemplateActivity.class, templates.getClass());
		Screens.idle(1000);
		assertTrue(Screens.describe(templates).contains("家长会"));
		((ListView) templates.findViewById(R.id.templateListView)).performItemClick(null, 0, 0);
		// Hands the picker's result back to the send form, which copies the first template's full
		// text into the content field.
		Msgs.answer(send, templates);
		assertEquals("本周五下午三点召开家长会，请准时参加。", ((TextView) send.findViewById(R.id.contentInput)).getText().toString());
	}

	@Test
	public void noticeNeedsClass() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendClassNoticeActivity.class, "etoh.msg.type", 2);
		Msgs.type(send, R.id.contentInput, NOTICE);
		// The send button is clicked directly, so the toast reflects the form's own check before
		// any request is made.
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		// Proves the check stopped the send, not only that it showed a message.
		assertTrue(!servers.app.requests().contains("/message/sendMultiClassNotice.htm"));
	}
}
