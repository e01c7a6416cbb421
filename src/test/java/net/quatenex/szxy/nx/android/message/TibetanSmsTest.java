package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.SendTibetanSmsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/**
 * Tibetan SMS (started by its manifest entry: no screen opens it): the class teacher picks a class, or parents in
 * SelectReceiverActivity, and sends; the parent reads it in the notice inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TibetanSmsTest extends WithServers {
	private static final String TEXT = "བཀྲ་ཤིས་བདེ་ལེགས། 明天家长会";

	@Test
	public void tibetanSmsReachesClassParents() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendTibetanSmsActivity.class, null, 0);
		// Parents picked in personal mode are dropped when the teacher goes back to class mode.
		send.findViewById(R.id.typeSelect).performClick();
		Msgs.pick(1);
		Msgs.firstClassParents(send);
		send.findViewById(R.id.typeSelect).performClick();
		Msgs.pick(0);
		send.findViewById(R.id.classSelect).performClick();
		Msgs.pick(0);
		sendAndLijunReadsIt(send);
	}

	@Test
	public void personalTibetanSmsReachesChosenParents() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendTibetanSmsActivity.class, null, 0);
		send.findViewById(R.id.typeSelect).performClick();
		Msgs.pick(1);
		Msgs.firstClassParents(send);
		Activity again = Msgs.receiverPicker(send);
		ListView parents = (ListView) again.findViewById(R.id.addressListView);
		assertTrue(((CheckBox) parents.getChildAt(0).findViewById(R.id.selectCheckBox)).isChecked());
		again.findViewById(R.id.confirmBtn).performClick();
		Msgs.answer(send, again);
		sendAndLijunReadsIt(send);
	}

	@Test
	public void tibetanSmsNeedsClassAndContent() {
		Screens.login("wangfang");
		Activity send = Msgs.open(SendTibetanSmsActivity.class, null, 0);
		Msgs.type(send, R.id.contentInput, TEXT);
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

		Msgs.type(send, R.id.contentInput, "");
		send.findViewById(R.id.classSelect).performClick();
		Msgs.pick(0);
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(servers.app.requests().contains("/message/sendTibetanMessage.htm"));
	}

	/** Sends TEXT from the screen; 李军, a parent of the first class, finds it once in his notice inbox. */
	private static void sendAndLijunReadsIt(Activity send) {
		Msgs.type(send, R.id.contentInput, TEXT);
		Msgs.send(send);

		Screens.login("lijun");
		Activity inbox = Msgs.open(EtohMsgActivity.class, "etoh.msg.type", 2);
		assertEquals(Screens.describe(inbox), 1, Screens.describe(inbox).split(TEXT, -1).length - 1);
	}
}
