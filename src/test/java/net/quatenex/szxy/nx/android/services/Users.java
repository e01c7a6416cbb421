/*
 * Finds a view by its displayed text and clicks it as a user would. The public tap looks first in
 * every dialog still showing and then in the activity's window. If the text is in neither, it
 * turns the first visible ViewPager page by page and searches again after each turn. It fails the
 * test with a dump of the screen when the text is never found. The private recursions walk the
 * view tree depth-first, skip invisible branches, search list and grid items through their
 * adapters, and match a TextView whose trimmed text equals the name.
 */
package net.quatenex.szxy.nx.android.services;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import standin.Screens;

/** Taps list and home-grid items as a user would. */
final class Users {
	private Users() {
	}

	/** Taps the list or grid item showing name (its own click listener, else its AdapterView's), as a finger would. */
	static void tap(Activity activity, String name) {
		boolean tapped = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also lists dialogs that were already dismissed, hence the isShowing
			// check. The || stops the search at the first dialog that took the tap, so a dialog
			// over the screen wins over the activity.
			tapped = tapped || dialog.isShowing() && tap(dialog.getWindow().getDecorView(), name);
		}
		tapped = tapped || tap(activity.getWindow().getDecorView(), name);
		// Not on this page of a paged grid: swipe on, as a user would, and look again.
		for (ViewPager pager = pager(activity.getWindow().getDecorView()); !tapped && pager != null
				&& pager.getCurrentItem() < pager.getAdapter().getCount() - 1;) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			Screens.idle(200);
			tapped = tap(activity.getWindow().getDecorView(), name);
		}
		assertTrue(name + " not on screen:\n" + Screens.describe(activity), tapped);
		Screens.idle(300);
	}

	private static boolean tap(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView) {
			// Every item, also those scrolled out of sight: the adapter draws it as the list would.
			AdapterView<?> list = (AdapterView<?>) view;
			for (int position = 0; position < list.getCount(); position++) {
				View item = list.getAdapter().getView(position, null, list);
				if (has(item, name)) {
					// A click listener on the item view itself wins. Otherwise the AdapterView's
					// item click runs, which returns false when the list has no item listener, and
					// the search then carries on with the list's siblings.
					if (item.hasOnClickListeners()) {
						return item.performClick();
					}
					return list.performItemClick(item, position, list.getItemIdAtPosition(position));
				}
			}
		}
		// An AdapterView is also a ViewGroup, so after its adapter items miss, its on-screen
		// children are walked as well.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first visible ViewPager with an adapter, in depth-first order; later pagers are
	 * never turned.
	 */
	private static ViewPager pager(View view) {
		if (view instanceof ViewPager && view.getVisibility() == View.VISIBLE && ((ViewPager) view).getAdapter() != null) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = pager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean has(View view, String name) {
		// An exact match after trimming: a label of "  News " matches News, but a label with any
		// extra text does not.
		if (view instanceof TextView && name.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), name)) {
					return true;
				}
			}
		}
		return false;
	}
}
