/*
 * Replacement for the dazzle bigappleui log helper, written from this app's callers:
 * writes to the Android log.
 */
package com.dazzle.bigappleui.utils;

import android.util.Log;

public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

}
