/*
 * Replacement for the Android-PickerView time picker builder (com.bigkoo.pickerview), written
 * from this app's callers.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

	private final Context context;
	private final OnTimeSelectListener listener;
	private boolean[] type = new boolean[] { true, true, true, false, false, false };

	public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Which of year, month, day, hour, minute, second are picked. */
	public TimePickerBuilder setType(boolean[] type) {
		this.type = type;
		return this;
	}

	public TimePickerView build() {
		return new TimePickerView(context, type, listener);
	}

}
