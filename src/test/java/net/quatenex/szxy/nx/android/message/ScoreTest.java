/*
 * Sends an exam score from the teacher's score form and checks that the parent of the class
 * receives it. The exam and the class come from single-choice pickers, and the subject comes from
 * a multi-choice dialog that needs its OK button. The parent's inbox for message type 5 must then
 * show the child's score for the chosen subject.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.SendScoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Screens;
import standin.WithServers;

/** Scores: the teacher picks the exam, the class and a subject and sends; the class's parent reads the child's score. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScoreTest extends WithServers {

	@Test
	public void scoreReachesParentInbox() {
		Screens.login("wangfang");
		// This form is opened without a message type extra: the key is null and the value 0.
		Activity send = Msgs.open(SendScoreActivity.class, null, 0);
		send.findViewById(R.id.examNameSelect).performClick();
		Msgs.pick(0);
		send.findViewById(R.id.classSelect).performClick();
		Msgs.pick(0);
		send.findViewById(R.id.subjectSelect).performClick();
		// The subject dialog fills after the click, so the idle lets its rows appear before 语文 is
		// ticked.
		Screens.idle(300);
		assertTrue(Screens.click(send, "语文"));
		Dialog subjects = ShadowDialog.getLatestDialog();
		// The subject dialog only applies its ticks when OK is pressed; without it, the form would
		// have no subject.
		subjects.findViewById(R.id.okBtn).performClick();
		Msgs.send(send);

		Screens.login("lijun");
		Activity inbox = Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 5);
		// 92 is the child's score for 语文 in this exam, as it appears in the parent's inbox row.
		assertTrue(Screens.describe(inbox), Screens.describe(inbox).contains("语文92分"));
	}
}
