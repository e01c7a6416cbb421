/*
 * Covers leave requests. ask has the paid parent fill and submit the form for tomorrow from 8:00
 * to 17:30. The class teacher then finds the request, opens the student's history from the detail
 * and approves it, and the parent's own list shows it as approved. Another test has the parent
 * withdraw a pending request. A third builds the form from an intent and checks that it refuses a
 * missing reason and an end time earlier than the start. pick drives the date dialog and then the
 * time dialog that one click opens.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.exleave.AddExLeaveActivity;
import net.quatenex.szxy.nx.android.activity.exleave.ExLeaveDetailActivity;
import net.quatenex.szxy.nx.android.activity.exleave.ExLeaveHistoryListActivity;
import net.quatenex.szxy.nx.android.activity.exleave.ExLeaveListActivity;
import net.quatenex.szxy.nx.android.activity.exleave.TeaExLeaveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Screens;
import standin.WithServers;

/** Leave: a parent asks, the class teacher approves, the parent sees the decision; a cancel; the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LeaveTest extends WithServers {

	@Test
	public void leaveAskedApprovedAndSeenByParent() {
		// The reason typed here is what identifies the request on the teacher's detail.
		ask("发烧看病");

		Users.tap(Screens.login("wangfang"), "请假审批");
		Activity list = Screens.follow(Screens.WAIT_MS);
		assertEquals(TeaExLeaveListActivity.class, list.getClass());
		Users.tap(list, "李小明的请假");
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(ExLeaveDetailActivity.class, detail.getClass());
		assertTrue(Screens.describe(detail).contains("发烧看病"));
		// The student's earlier leaves, from the detail.
		detail.findViewById(R.id.rightBtn).performClick();
		Activity history = Screens.follow(Screens.WAIT_MS);
		assertEquals(ExLeaveHistoryListActivity.class, history.getClass());
		// The history opened from the detail still shows this request as pending, since it has not
		// been approved yet.
		assertTrue(Screens.describe(history), Screens.describe(history).contains("待审批"));
		// The detail screen is still alive under the history screen, so its approve button can be
		// clicked.
		detail.findViewById(R.id.agreeBtn).performClick();
		Screens.idle(1000);
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());

		String screen = Screens.describe(parentsList());
		assertTrue(screen, screen.contains("李小明的请假") && screen.contains("审批通过"));
	}

	@Test
	public void parentCancelsPendingLeave() {
		ask("家中有事");
		Activity mine = parentsList();
		Users.tap(mine, "李小明的请假");
		Activity detail = Screens.follow(Screens.WAIT_MS);
		assertEquals(ExLeaveDetailActivity.class, detail.getClass());
		// The delete button withdraws the pending request, and the detail closes after success.
		detail.findViewById(R.id.delBtn).performClick();
		Screens.idle(1000);
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// The withdrawn request must be gone from a freshly loaded list.
		assertFalse(Screens.describe(parentsList()).contains("李小明的请假"));
	}

	/** The paid parent lijun asks leave for his child from the home grid: tomorrow 8:00 to 17:30. */
	private void ask(String reason) {
		// Leave is a paid module for parents, so orderState is set before the parent logs in.
		servers.app.user("accp1000000000000000000000000000").put("orderState", 1);
		Users.tap(Screens.login("lijun"), "请假");
		Activity form = Screens.follow(Screens.WAIT_MS);
		assertEquals(AddExLeaveActivity.class, form.getClass());
		pick(form, R.id.startTimeLayout, 1, 8, 0);
		// Both times fall on tomorrow, so the end comes after the start.
		pick(form, R.id.endTimeLayout, 1, 17, 30);
		((EditText) form.findViewById(R.id.reasonText)).setText(reason);
		form.findViewById(R.id.addBtn).performClick();
		Screens.idle(1500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** The parent's own leave list, from the form's history button. */
	private Activity parentsList() {
		Users.tap(Screens.login("lijun"), "请假");
		// The form's right button opens the parent's own leave list.
		Screens.follow(Screens.WAIT_MS).findViewById(R.id.rightBtn).performClick();
		Activity mine = Screens.follow(Screens.WAIT_MS);
		assertEquals(ExLeaveListActivity.class, mine.getClass());
		Screens.idle(1000);
		return mine;
	}

	@Test
	public void formRefusesMissingReasonAndEndBeforeStart() {
		// The extras stand in for what the home grid would pass: the student and the approving
		// teacher.
		Intent intent = new Intent().putExtra("studentId", "usrs1000000000000000000000000000")
				.putExtra("approveUserId", "usrt1000000000000000000000000000").putExtra("approveUserName", "王芳");
		intent.setClassName("net.quatenex.szxy.nx.android", AddExLeaveActivity.class.getName());
		Activity form = Robolectric.buildActivity(AddExLeaveActivity.class, intent).setup().get();
		// Both times fall on the day after tomorrow and no reason is typed, so only the missing
		// reason fails.
		pick(form, R.id.startTimeLayout, 2, 8, 0);
		pick(form, R.id.endTimeLayout, 2, 17, 0);
		form.findViewById(R.id.addBtn).performClick();
		assertEquals("请填写完整相关信息", ShadowToast.getTextOfLatestToast());

		// Tomorrow 17:00 is earlier than the start, the day after tomorrow at 8:00, so the form
		// rejects it when it is picked.
		pick(form, R.id.endTimeLayout, 1, 17, 0);
		assertEquals("结束时间应晚于开始时间", ShadowToast.getTextOfLatestToast());
		// The rejected end time is cleared from its field rather than kept.
		assertEquals("", String.valueOf(((android.widget.TextView) form.findViewById(R.id.endTimeText)).getText()));
	}

	/** Opens the time picker behind layoutId and picks days from today at hour:minute. */
	private static void pick(Activity form, int layoutId, int days, int hour, int minute) {
		form.findViewById(layoutId).performClick();
		// Days are counted from the current date, so 1 means tomorrow, and month ends roll over
		// through Calendar.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero based, the same as the date picker expects, so it is passed
		// unchanged.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Confirming the date opens the time dialog, which becomes the latest dialog after the
		// short idle.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
	}
}
