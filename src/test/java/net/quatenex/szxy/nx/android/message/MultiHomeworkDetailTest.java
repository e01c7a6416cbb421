/*
 * Checks that the homework detail screen, started only with a message id, loads and shows a
 * homework that the teacher sent. The teacher sends the homework through the homework form. The
 * parent then opens the homework inbox, and the row's MessageDto is read back from the intent that
 * clicking the row starts. That id alone is what builds the detail screen, so the screen has to
 * fetch the text, the sender and the type itself.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.MultiHomeworkDetailActivity;
import net.quatenex.szxy.nx.android.entity.MessageDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/**
 * Homework detail by message id (started by its manifest entry with "msg.id": no screen opens it): the parent opens
 * the homework the teacher sent, by the id of its inbox row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MultiHomeworkDetailTest extends WithServers {
	/**
	 * The homework text is sent by the teacher and then looked for, as a substring, in both the
	 * inbox row and the detail screen.
	 */
	private static final String HOMEWORK = "背诵古诗《静夜思》";

	@Test
	public void homeworkDetailShowsSentHomework() {
		Screens.login("wangfang");
		Activity send = Msgs.homeworkForm();
		Msgs.type(send, R.id.contentInput, HOMEWORK);
		send.findViewById(R.id.rightBtn).performClick();
		// The fixed 1500 ms idle lets the send request finish before the login switches to the
		// parent.
		Screens.idle(1500);

		Screens.login("lijun");
		// The inbox opened with message type 3 is the one that lists this homework; the row click
		// only starts an intent, which is captured on the next line.
		Msgs.row(Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 3), HOMEWORK).performClick();
		MessageDto row = (MessageDto) Screens.nextStarted(Screens.WAIT_MS).getSerializableExtra("data");
		// Only the message id is passed, so the three checks below prove the screen loaded the
		// content, the sender and the type on its own.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiHomeworkDetailActivity.class)
				.putExtra(MultiHomeworkDetailActivity.MSG_ID, row.getMessageId());
		Activity detail = Robolectric.buildActivity(MultiHomeworkDetailActivity.class, intent).setup().get();
		Screens.idle(1500);
		String shown = Screens.describe(detail);
		assertTrue(shown, shown.contains(HOMEWORK) && shown.contains("发件人：王芳") && shown.contains("类型：家庭作业"));
	}
}
