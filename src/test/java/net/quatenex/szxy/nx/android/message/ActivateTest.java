/*
 * Takes a teacher through reviewing one activation request from start to finish. The pending
 * applicant's row leads to the detail, where the delete button is hidden while the record is
 * undecided. Agreeing and confirming must show the success toast and close the detail. Reopening
 * the list shows the decided record with its decision buttons hidden and delete available.
 * Deleting it leaves the list showing its empty layout.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.ActivateDetailActivity;
import net.quatenex.szxy.nx.android.activity.message.ActivateListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Activation review: the teacher agrees to a parent's pending application of the class, then deletes the decided record. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivateTest extends WithServers {

	@Test
	public void applicationAgreedThenDeleted() {
		Screens.login("wangfang");
		Activity list = Msgs.open(ActivateListActivity.class, null, 0);
		Msgs.row(list, "李小明").performClick();
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(ActivateDetailActivity.class, detail.getClass());
		// rightBtn is the delete action used below; it stays hidden while the application is still
		// pending.
		assertEquals(View.GONE, detail.findViewById(R.id.rightBtn).getVisibility());
		detail.findViewById(R.id.agreeBtn).performClick();
		// Agreeing asks for confirmation first; click returns false if no 确定 button was found.
		assertTrue(Screens.click(detail, "确定"));
		Screens.idle(1500);
		assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		// A new list instance is built so that it reloads from the server after the review.
		Msgs.row(Msgs.open(ActivateListActivity.class, null, 0), "李小明").performClick();
		detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(View.GONE, detail.findViewById(R.id.buttonLayout).getVisibility());
		detail.findViewById(R.id.rightBtn).performClick();
		assertTrue(Screens.click(detail, "确定"));
		Screens.idle(1500);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		list = Msgs.open(ActivateListActivity.class, null, 0);
		// noMsgLayout2 is the empty-list view; because it is visible, the deleted record was the
		// only one in the list.
		assertEquals(View.VISIBLE, list.findViewById(R.id.noMsgLayout2).getVisibility());
	}
}
