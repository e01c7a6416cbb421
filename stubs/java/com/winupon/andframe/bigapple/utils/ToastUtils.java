// Replacement for the bigapple framework's ToastUtils, written from this app's callers.
package com.winupon.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void displayTextLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	/** Shows on the main thread, whichever thread calls. */
	private static void show(final Context context, final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
