/*
 * Shared steps for the message tests; each acts on an already built activity and most idle
 * afterwards so that requests can settle. open builds a screen from an intent with an optional int
 * extra. homeworkForm, pick, receiverPicker and firstClassParents drive the selectors. answer
 * copies a finished picker's result code and intent back to its caller by hand. send checks the
 * success panel. row and find locate clickable rows by their visible text.
 */
package net.quatenex.szxy.nx.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.SelectReceiverActivity;
import net.quatenex.szxy.nx.android.activity.message.SendMultiHomeworkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.Screens;

/** Test steps of the message screens: open a screen, fill the homework form, pick in a popup or the receiver picker, send, find a list row. */
final class Msgs {
	private Msgs() {
	}

	/** Starts a screen by its manifest entry with an int extra (or none), and lets it load. */
	static <T extends Activity> T open(Class<T> type, String extra, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// A null extra name means no extra is added, and value is then ignored.
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// 1500 ms gives the screen's first load requests time to answer before the caller inspects
		// it.
		Screens.idle(1500);
		return activity;
	}

	/** Opens the class homework form, picks 语文, 一年级 and 一年级(1)班. */
	static Activity homeworkForm() {
		Activity send = open(SendMultiHomeworkActivity.class, "homeworkType", 1);
		// Each selector opens a popup list; positions 0, 0 and 1 choose the subject, grade and
		// class named in the doc comment.
		send.findViewById(R.id.subjectSelect).performClick();
		pick(0);
		send.findViewById(R.id.gradeSelect).performClick();
		pick(0);
		send.findViewById(R.id.classSelect).performClick();
		pick(1);
		return send;
	}

	/** Taps row position of the popup list the screen showed last. */
	static void pick(int position) {
		Screens.pick(position);
	}

	/** Hands the result the finished picker set back to the screen that started it. */
	static void answer(Activity caller, Activity picker) {
		// Passes the picker's own intent as the request intent, along with the result code and
		// data the picker set.
		Shadows.shadowOf(caller).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		Screens.idle(300);
	}

	/** The parents of the first class (李军's), all picked in the screen's SelectReceiverActivity and handed back. */
	static void firstClassParents(Activity send) {
		Activity picker = receiverPicker(send);
		// Select-all ticks every parent on the list shown before the confirm button hands them
		// back.
		picker.findViewById(R.id.selectAllCheckBox).performClick();
		picker.findViewById(R.id.confirmBtn).performClick();
		answer(send, picker);
	}

	/** Taps the screen's receiver row and waits for SelectReceiverActivity's parent list. */
	static Activity receiverPicker(Activity send) {
		send.findViewById(R.id.receiverSelect).performClick();
		Activity picker = Screens.follow(Screens.WAIT_MS);
		assertEquals(SelectReceiverActivity.class, picker.getClass());
		Screens.idle(1000);
		return picker;
	}

	/** Taps 发送 and checks the result panel says 发送成功. */
	static void send(Activity send) {
		send.findViewById(R.id.rightBtn).performClick();
		Screens.idle(1500);
		// Reads the R.id.text panel; if it does not say 发送成功, the message is a dump of the whole
		// screen.
		assertTrue(Screens.describe(send), "发送成功".equals(String.valueOf(((TextView) send.findViewById(R.id.text)).getText())));
	}

	/**
	 * The cast to TextView also fits EditText fields, since they extend it.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The clickable row (or view) around the text shown on the screen. */
	static View row(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs the parents until one has a click listener; reaching the root gives null, which
		// the assertion below turns into a failure with a screen dump.
		while (view != null && !view.hasOnClickListeners()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertNotNull("no row with " + text + "\n" + Screens.describe(activity), view);
		return view;
	}

	private static View find(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree, so hidden copies of the text are
		// never matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matching is by substring and depth-first in child order, so the first view in layout
		// order whose text contains the search wins; searching 李小明 would also match 李小明今天上课认真.
		if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when neither this view nor any visible descendant shows the text.
		return null;
	}
}
