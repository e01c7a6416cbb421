/*
 * Replacement for the Android-PickerView time listener (com.bigkoo.pickerview), written from
 * this app's callers.
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

import android.view.View;

public interface OnTimeSelectListener {

	/** v is the view the picker was shown for; this replacement is shown for none, so it is null. */
	void onTimeSelect(Date date, View v);

}
