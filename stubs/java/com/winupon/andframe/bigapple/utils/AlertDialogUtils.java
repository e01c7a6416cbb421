// Replacement for the bigapple framework's AlertDialogUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public abstract class AlertDialogUtils {

	/** A message with one button that closes it. */
	public static void displayAlert(Context context, String title, String message, String positiveButton) {
		show(new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveButton, null),
				context);
	}

	/** A message with one button; pressing it sends an empty message (what 0) to handler. */
	public static void displayAlert2Handler(Context context, String title, String message, String positiveButton,
			final Handler handler) {
		show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				}), context);
	}

	/** A message with a positive and a negative button. */
	public static void displayAlert4Choice(Context context, String title, String message, String positiveButton,
			DialogInterface.OnClickListener onPositiveClick, String negativeButton,
			DialogInterface.OnClickListener onNegativeClick) {
		show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButton, onPositiveClick).setNegativeButton(negativeButton, onNegativeClick),
				context);
	}

	/** A list of radio items, none checked; the listener gets the index and closes the dialog itself. */
	public static void displayAlert4SingleChoice(Context context, String title, boolean cancelable, String[] items,
			DialogInterface.OnClickListener onClickListener) {
		show(new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
				.setSingleChoiceItems(items, -1, onClickListener), context);
	}

	/** A plain list; a tap gives the listener the index and closes the dialog. */
	public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items,
			DialogInterface.OnClickListener onClickListener) {
		show(new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, onClickListener),
				context);
	}

	private static void show(AlertDialog.Builder builder, Context context) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		builder.create().show();
	}
}
