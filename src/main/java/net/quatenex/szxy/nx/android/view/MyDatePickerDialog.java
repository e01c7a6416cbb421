/*
 * Passes its arguments straight to DatePickerDialog and adds nothing. monthOfYear is zero-based,
 * as in the parent.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
