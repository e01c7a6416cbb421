package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.SelectColleagueActivity;
import net.quatenex.szxy.nx.android.activity.message.SendColleagueMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** Colleague message: the teacher picks a colleague in SelectColleagueActivity, sends, and the colleague reads it in the inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ColleagueMessageTest extends WithServers {
	private static final String TEXT = "下午三点教研室开会";

	@Test
	public void colleagueMessageReachesColleagueInbox() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendColleagueMessageActivity.class, null, 0);
		send.findViewById(R.id.receiverSelect).performClick();
		Activity picker = Screens.follow(Screens.WAIT_MS);
		assertEquals(SelectColleagueActivity.class, picker.getClass());
		Screens.idle(1000);
		// Rows: the group header, then the school's teachers; the second teacher is the colleague wangfang2.
		ListView list = (ListView) picker.findViewById(R.id.colleagueListView);
		list.performItemClick(null, 2, 2);
		picker.findViewById(R.id.rightBtn).performClick();
		Msgs.answer(send, picker);
		Msgs.type(send, R.id.contentInput, TEXT);
		Msgs.send(send);

		Screens.login("wangfang2");
		Activity inbox = Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 11);
		assertTrue(Screens.describe(inbox), Screens.describe(inbox).contains(TEXT));

		// With a second inbox open, choosing in the first shows the first one's delete button.
		Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 11);
		inbox.findViewById(R.id.msgrightBtn).performClick();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.btnDetele).getVisibility());
	}
}
