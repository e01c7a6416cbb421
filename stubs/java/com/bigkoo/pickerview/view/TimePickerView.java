/*
 * Replacement for the Android-PickerView time picker (com.bigkoo.pickerview), written from this
 * app's callers. show() uses Android's own dialogs: a DatePickerDialog when the type flags ask
 * for year, month or day, then a TimePickerDialog when they ask for hour or minute; the chosen
 * moment (seconds zero, as no dialog picks them) goes to OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import java.util.Calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class TimePickerView {

	private final Context context;
	private final boolean[] type;
	private final OnTimeSelectListener listener;
	private final Calendar calendar = Calendar.getInstance();

	public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
		this.context = context;
		this.type = type;
		this.listener = listener;
	}

	public void show() {
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (type[0] || type[1] || type[2]) {
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					calendar.set(year, month, dayOfMonth);
					showTime();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			showTime();
		}
	}

	private void showTime() {
		// With neither hour nor minute flagged, this stub hands the time straight to the listener
		// without a time dialog, and with no date flag either, without any dialog. The library's
		// picker reports a time only after the user confirms in its own view.
		if (!(type[3] || type[4])) {
			listener.onTimeSelect(calendar.getTime(), null);
			return;
		}
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				listener.onTimeSelect(calendar.getTime(), null);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

}
